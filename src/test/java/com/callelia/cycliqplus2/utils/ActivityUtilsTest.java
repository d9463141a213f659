/*
 * Checks ActivityUtils' screen changes under Robolectric. Each test calls one helper on a plain
 * activity built in setUp, then reads back through its shadow the intent it started, the pending
 * transition and whether the caller is finishing. The fragment test builds its own
 * FragmentActivity instead. It runs the main looper so the transaction is done before the fragment
 * is looked up.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.ui.notification.NotificationActivity;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.ui.settings.SettingsActivity;
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    /**
     * Rebuilt in setUp for each test, so the started intents its shadow records never carry over
     * from one test to the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it starts other screens
        // as a visible activity would.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void navigationSlidesInAndTellsTheNextScreenHowItWasOpened() {
        ActivityUtils.navigateToActivity(activity, SettingsActivity.class);
        // getNextStartedActivity takes the intent off the shadow's queue, so each later call in
        // this test reads the next navigation in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Zero after masking means no NEW_TASK flag: started from an activity, the screen joins
        // the current task, and the caller stays open below it.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(R.anim.right_slide, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertFalse(activity.isFinishing());

        ActivityUtils.navigateToActivity(activity, NotificationActivity.class, true);
        // The read defaults to false, so this passes only if the helper put true under
        // "fromNotification" for the third argument.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("fromNotification", false));

        ActivityUtils.navigateToActivityLeft(activity, SettingsActivity.class);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("exitFromLeft", false));
        // The left variant both marks the intent with "exitFromLeft" and uses a different enter
        // animation from the right slide checked above.
        assertEquals(R.anim.back_left_slide, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // A view's context is not the activity itself: the screen opens in a new task.
        ActivityUtils.navigateToActivity(new ContextWrapper(activity.getApplication()), SettingsActivity.class);
        // The start is recorded on the application's shadow, not the activity's, because the
        // wrapper's base is the application.
        Intent fromView = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromView.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void backToScanClosesTheScreensAboveIt() {
        ActivityUtils.backToScanActivity(activity);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), scan.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with all three flags checks that each one is set, while any other flags the
        // helper adds are ignored.
        assertEquals(flags, scan.getFlags() & flags);
        assertTrue(activity.isFinishing());

        // Some callers pass the application context from a delayed handler.
        Application app = activity.getApplication();
        ActivityUtils.backToScanActivity(app);
        // An application has no screen to finish; only the start of ScanningActivity is checked
        // here.
        assertEquals(ScanningActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPicksVideosAndAnswersUnderTheCallersCode() {
        ActivityUtils.goToGallery(activity, 1006);
        ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        // The request code must come back as the caller passed it (1006 here, 1008 below), so
        // onActivityResult can tell the two pickers' answers apart.
        assertEquals(1006, one.requestCode);
        assertEquals(Intent.ACTION_PICK, one.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, one.intent.getData());

        ActivityUtils.goToGalleryMultiple(activity, 1008);
        ShadowActivity.IntentForResult several = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1008, several.requestCode);
        // The multiple picker is checked by MIME type and EXTRA_ALLOW_MULTIPLE instead of by the
        // video store URI used above.
        assertEquals("video/*", several.intent.getType());
        assertTrue(several.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void playingASavedVideoReplacesTheCallingScreen() {
        FileInfoModel saved = new FileInfoModel("/sdcard/CalleliaDownloadedVideos/clip.mp4", "clip.mp4", 30, 1024L, "30", false);
        ActivityUtils.goToPlayActivity(activity, saved);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The model travels as a Serializable extra under "file_model"; only its path is compared
        // after the round trip.
        assertEquals("/sdcard/CalleliaDownloadedVideos/clip.mp4", ((FileInfoModel) play.getSerializableExtra("file_model")).mFilePath);
        // The calling screen is finished, so back from the player does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentGoesIntoTheGivenContainer() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout controls = new FrameLayout(host);
        // The container must carry the same id that is passed to addFragmentToActivity, or the
        // fragment has no view to go into.
        controls.setId(R.id.main_controls_layout);
        host.setContentView(controls);
        Fragment fragment = new Fragment();
        ActivityUtils.addFragmentToActivity(host.getSupportFragmentManager(), fragment, R.id.main_controls_layout);
        // Runs whatever is still queued on the main looper, so a transaction committed
        // asynchronously has finished before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isAdded());
        // Looking up by container id returns this very instance, showing it went into that
        // container rather than only into the manager.
        assertSame(fragment, host.getSupportFragmentManager().findFragmentById(R.id.main_controls_layout));
    }
}
