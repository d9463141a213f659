package com.callelia.cycliqplus2.ui.faq;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FaqModel;
import com.callelia.cycliqplus2.databinding.ActivityFaqDetailsBinding;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.ui.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.expandlist.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the FAQ for one device, identified by extras sent from FaqActivity. initialize reads the
 * extras into deviceId and the header, then fillFaqData chooses question and answer string arrays
 * by deviceId, pairs them into FaqModel entries and wraps them in a FaqAdapter for the expandable
 * list. The search view in the options menu passes every query change to adapter.filter, which
 * relies on initialize having already set adapter during onCreate. navigateToTutorial is the
 * callback FaqAdapter uses for the tutorial link.
 */
public class FaqDetailsActivity extends BaseActivity {

    private ActivityFaqDetailsBinding mBinding;
    /**
     * Stays 0 when no extras arrive, and fillFaqData then uses its default arrays.
     */
    private int deviceId;
    private FaqAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_faq_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.faq), R.drawable.ico_back);
        ActionSlideExpandableListView expListView = findViewById(R.id.list);

        if (getIntent().getExtras() != null) {
            // getInt yields 0 if the key is missing.
            deviceId = getIntent().getExtras().getInt("deviceId");
            String deviceName = getIntent().getExtras().getString("deviceName");
            int deviceImage = getIntent().getExtras().getInt("deviceImage");

            mBinding.faqDeviceImage.setImageResource(deviceImage);
            mBinding.faqDeviceName.setText(deviceName);
        }

        adapter = fillFaqData();
        expListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //region Set FAQ content
    public FaqAdapter fillFaqData() {
        // Default arrays apply to any id outside 4, 5 and 6, including 0.
        String[] questions = getResources().getStringArray(R.array.fly12_questions);
        String[] answers = getResources().getStringArray(R.array.fly12_answers);
        boolean hasTutorialLink = false;
        switch (deviceId) {
            case 4:
                questions = getResources().getStringArray(R.array.fly6ce_questions);
                answers = getResources().getStringArray(R.array.fly6ce_answers);
                hasTutorialLink = true;
                break;
            case 6:
                questions = getResources().getStringArray(R.array.fly6ce03_questions);
                answers = getResources().getStringArray(R.array.fly6ce03_answers);
                hasTutorialLink = true;
                break;
            case 5:
                questions = getResources().getStringArray(R.array.fly12ce_questions);
                answers = getResources().getStringArray(R.array.fly12ce_answers);
                hasTutorialLink = true;
                break;
        }
        List<FaqModel> faqModels = new ArrayList<>();
        // Questions and answers are paired by index, so mismatched lengths give an empty list
        // instead; for example, 10 questions and 9 answers show no entries.
        if (questions.length == answers.length) {
            for (int m = 0; m < questions.length; m++) {
                FaqModel faqModel = new FaqModel();
                faqModel.setQuestion(questions[m]);
                faqModel.setAnswer(answers[m]);
                faqModel.setWithTutorialLink(false);
                // The ninth entry links to the tutorial, except for device 6
                if (hasTutorialLink) {
                    // Taken together, only ids 4 and 5 get a link, and only when they have at
                    // least nine entries.
                    if (m == 8 && deviceId != 6) {
                        faqModel.setWithTutorialLink(true);
                    }
                }
                faqModels.add(faqModel);
            }
        }

        // The activity is passed twice: first as the tutorial-link callback, then as the Context
        // used to inflate rows.
        return new FaqAdapter(this, this, R.layout.item_faq_list, faqModels);
    }

    public void navigateToTutorial() {
        // The "scan" event with the ViewTutorial value is logged before the tutorial screen opens.
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.ViewTutorial.name());
        ActivityUtils.navigateToActivity(this, TutorialActivity.class);
    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.faq_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        // Full width and an unbounded max width let the search field stretch across the toolbar
        // instead of stopping at SearchView's default width.
        searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Change Cross Button for SearchView
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // The close button is reached through its androidx view id so its icon can be swapped.
        closeButton.setImageResource(R.drawable.ico_close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit is left to default handling, since filtering already runs on each text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke; clearing the field sends an empty string, which
                // restores all entries.
                adapter.filter(s);
                return false;
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }
}
