package com.callelia.cycliqplus2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity;

public class ActivityUtils {

    /**
     * Opens cls over the calling screen, sliding in from the right. A context that is not an
     * activity (a view's) starts it in a new task.
     */
    public static void navigateToActivity(Context context, Class<?> cls) {
        start(context, new Intent(context, cls), R.anim.right_slide, R.anim.left_slide);
    }

    /**
     * As navigateToActivity, telling the new screen it was opened from a notification.
     */
    public static void navigateToActivity(Context context, Class<?> cls, boolean fromNotification) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fromNotification", fromNotification);
        start(context, intent, R.anim.right_slide, R.anim.left_slide);
    }

    /**
     * As navigateToActivity, but the screen slides in from the left and leaves that way.
     */
    public static void navigateToActivityLeft(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("exitFromLeft", true);
        start(context, intent, R.anim.back_left_slide, R.anim.back_right_slide);
    }

    /**
     * Back to the scan screen, closing every screen above it.
     */
    public static void backToScanActivity(Context context) {
        Intent intent = new Intent(context, ScanningActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Lets the user pick one video; the result comes back under requestCode.
     */
    public static void goToGallery(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /**
     * Lets the user pick several videos; the result comes back under requestCode.
     */
    public static void goToGalleryMultiple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Plays the saved video in place of the calling screen.
     */
    public static void goToPlayActivity(Activity activity, FileInfoModel fileInfoModel) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("file_model", fileInfoModel);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }

    private static void start(Context context, Intent intent, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
