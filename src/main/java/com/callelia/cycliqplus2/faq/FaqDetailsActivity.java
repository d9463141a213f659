/*
 * Shows the FAQ for one device in an expandable list with a search field, using the intent extras
 * FaqActivity sends. onCreate reads the device id, name and image, then fillFaqData picks question
 * and answer string arrays by id and wraps them in a FaqAdapter. The search view in the options
 * menu passes each text change to that adapter's filter. Rows with a tutorial link call
 * navigateToTutorial.
 */
package com.callelia.cycliqplus2.faq;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.models.FaqModel;
import com.callelia.cycliqplus2.tutorial.TutorialActivity;
import com.callelia.cycliqplus2.utils.ActivityUtils;
import com.callelia.expandlist.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class FaqDetailsActivity extends BaseActivity {

    /**
     * Stays 0 when the intent carries no extras, which makes fillFaqData use the fly12 arrays.
     */
    private int deviceId;
    private FaqAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initialize();
    }

    private void initialize() {
        initToolbar(false, getString(R.string.faq), R.drawable.ico_back);

        ImageView imgDevice = (ImageView) findViewById(R.id.faq_device_image);
        TextView txtDeviceName = (TextView) findViewById(R.id.faq_device_name);
        ActionSlideExpandableListView list = (ActionSlideExpandableListView) findViewById(R.id.list);

        // Without extras, the image and name views keep whatever the layout defines.
        if (getIntent().getExtras() != null) {
            int id = getIntent().getExtras().getInt("deviceId");
            deviceId = id;

            String name = getIntent().getExtras().getString("deviceName");
            int image = getIntent().getExtras().getInt("deviceImage");
            imgDevice.setImageResource(image);
            txtDeviceName.setText(name);
        }

        adapter = fillFaqData();
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts from the fly12 arrays and swaps them only for ids 4 and 5, which also turn on the
     * tutorial link. Every other id falls through to the fly12 content.
     */
    public FaqAdapter fillFaqData() {
        String[] questions = getResources().getStringArray(R.array.fly12_questions);
        String[] answers = getResources().getStringArray(R.array.fly12_answers);
        boolean displayTutorial = false;

        switch (deviceId) {
            case 4: //Fly6 CE
                questions = getResources().getStringArray(R.array.fly6ce_questions);
                answers = getResources().getStringArray(R.array.fly6ce_answers);
                displayTutorial = true;
                break;
            case 5: //Fly12 CE
                questions = getResources().getStringArray(R.array.fly12ce_questions);
                answers = getResources().getStringArray(R.array.fly12ce_answers);
                displayTutorial = true;
                break;
        }

        List<FaqModel> modelList = new ArrayList<>();
        // Questions and answers are paired by index. If the two arrays differ in length, no items
        // are built and the list shows nothing.
        if (questions.length == answers.length) {
            for (int i = 0; i < questions.length; i++) {
                FaqModel model = new FaqModel();
                model.setQuestion(questions[i]);
                model.setAnswer(answers[i]);
                model.setWithTutorialLink(false);

                // Only the item at index 8, the ninth question, gets the tutorial link, and only
                // for ids 4 and 5. With fewer than nine questions, no item gets it.
                if (displayTutorial && i == 8) {
                    model.setWithTutorialLink(true);
                }
                modelList.add(model);
            }
        }
        return new FaqAdapter(this, this, R.layout.item_faq_list, modelList);
    }

    public void navigateToTutorial() {
        // Logs a scan event with the ViewTutorial value before opening TutorialActivity.
        FirebaseUtility.getInstance(this).logAndroidEvent("scan", FirebaseUtility.ScanValue.ViewTutorial.name());
        ActivityUtils.navigateToActivity(this, TutorialActivity.class);
    }

    /**
     * The adapter field is already set here, because initialize runs in onCreate and Android
     * creates the options menu after that.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.faq_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Full-width layout params together with an unbounded max width let the expanded search
        // field span the toolbar.
        searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView imgClose = searchView.findViewById(R.id.search_close_btn);
        imgClose.setImageResource(R.drawable.ico_close);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.filter(s);
                return false;
            }
        });

        return true;
    }
}
