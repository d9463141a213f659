/*
 * Exercises Utility's helpers on a Robolectric activity: the video share chooser and the picked
 * app's path back through the clipboard, imperial length labels, firmware version comparison, the
 * SD card status dialog and the device list. The share test registers two share targets with the
 * shadow package manager, calls filteredShare, then unpacks the started chooser intent and fires
 * its IntentSender by hand, as the system would after a pick. Dialogs are read back through
 * ShadowAlertDialog and compared with string resources.
 */
package com.callelia.cycliqplus2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.CalleliaDeviceModel;
import com.callelia.cycliqplus2.ui.video.VideoFBShareActivity;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * A fresh activity for each test; the chooser and dialogs are launched from it, and its shadow
     * records what it starts.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shareSendsFacebookToTheAppsOwnScreenAndReportsTheChosenApp() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.facebook.katana", "com.facebook.ShareActivity"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.instagram.android", "com.instagram.ShareActivity"));

        Utility.filteredShare("/sdcard/CalleliaDownloadedVideos/ride.mp4", "Morning ride", activity);

        // filteredShare has to start a chooser that wraps the send intent, not the send intent
        // itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        // The stream is a plain file Uri built with Uri.fromFile from the same path, and it has to
        // match exactly.
        Uri video = Uri.fromFile(new File("/sdcard/CalleliaDownloadedVideos/ride.mp4"));
        assertEquals(video, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Morning ride", shared.getStringExtra(Intent.EXTRA_TITLE));

        // Facebook itself is left out; the app's own Facebook screen takes its place.
        Parcelable[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
        assertArrayEquals(new Parcelable[]{new ComponentName("com.facebook.katana", "com.facebook.ShareActivity")}, excluded);
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Exactly one extra entry is offered, and it carries the same stream and title as the main
        // intent.
        assertEquals(1, initial.length);
        Intent facebook = (Intent) initial[0];
        assertEquals(VideoFBShareActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(video, facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Morning ride", facebook.getStringExtra(Intent.EXTRA_TITLE));

        // The system reports the picked app to ShareChooserReceiver, which copies the caption for
        // Instagram.
        // (API 35 files the sender under a key of its own.)
        IntentSender chosen = null;
        // The sender is found by its type among all extras rather than by a fixed key, so the test
        // works whatever key the platform uses.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                chosen = (IntentSender) chooser.getExtras().get(key);
            }
        }
        // The fill-in intent carries EXTRA_CHOSEN_COMPONENT, as the system adds it after a pick;
        // here it names the Instagram target registered above.
        Intent fillIn = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.instagram.android", "com.instagram.ShareActivity"));
        chosen.sendIntent(activity, 0, fillIn, null, null);
        // sendIntent only queues the broadcast; idling the main looper delivers it, and without
        // this step the clipboard would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the prefix is checked, so the caption text after #Callelia may change.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("#Callelia"));
    }

    @Test
    public void imperialLengthsShowFeetAndRoundedInches() {
        // Values are feet: 1.3 is 1 foot plus 0.3 × 12 = 3.6 inches, rounded to 4; -0.7 gives 8.4,
        // rounded to 8; 0.99 gives 11.88, which rounds to 12 and becomes the next foot.
        assertEquals("1' 4\"", Utility.imperialDisplay(1.3f, true));
        // The centre offset can be negative.
        assertEquals("-0' 8\"", Utility.imperialDisplay(-0.7f, true));
        // Inches that round up to a foot carry over.
        assertEquals("1' 0\"", Utility.imperialDisplay(0.99f, true));
        // The overlay's short label leaves out zero inches only.
        assertEquals("3'", Utility.imperialDisplay(3f, false));
        // When the long form is asked for, zero inches are still written out.
        assertEquals("3' 0\"", Utility.imperialDisplay(3f, true));
    }

    @Test
    public void firmwareIsUpToDateWhenEachVersionPartIsAtLeastTheLatest() {
        // Version parts compare as numbers, not text: 10 ≥ 9, although "1.10" sorts before "1.9"
        // as a string.
        assertTrue(Utility.isDSPFirmwareUpdated("1.10", "1.9"));
        assertFalse(Utility.isDSPFirmwareUpdated("1.9", "1.10"));
        // A missing part counts as zero, so 1.2 matches 1.2.0 but falls short of 1.2.1.
        assertTrue(Utility.isBLEFirmwareUpdated("1.2", "1.2.0"));
        assertFalse(Utility.isBLEFirmwareUpdated("1.2", "1.2.1"));
        // A leading "V" is ignored; a camera that reported nothing is not up to date.
        assertTrue(Utility.isDSPFirmwareUpdated("V2.0", "1.9"));
        assertFalse(Utility.isDSPFirmwareUpdated(null, "1.0"));
    }

    @Test
    public void cardStatusTellsFormattedNoCardOrError() {
        // Status "0" means formatted; the message names the model through its string resource, so
        // the check holds in any locale.
        Utility.showCardStatus(activity, BluetoothDeviceType.Fly12CE, "0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.format_done_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.format_done_msg, activity.getString(R.string.fly12ce)), shadowOf(dialog).getMessage().toString());

        // A Fly6CE reports success as "A:" rather than "0", and it gets the same dialog.
        Utility.showCardStatus(activity, BluetoothDeviceType.Fly6CE, "A:");
        assertEquals(activity.getString(R.string.format_done_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Status "2" means no card is inserted.
        Utility.showCardStatus(activity, BluetoothDeviceType.Fly12CE, "2");
        assertEquals(activity.getString(R.string.sd_card_not_inserted_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A Fly12 that did not answer OK sends no status at all.
        Utility.showCardStatus(activity, BluetoothDeviceType.Fly12, null);
        assertEquals(activity.getString(R.string.sd_card_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deviceListHasTheLegacyFly6OnlyWhenAsked() {
        // The two extra entries, ids 1 and 2, appear only when true is passed; the others keep
        // their order either way.
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ids(Utility.getDeviceList(activity, true)));
        List<CalleliaDeviceModel> current = Utility.getDeviceList(activity, false);
        assertEquals(List.of(3, 4, 5, 6), ids(current));
        // Index 3 of the short list is id 6, and both its name and its image must be the fly6ce3
        // resources.
        assertEquals(activity.getString(R.string.fly6ce3), current.get(3).getName());
        assertEquals(R.drawable.fly6ce3, current.get(3).getImage());
    }

    /**
     * Reduces the models to their ids so that whole lists, order included, compare in one
     * assertEquals.
     */
    private static List<Integer> ids(List<CalleliaDeviceModel> devices) {
        List<Integer> ids = new ArrayList<>();
        for (CalleliaDeviceModel device : devices) {
            ids.add(device.getId());
        }
        return ids;
    }

    /**
     * Builds the smallest ResolveInfo a share target needs here: the activity's package and class,
     * the owning application's package, and the package name as its label.
     */
    private static ResolveInfo resolveInfo(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = packageName;
        return info;
    }
}
