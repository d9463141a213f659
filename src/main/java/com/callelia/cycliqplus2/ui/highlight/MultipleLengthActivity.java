/*
 * Shows the highlight lengths available for the selected videos and forwards the chosen one. The
 * extras from MultipleHighlightActivity are read once in onCreate, and the entries are built from
 * the total duration by HighlightUtils and shown through MultipleLengthAdapter. A tap on an entry
 * calls goToHighlightActivity, which passes the same JSON list, total duration, chosen length and
 * audio flag to MultipleGenerateActivity and closes this screen.
 */
package com.callelia.cycliqplus2.ui.highlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.HighlightLengthModel;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.HighlightUtils;

import java.util.List;

public class MultipleLengthActivity extends BaseActivity {
    /**
     * The serialized video list, which is never parsed here and is passed on unchanged.
     */
    private String listSerializedToJson;
    private boolean hasInvalid;
    private boolean isVideoMono;
    private int mVideoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_highlight_length);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Action bar
        this.initToolbar(false,  this.getString(R.string.highlight_reel), R.drawable.ico_back);

        // Recycler view
        RecyclerView recyclerView = findViewById(R.id.length_recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // use this setting to imporve performance if you know
        // that changes in content don't change the layout size
        // of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Video file
        if (getIntent() != null && getIntent().getExtras() != null) {
            // If a key is missing, Bundle returns null for the string, false for the booleans and
            // 0 for the int.
            listSerializedToJson = getIntent().getExtras().getString("multiple_videos_selected");
            hasInvalid = getIntent().getExtras().getBoolean("has_invalid_audio");
            isVideoMono = getIntent().getExtras().getBoolean("video_mono");
            mVideoDuration = getIntent().getExtras().getInt("video_duration");
        }
        else {
            // The return stops the adapter from being built on a screen that is already finishing.
            finishLengthActivity();
            return;
        }

        // Update length list based on duration
        List<HighlightLengthModel> lengthList = HighlightUtils.getLengthList(this, mVideoDuration);
        RecyclerView.Adapter adapter = new MultipleLengthAdapter(this, lengthList);
        recyclerView.setAdapter(adapter);
    }

    private void finishLengthActivity() {
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    public void goToHighlightActivity(int duration) {
        // Logs the 60-second value only for a length of exactly 60, and logs the 30-second value
        // for any other length.
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel_length",
                duration == 60 ? FirebaseUtility.HighlightValue60 : FirebaseUtility.HighlightValue30);
        Intent intent = new Intent(this, MultipleGenerateActivity.class);
        intent.putExtra("multiple_videos_selected", listSerializedToJson);
        intent.putExtra("video_duration", mVideoDuration);
        intent.putExtra("selected_duration", duration);
        intent.putExtra("has_invalid_audio", hasInvalid);
        startActivity(intent);
        // Finishing here means back navigation from the generation screen skips this list.
        finish();
    }
}
