/*
 * Base activity that wires a shared toolbar and back navigation for subclasses. A subclass calls
 * one of the initToolbar overloads after setting a content view that holds the toolbar, centre
 * image and centre text ids; init looks them up, then the toolbar shows either the image or the
 * given text, sets the navigation icon and routes its click to onBackPressed. onBackPressed
 * finishes the activity and chooses a slide transition pair from exitFromLeft.
 */
package com.callelia.cycliqplus2.ui.bases;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.callelia.cycliqplus2.R;

public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageView toolbarImage;
    public TextView toolbarText;

    /**
     * Picks the exit animation in onBackPressed; only the third initToolbar overload changes it
     * from false.
     */
    public boolean exitFromLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These lookups return null if called before setContentView or on a layout without these ids,
     * and the initToolbar methods then fail on their first setVisibility call.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbarImage = findViewById(R.id.toolbar_center_image);
        toolbarText = findViewById(R.id.toolbar_center_text);
    }

    public void initToolbar(boolean isImage, String text, int navigationResId) {
        init();
        // When isImage is true the text argument is ignored, so it may be null.
        if (isImage) {
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        } else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(text);
        }
        toolbar.setNavigationIcon(navigationResId);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    public void initToolbar(boolean isImage, String text, int navigationResId, int menuResId) {
        init();
        if (isImage) {
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        } else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(text);
        }
        toolbar.setNavigationIcon(navigationResId);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        // The menu is inflated straight into the toolbar, and item clicks go to
        // onOptionsItemSelected so subclasses handle them in the usual override.
        toolbar.inflateMenu(menuResId);
        toolbar.setOnMenuItemClickListener(item -> onOptionsItemSelected(item));
    }

    public void initToolbar(boolean isImage, String text, int navigationResId, boolean exitFromLeft) {
        this.exitFromLeft = exitFromLeft;
        init();
        if (isImage) {
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        } else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(text);
        }
        toolbar.setNavigationIcon(navigationResId);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the chosen pair replaces the
        // default closing animation.
        finish();
        if (exitFromLeft)
            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
        else
            overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
    }
}
