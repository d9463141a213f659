/*
 * Base activity that sets up a shared toolbar. Subclasses call one initToolbar overload after
 * setting a layout that has the toolbar ids, since init looks up those views then. Each overload
 * shows either the centred image or the centred text title and sends navigation taps to
 * onBackPressed. onBackPressed finishes the activity and plays a slide transition chosen by
 * exitFromLeft.
 */
package com.callelia.cycliqplus2.bases;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;

public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageView toolbarImage;
    public TextView toolbarText;
    /**
     * Only the boolean overload of initToolbar changes this flag; otherwise the back-slide
     * animation pair is used.
     */
    public boolean exitFromLeft = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns nulls unless the current layout contains these ids, and the initToolbar methods then
     * fail on their first view call.
     */
    private void init(){
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbarImage = findViewById(R.id.toolbar_center_image);
        this.toolbarText = findViewById(R.id.toolbar_center_text);
    }

    public void initToolbar(boolean isImage, String title, int navIconRes){
        init();
        if(isImage){
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        }
        else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(title);
        }
        toolbar.setNavigationIcon(navIconRes);
        toolbar.setNavigationOnClickListener((v)-> onBackPressed());
    }

    public void initToolbar(boolean isImage, String title, int navIconRes, int menuRes){
        init();
        if(isImage){
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        }
        else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(title);
        }
        toolbar.setNavigationIcon(navIconRes);
        toolbar.setNavigationOnClickListener((v)-> onBackPressed());
        toolbar.inflateMenu(menuRes);
        // Menu item taps go through onOptionsItemSelected, so subclasses handle them the same way
        // as options-menu items.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    public void initToolbar(boolean isImage, String title, int navIconRes, boolean textCase){
        // Set before the views are looked up, so onBackPressed picks the right-slide and
        // left-slide pair for this screen.
        exitFromLeft = textCase;
        init();
        if(isImage){
            toolbarImage.setVisibility(View.VISIBLE);
            toolbarText.setVisibility(View.GONE);
        }
        else {
            toolbarImage.setVisibility(View.GONE);
            toolbarText.setVisibility(View.VISIBLE);
            toolbarText.setText(title);
        }
        toolbar.setNavigationIcon(navIconRes);
        toolbar.setNavigationOnClickListener((v)-> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after finish so that the chosen animation pair replaces
        // the default exit animation.
        finish();
        if(exitFromLeft)
            overridePendingTransition(R.anim.right_slide, R.anim.left_slide);
            else
        overridePendingTransition(R.anim.back_left_slide, R.anim.back_right_slide);
    }
}
