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
import com.callelia.cycliqplus2.data.local.DataHelper;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.fly12wifi.CameraCtrl;
import com.callelia.cycliqplus2.data.model.VideoItem;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;
import com.callelia.cycliqplus2.data.preferences.SharedPrefUtility;
import com.callelia.cycliqplus2.ui.application.MainApplication;
import com.callelia.cycliqplus2.ui.custom.VideoSeekBar;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;
import com.callelia.cycliqplus2.utils.StringUtils;
import com.callelia.stubs.StravaApi;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/** The video jobs: a Fly12's videos over Wi-Fi, editing and saving a phone video, watching and sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileMediaMetadataRetriever.class)
public class VideoJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Strava's API: the stand-in, on the address the app is given, with the rides of this folder. */
    private final StravaApi strava = new StravaApi();
    private File rides;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.addExternalDir("sdcard");
        // "All files access", as Android 11+ asks for it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        forgetPreferences();
        rides = temp.newFolder("strava");
        Files.writeString(rides.toPath().resolve("athlete.json"), "{\"username\": \"jo_rides\", \"firstname\": \"Jo\", \"lastname\": \"Bloggs\"}");
        strava.start(URI.create(System.getProperty("strava.url")).getPort(), rides);
    }

    /** The app's one progress dialog is static: closed here while its screen still lives, not by the next test. */
    @After
    public void closeProgressDialog() {
        DialogUtils.dismissProgressDialog();
    }

    @After
    public void stopStrava() {
        strava.stop();
        forgetPreferences();
    }

    /** The app's preference singletons hold the Application they were made with: each test's own is made afresh, as in a new process. */
    private static void forgetPreferences() {
        ReflectionHelpers.setStaticField(SharedPrefUtility.class, "instance", null);
        ReflectionHelpers.setStaticField(OverlaySharedPrefUtility.class, "instance", null);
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

    /**
     * J17 in developer mode, the Strava overlay: a clip filmed during a ride on the linked account
     * gets that ride's data, and its speed dial is drawn into the saved clip.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClipFilmedDuringARideGetsItsSpeedDrawnIn() throws Exception {
        String clip = clip(temp.getRoot(), "ride.mp4", "2024-05-01T10:20:30Z");
        VideoPreviewCEActivity2 editor = stravaOverlay(clip);
        await(((ToggleButton) editor.findViewById(R.id.preview_strava_toggle))::isChecked, 30);
        editor.findViewById(R.id.preview_next).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null, 60);
        VideoItem item = (VideoItem) MainApplication.getInstance().getSharedPool().get("video_item");
        assertTrue(item.getAvatarItem().getVelocitySmooth().startsWith("8.0||9.0||10.0||"));
        assertEquals(Collections.singletonList("Speed"), item.getAvatarItem().getMetricsList());

        VideoSaveActivity saveScreen = Robolectric.buildActivity(VideoSaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        await(() -> !ShadowDialog.getLatestDialog().isShowing(), 60); // the overlay's frames made into a video
        ((EditText) saveScreen.findViewById(R.id.save_editName)).setText("ride with speed");
        saveScreen.findViewById(R.id.save_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(saveScreen).peekNextStartedActivity() != null, 60);
        String saved = ((FileInfoModel) shadowOf(saveScreen).getNextStartedActivity().getSerializableExtra("file_model")).mFilePath;

        // The dial sits in the bottom-left corner; the top-right corner stays the clip's own.
        BufferedImage before = frame(clip);
        BufferedImage after = frame(saved);
        assertTrue(changedPixels(before, after, 0, 45) > 500);
        assertTrue(changedPixels(before, after, 80, 0) < 50);
    }

    /** J17 in developer mode, the Strava overlay for a clip filmed outside every ride: there is no data to draw. */
    @Test
    public void aClipFilmedOutsideEveryRideHasNoStravaData() throws Exception {
        VideoPreviewCEActivity2 editor = stravaOverlay(clip(temp.getRoot(), "walk.mp4", "2024-05-01T12:00:00Z"));
        await(() -> editor.getString(R.string.no_strava_data).equals(ShadowToast.getTextOfLatestToast()), 30);
        assertFalse(((ToggleButton) editor.findViewById(R.id.preview_strava_toggle)).isChecked());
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
        // The list of all saved videos finds it where it was saved.
        assertEquals(saved.mFilePath, DataHelper.getInstance().getVideoList(-1).get(0).getUrl());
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
        // Opened without a video, the player closes at once.
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class).setup().get().isFinishing());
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

    /**
     * Developer mode, online, speed chosen and a Strava account linked to the stand-in, which holds
     * a ride on 1 May 2024 from 10:20 to 10:30 local time (a speed each second, no route): the clip
     * opened in the editor, its camera picked and the Strava toggle tapped.
     */
    private VideoPreviewCEActivity2 stravaOverlay(String clip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SharedPrefUtility(app).setIsDevelopersModeOn(true);
        TestNetwork.online();
        OverlaySharedPrefUtility overlayPrefs = new OverlaySharedPrefUtility(app);
        overlayPrefs.setStravaMetric("Speed", true);
        List<Integer> seconds = IntStream.rangeClosed(0, 600).boxed().collect(Collectors.toList());
        Files.writeString(rides.toPath().resolve("morning-ride.json"), "{\"id\": 7, \"start_date\": \"2024-05-01T00:20:00Z\", "
                + "\"start_date_local\": \"2024-05-01T10:20:00Z\", \"elapsed_time\": 600, \"start_latlng\": [-33.87, 151.21], "
                + "\"end_latlng\": [-33.80, 151.28], \"streams\": [{\"type\": \"time\", \"data\": " + seconds + "}, "
                + "{\"type\": \"velocity_smooth\", \"data\": " + seconds.stream().map(second -> 8 + second % 30).collect(Collectors.toList()) + "}]}");
        StravaAPIUtils.getToken("4f2a", overlayPrefs::setStravaToken); // as StravaOauthActivity does with the sign-in's code
        await(() -> StringUtils.isNotBlank(overlayPrefs.getStravaToken()), 30);

        VideoPreviewCEActivity2 editor = openEditor(clip);
        View picker = editor.findViewById(R.id.preview_blur_select_device);
        await(() -> picker.getVisibility() == View.VISIBLE, 60);
        RecyclerView cameras = editor.findViewById(R.id.preview_recyclerView);
        cameras.getChildAt(0).performClick();
        editor.findViewById(R.id.preview_strava_toggle).performClick();
        return editor;
    }

    /** The frame at 2 s, as ffmpeg decodes it. */
    private BufferedImage frame(String clip) throws Exception {
        File png = new File(temp.getRoot(), System.nanoTime() + ".png");
        TestClips.ffmpeg("-ss 2 -i " + clip + " -frames:v 1 " + png);
        return ImageIO.read(png);
    }

    /** Pixels of the 80x45 quarter from (x, y) that differ clearly between the two frames. */
    private static int changedPixels(BufferedImage before, BufferedImage after, int x, int y) {
        int changed = 0;
        for (int i = x; i < x + 80; i++) {
            for (int j = y; j < y + 45; j++) {
                int a = before.getRGB(i, j);
                int b = after.getRGB(i, j);
                if (Math.abs((a & 0xff) - (b & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff)) + Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff)) > 60) {
                    changed++;
                }
            }
        }
        return changed;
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
