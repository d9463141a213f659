/*
 * Shows the reel length choices for the selected clips and forwards the chosen length. onCreate
 * reads the JSON list, total duration and audio flags passed by MultipleHighlightActivity. It
 * builds the rows from HighlightUtils.getLengthList using that duration and hands them to
 * MultipleLengthAdapter, which calls goToHighlightActivity when a row is tapped.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.bases.BaseActivity;
import com.callelia.cycliqplus2.firebase.FirebaseUtility;
import com.callelia.cycliqplus2.models.HighlightLengthModel;
import com.callelia.cycliqplus2.utils.HighlightUtils;

import java.util.List;

public class MultipleLengthActivity extends BaseActivity {

    private boolean isVideoMono, hasInvalid;
    /**
     * Serialized clip list, passed on to MultipleGenerateActivity unchanged.
     */
    private String listSerializedToJson;
    private int mVideoDuration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_length);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.length_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        // Without extras the screen closes with a toast. If extras exist but a key is missing, the
        // Bundle getters return null, false or 0 instead.
        if (getIntent() == null || getIntent().getExtras() == null)
            finishLengthActivity();
        else {
            listSerializedToJson = getIntent().getExtras().getString("multiple_videos_selected");
            hasInvalid = getIntent().getExtras().getBoolean("has_invalid_audio");
            isVideoMono = getIntent().getExtras().getBoolean("video_mono");
            mVideoDuration = getIntent().getExtras().getInt("video_duration");

            // Each row's text, seconds and enabled state come from HighlightUtils based on the
            // total duration, not from this class.
            List<HighlightLengthModel> list = HighlightUtils.getLengthList(this, mVideoDuration);
            MultipleLengthAdapter mAdapter = new MultipleLengthAdapter(this, list);
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    private void finishLengthActivity() {
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    public void goToHighlightActivity(int selectedSecond) {
        FirebaseUtility.getInstance(this).logAndroidEvent("highlight_reel_length",
                selectedSecond == 60 ? FirebaseUtility.HighlightValue60 : FirebaseUtility.HighlightValue30);
        Intent intent = new Intent(this, MultipleGenerateActivity.class);
        intent.putExtra("multiple_videos_selected", listSerializedToJson);
        intent.putExtra("video_duration", mVideoDuration);
        intent.putExtra("selected_duration", selectedSecond);
        intent.putExtra("has_invalid_audio", hasInvalid);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the generate
        // screen skips the length choice.
        finish();
    }


}
