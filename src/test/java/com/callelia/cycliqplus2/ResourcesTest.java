package com.callelia.cycliqplus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.callelia.cycliqsdk.utilities.SDKConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

/** The resources and manifest entries the code reads, in the forms it reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void stringsFormatWithTheCallersArgumentsAndKeepTheirComparisons() {
        // Format arguments as the callers pass them (VideoUtils, SettingTramlineActivity,
        // Fly12Fragment, VideoSaveActivity, SideMenuView, SettingsDiagnostics).
        assertTrue(res.getString(R.string.MB, 1.5).contains("1.5"));
        assertTrue(res.getString(R.string.KB, 512.0).contains("512.0"));
        assertTrue(res.getString(R.string.cm, 40).contains("40"));
        assertTrue(String.format(res.getString(R.string.strava_many_activities), 3).contains("3"));
        assertTrue(String.format(res.getString(R.string.strava_many_activities_with_map), 3).contains("3"));
        String rate = res.getString(R.string.resolution_fps, "1920x1080", 60);
        assertTrue(rate.contains("1920x1080") && rate.contains("60"));
        assertTrue(res.getString(R.string.seconds, 30).contains("30"));
        assertTrue(res.getString(R.string.version, "3.8.9").contains("3.8.9"));
        assertTrue(res.getString(R.string.battery_level, "75").contains("75%"));

        // FlyCEFragment strips recording_msg_remove from the formatted recording_msg.
        String recording = res.getString(R.string.recording_msg, res.getString(R.string.fly6ce));
        assertTrue(recording.contains(res.getString(R.string.recording_msg_remove)));

        // Labels the code tells apart by comparing texts.
        assertNotEquals(res.getString(R.string.alarm), res.getString(R.string.alarm_on));
        assertFalse(res.getString(R.string.recording).equalsIgnoreCase(res.getString(R.string.not_recording)));
        assertFalse(res.getString(R.string.recording).contains(res.getString(R.string.not_recording)));
        assertFalse(res.getString(R.string.next).equalsIgnoreCase(res.getString(R.string.close)));
    }

    @Test
    public void arraysHaveTheItemsTheCodeReadsAndMatches() {
        // SettingSoundActivity: item 0 is the off label, the rest start with their minutes.
        String[] beep = res.getStringArray(R.array.rec_interval_options);
        assertTrue(beep[0].equalsIgnoreCase(res.getString(R.string.rec_interval_off)));
        assertEquals(4, beep.length);
        assertEquals(10, Integer.parseInt(beep[3].substring(0, 2).trim()));
        // SettingVideoActivity selects the segment row equal to "5 " + minutes.
        assertEquals("5 " + res.getString(R.string.minutes), res.getStringArray(R.array.video_length_options_ce)[0]);
        // SettingVideoActivity disables the Fly12 CE HDR mode (index 3) while EIS is on.
        assertTrue(res.getStringArray(R.array.video_options_fly12ce)[3].contains("HDR"));
        // WifiMain and SettingsActivity share one index between these two.
        assertEquals(res.getStringArray(R.array.video_options_fly12).length,
                res.getStringArray(R.array.video_options_wifi).length);
        // FaqDetailsActivity pairs questions with answers; item 8 carries the tutorial link.
        int[][] faqs = {{R.array.fly12_questions, R.array.fly12_answers},
                {R.array.fly6ce_questions, R.array.fly6ce_answers},
                {R.array.fly12ce_questions, R.array.fly12ce_answers},
                {R.array.fly6ce03_questions, R.array.fly6ce03_answers}};
        for (int[] faq : faqs) {
            assertEquals(res.getStringArray(faq[0]).length, res.getStringArray(faq[1]).length);
            assertTrue(res.getStringArray(faq[0]).length > 8);
        }
        String[] keys = res.getStringArray(R.array.strava_metrics_key);
        assertEquals("Speed", keys[0]);
        assertEquals(keys.length, res.getStringArray(R.array.strava_metrics_value).length);
        // SettingTramlineActivity maps spinner positions 0..1 (metres) and 0..2 (feet).
        assertEquals(2, res.getStringArray(R.array.tramline_width_metres).length);
        assertEquals(3, res.getStringArray(R.array.tramline_width_feet).length);
    }

    @Test
    public void imagesDecodeAsTheCodeUsesThem() {
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.highlight_reel_front));
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.dashboard_0));
        assertNotNull(BitmapFactory.decodeResource(res, R.mipmap.app_icon));
        assertTrue(res.getDrawable(R.drawable.metric_bar0, null) instanceof BitmapDrawable);
        // StravaImageUtils looks the dials up by name and casts them to BitmapDrawable.
        for (int n = 0; n <= 17; n++) {
            for (String suffix : new String[]{"", "_mph"}) {
                int id = res.getIdentifier("dashboard_" + n + suffix, "drawable", context.getPackageName());
                assertTrue("dashboard_" + n + suffix, res.getDrawable(id, null) instanceof BitmapDrawable);
            }
        }
        assertTrue(res.getDrawable(R.drawable.record_anim, null) instanceof AnimationDrawable);
        assertTrue(res.getDrawable(R.drawable.charging_anim, null) instanceof AnimationDrawable);
    }

    @Test
    public void rawFilesAndFontOpen() {
        // HighlightSaveActivity compares lower-cased title words with each line.
        try (Scanner scanner = new Scanner(res.openRawResource(R.raw.swearing_filter))) {
            String word = scanner.nextLine();
            assertEquals(word.toLowerCase(), word);
        }
        // HighlightTitleTask loads its title font from the assets.
        assertNotNull(Typeface.createFromAsset(context.getAssets(), "Gotham-Book.ttf"));
    }

    @Test
    public void notificationMenuItemsCarryTheViewsTheToolbarCodeLooksUp() {
        // MainActivity and ScanningActivity find these in the items' action views.
        Menu menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.notification_menu, menu);
        assertNotNull(menu.findItem(R.id.notification).getActionView().findViewById(R.id.txtCount));
        assertNotNull(menu.findItem(R.id.firmware_warning_icon).getActionView().findViewById(R.id.locked_file_layout));
    }

    @Test
    public void manifestLaunchesScanningAndNamesEachCameraService() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.callelia.cycliqplus2.ui.scanning.ScanningActivity", launch.getComponent().getClassName());

        // BluetoothConnectivityManager reads the GATT service UUID under each device key.
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        assertEquals(SDKConstants.UUID_FLY12, meta.getString(SDKConstants.FLY12_MANIFEST_SERVICE));
        assertEquals(SDKConstants.UUID_FLY12CE, meta.getString(SDKConstants.FLY12CE_MANIFEST_SERVICE));
        assertEquals(SDKConstants.UUID_FLY6CE, meta.getString(SDKConstants.FLY6CE_MANIFEST_SERVICE));
        assertEquals(SDKConstants.UUID_FLY6CE3, meta.getString(SDKConstants.FLY6CE3_MANIFEST_SERVICE));
    }
}
