package com.callelia.cycliqplus2.ui.video;

import static com.callelia.cycliqplus2.TestClips.await;
import static com.callelia.cycliqplus2.TestClips.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ShadowFileMediaMetadataRetriever;
import com.callelia.cycliqplus2.TestClips;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.custom.VideoSeekBar;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.zenlavik.util.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The video jobs: a Fly12's videos over Wi-Fi, editing and saving a phone video, watching and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileMediaMetadataRetriever.class)
public class VideoJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        // "All files access", as Android 11+ asks for it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The app's one progress dialog is static: closed here while its screen still lives, not by the next test. */
    @After
    public void closeProgressDialog() {
        DialogUtils.dismissProgressDialog();
    }

    /**
     * J16: "Playback" on a Fly12 reached over its Wi-Fi. The camera SDK checks its licence before it
     * connects, and no API key is made here, so the connect ends at that refusal: the screen hears
     * the connection error and closes. The phone's network records where anything goes and lets
     * nothing leave this machine; nothing goes to the camera's address.
     */
    @Test
    public void theFly12ListEndsAtTheCameraSdksLicenceRefusal() throws Exception {
        List<URI> contacted = new CopyOnWriteArrayList<>();
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                contacted.add(uri);
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                // A closed port on this machine: the request is refused here.
                InetSocketAddress nowhere = new InetSocketAddress(InetAddress.getLoopbackAddress(), 1);
                return Collections.singletonList(new Proxy("socket".equals(uri.getScheme()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP, nowhere));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            WifiManager wifi = app.getSystemService(WifiManager.class);
            DhcpInfo dhcpInfo = new DhcpInfo();
            dhcpInfo.gateway = 0x012aa8c0; // 192.168.42.1, the Fly12's own network, in DhcpInfo's little-endian order
            shadowOf(wifi).setDhcpInfo(dhcpInfo);
            WifiInfo camera = ShadowWifiInfo.newInstance();
            shadowOf(camera).setSSID("FLY12_4821");
            shadowOf(wifi).setConnectionInfo(camera);
            // WifiUtil is one per process; each test has a new Application, so the one an earlier test made goes.
            Field wifiUtil = WifiUtil.class.getDeclaredField("instance");
            wifiUtil.setAccessible(true);
            wifiUtil.set(null, null);
            CameraCtrl.init(); // as MainActivity does when it starts

            VideoEditActivity videos = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
            await(videos::isFinishing, 30);
            assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
            assertFalse(CameraCtrl.isConnected());
            // The refusal also starts the SDK's licence check with its server, which is refused here too.
            await(() -> contacted.stream().anyMatch(uri -> "api.camera-cloud.example".equals(uri.getHost())), 30);
            assertTrue(contacted.toString(), contacted.stream().noneMatch(uri -> "192.168.42.1".equals(uri.getHost())));
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    /** J17: side menu "Edit video", a video picked from the gallery, trimmed to 0-3 s with the tramline on, then Next. */
    @Test
    public void editingAPhoneVideoTrimsItAndOpensTheSaveScreen() throws Exception {
        VideoPreviewCEActivity2 editor = openEditor(clip("ride.mp4"));
        VideoSeekBar seekBar = editor.findViewById(R.id.preview_seekBar);
        await(() -> seekBar.getVisibility() == View.VISIBLE, 60);
        drag(seekBar, seekBar.getWidth() - 1, seekBar.getWidth() * 3 / 4f);
        ToggleButton tramline = editor.findViewById(R.id.preview_tramline_toggle);
        tramline.performClick();
        editor.findViewById(R.id.preview_next).performClick();

        await(() -> shadowOf(editor).peekNextStartedActivity() != null, 60);
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getBooleanExtra("with_crop", false));
        VideoItem item = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");
        assertTrue(item.isTramlineOn());
        assertEquals(3.0, duration(item.getUrl()), 0.3);
        assertTrue(new File(FileUtils.FOLDER_PHONE_PATH + FileUtils.FOLDER_IMAGES).list().length > 0);
    }

    /** J17: the editor reads each clip's creation time, then asks which camera filmed it. */
    @Test
    public void theEditorReadsEachClipsDateThenAsksForTheCamera() throws Exception {
        for (String made : new String[]{"2024-05-01T10:20:30", "2023-11-12T07:08:09"}) {
            VideoPreviewCEActivity2 editor = openEditor(clip(temp.getRoot(), made.substring(0, 10) + ".mp4", made + "Z"));
            View picker = editor.findViewById(R.id.preview_blur_select_device);
            await(() -> picker.getVisibility() == View.VISIBLE, 60);
            // The editor reads the time as the phone's local time.
            assertEquals(LocalDateTime.parse(made).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), heldDate(editor));
        }
    }

    /** J18: the trimmed clip handed on by the editor, named and saved to phone memory, then played. */
    @Test
    public void savingTheEditedClipStoresItAndPlaysIt() throws Exception {
        String cropped = clip(new File(FileUtils.FOLDER_PHONE_PATH), "1700000000000.mp4");
        VideoItem item = new VideoItem();
        item.setUrl(cropped);
        item.setDuration(4);
        MainApplication.getInstance().getSharedPool().put("video_item", item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSaveActivity.class)
                .putExtra("fromCEEdit", true).putExtra("selected_video_path", "/sdcard/DCIM/ride.mp4").putExtra("with_crop", true);
        VideoSaveActivity saveScreen = Robolectric.buildActivity(VideoSaveActivity.class, intent).setup().get();

        ((EditText) saveScreen.findViewById(R.id.save_editName)).setText("evening ride");
        saveScreen.findViewById(R.id.save_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(saveScreen).peekNextStartedActivity() != null, 30);
        Intent play = shadowOf(saveScreen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        FileInfoModel saved = (FileInfoModel) play.getSerializableExtra("file_model");
        assertEquals(FileUtils.FOLDER_PHONE_PATH + "evening_ride.mp4", saved.mFilePath);
        assertEquals(4.0, duration(saved.mFilePath), 0.3);
        assertFalse(new File(cropped).exists());
        assertTrue(saveScreen.isFinishing());
    }

    /** J19: side menu "My videos", a saved video opened, shared through the chooser, then deleted. */
    @Test
    public void aSavedVideoIsPlayedSharedAndDeleted() throws Exception {
        String saved = clip(new File(FileUtils.FOLDER_PHONE_PATH), "evening_ride.mp4");
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), facebook);
        ScanningActivity scanning = startScanning();
        scanning.findViewById(R.id.side_myVideosLayout).performClick();
        Intent myVideosIntent = shadowOf(scanning).getNextStartedActivity();
        MyVideosActivity myVideos = Robolectric.buildActivity(MyVideosActivity.class, myVideosIntent).setup().visible().get();
        RecyclerView list = myVideos.findViewById(R.id.videos_recycler_view);
        await(() -> list.getChildCount() == 1, 30);

        list.getChildAt(0).performClick();
        Intent playIntent = shadowOf(myVideos).getNextStartedActivityForResult().intent;
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, playIntent).setup().get();
        player.findViewById(R.id.play_share_container).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(saved)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent facebookShare = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(VideoFBShareActivity.class.getName(), facebookShare.getComponent().getClassName());
        // Instagram picked: the chooser tells ShareChooserReceiver, which puts the hashtags on the clipboard.
        // (Android 15's createChooser keeps the result sender under this name)
        IntentSender chosen = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        chosen.sendIntent(player, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = player.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("#Callelia "));

        player.findViewById(R.id.play_delete_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(saved).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    /** A 4 s clip, also known to the phone's media player. */
    private String clip(String name) throws Exception {
        return clip(temp.getRoot(), name);
    }

    private static String clip(File folder, String name) throws Exception {
        return clip(folder, name, null);
    }

    private static String clip(File folder, String name, String creationTime) throws Exception {
        String clip = TestClips.clip(folder, name, 4, "160x90", creationTime);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(4000, 0));
        return clip;
    }

    /** Side menu "Edit video" and the clip picked from the gallery: the editor it opens. */
    private static VideoPreviewCEActivity2 openEditor(String clip) {
        ScanningActivity scanning = startScanning();
        scanning.findViewById(R.id.side_editVideoLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanning).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scanning).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(clip))));
        Intent preview = shadowOf(scanning).getNextStartedActivity();
        assertEquals(clip, preview.getStringExtra("selected_video_path"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(VideoPreviewCEActivity2.class, preview).setup().visible().get();
    }

    /** The clip's start time as the editor holds it, which it matches Strava activities by. */
    private static long heldDate(VideoPreviewCEActivity2 editor) throws Exception {
        Field item = VideoPreviewCEActivity2.class.getDeclaredField("mVideoItem");
        item.setAccessible(true);
        return ((VideoItem) item.get(editor)).getDatetime();
    }

    private static ScanningActivity startScanning() {
        TestNetwork.notOnACamerasWifi();
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return scanning;
    }

    /** A finger on the bar at x, moved to toX and lifted. */
    private static void drag(View view, float x, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
