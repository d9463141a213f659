/*
 * Lists the reel lengths offered for one video and starts generation with the chosen one. onCreate
 * reads the video path, duration and validity from the intent, and fills the list from
 * HighlightUtils.getLengthList only for a non-blank path and a duration above 10.
 * HighlightLengthAdapter calls goToHighlightActivity when a row is tapped, which forwards the same
 * values plus the picked length.
 */
package com.callelia.cycliqplus2.highlight;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Toast;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.data.model.HighlightLengthModel;
import com.callelia.cycliqplus2.utils.HighlightUtils;
import com.callelia.cycliqplus2.utils.StringUtils;

import java.util.List;

public class HighlightLengthActivity extends BaseActivity {

    private String mVideoPath;
    private int mVideoDuration;
    private boolean mVideoValid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_length);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar(false, getString(R.string.highlight_reel), R.drawable.ico_back);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.length_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        if (getIntent() != null && getIntent().getExtras() != null) {
            mVideoPath = getIntent().getExtras().getString("video_path");
            mVideoDuration = getIntent().getExtras().getInt("video_duration");
            mVideoValid = getIntent().getExtras().getBoolean("video_valid");
            // A blank path or a duration of 10 or less leaves the list without an adapter and the
            // screen open; only missing extras close it.
            if (StringUtils.isNotBlank(mVideoPath) && mVideoDuration > 10) {
                List<HighlightLengthModel> lengthList = HighlightUtils.getLengthList(this, mVideoDuration);
                HighlightLengthAdapter adapter = new HighlightLengthAdapter(this, lengthList);
                recyclerView.setAdapter(adapter);
            }
        } else finishLengthActivity();
    }

    private void finishLengthActivity() {
        finish();
        Toast.makeText(this, getString(R.string.unable_retrieve), Toast.LENGTH_SHORT).show();
    }

    public void goToHighlightActivity(int selectedDuration) {
        Intent intent = new Intent(this, HighlightGenerateActivity2.class);
        // These literal keys must match the constants HighlightGenerateActivity2 reads.
        intent.putExtra("video_path", mVideoPath);
        intent.putExtra("video_duration", mVideoDuration);
        intent.putExtra("video_valid", mVideoValid);
        intent.putExtra("selected_duration", selectedDuration);
        startActivity(intent);
        // Closing this screen means that leaving the generation screen returns past it.
        finish();
    }
}
