/*
 * Runs the highlight reel flow across its screens. Real clips are made by TestClips in a temporary
 * folder, metadata is read from files through a shadow retriever, and the media player shadow is
 * given durations by hand. pick grants all-files access, opens the gallery request from the picker
 * screen and answers it with a two-item ClipData. Each later screen is built from the intent the
 * previous one started. Background work is awaited by polling a condition with a time limit.
 */
package com.callelia.cycliqplus2.ui.highlight;

import static com.callelia.cycliqplus2.TestClips.await;
import static com.callelia.cycliqplus2.TestClips.duration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.ShadowFileMediaMetadataRetriever;
import com.callelia.cycliqplus2.TestClips;
import com.callelia.cycliqplus2.utils.DialogUtils;
import com.callelia.cycliqplus2.utils.FileUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** J20: a highlight reel made from the videos picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileMediaMetadataRetriever.class)
public class HighlightJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The app's one progress dialog is static: closed here while its screen still lives, not by the next test. */
    @After
    public void closeProgressDialog() {
        DialogUtils.dismissProgressDialog();
    }

    /** Two 16 s 720p rides picked, the 30 s length chosen, the reel made and handed to the save screen. */
    @Test
    public void aReelIsCutFromTwoPickedVideosAndHandedToTheSaveScreen() throws Exception {
        Intent lengthIntent = pick(TestClips.clip(temp.getRoot(), "morning.mp4", 16, "1280x720"),
                TestClips.clip(temp.getRoot(), "evening.mp4", 16, "1280x720"));
        // Two 16 s clips give a total of 32 s in the intent for the length screen.
        assertEquals(32, lengthIntent.getIntExtra("video_duration", 0));

        MultipleLengthActivity lengths = Robolectric.buildActivity(MultipleLengthActivity.class, lengthIntent).setup().visible().get();
        RecyclerView lengthList = lengths.findViewById(R.id.length_recyclerView);
        // The first row in the length list is expected to start generation with 30 s selected.
        lengthList.getChildAt(0).findViewById(R.id.item_length_text).performClick();
        Intent generateIntent = shadowOf(lengths).getNextStartedActivity();
        assertEquals(30, generateIntent.getIntExtra("selected_duration", 0));

        MultipleGenerateActivity generator = Robolectric.buildActivity(MultipleGenerateActivity.class, generateIntent).setup().get();
        // The output path stays empty until the reel exists, so polling that field shows when
        // generation has finished.
        await(() -> !generatedReel(generator).isEmpty(), 120);
        // The player shadow knows only registered sources, so the finished reel is given a 30000
        // ms duration before the screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(generatedReel(generator)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        generator.findViewById(R.id.highlight_save).performClick();
        // The save screen is started for a result, so it is read from the for-result queue.
        Intent save = shadowOf(generator).getNextStartedActivityForResult().intent;
        assertEquals(HighlightSaveActivity.class.getName(), save.getComponent().getClassName());
        // The pieces sit at random places, and one near a clip's end runs short: the reel is at most the length chosen.
        double reel = duration(save.getStringExtra("video_path"));
        assertTrue(String.valueOf(reel), reel > 15 && reel < 30.5);
    }

    /** An evening ride picked before a morning one reaches the length screen morning first. */
    @Test
    public void pickedVideosArePutInTheOrderTheyWereFilmed() throws Exception {
        // Each clip is made with its own filming time; the evening clip is passed to pick first.
        String evening = TestClips.clip(temp.getRoot(), "evening.mp4", 16, "1280x720", "2024-05-20T17:45:00Z");
        String morning = TestClips.clip(temp.getRoot(), "morning.mp4", 16, "1280x720", "2024-05-20T07:45:00Z");
        String clips = pick(evening, morning).getStringExtra("multiple_videos_selected");
        // The morning path must appear earlier in the joined extra; the failure message prints the
        // whole string.
        assertTrue(clips, clips.indexOf(morning) < clips.indexOf(evening));
    }

    /** A reel titled "Ride 1/2" is saved, under a file name without the slash. */
    @Test
    public void aReelTitledWithASlashIsSaved() throws Exception {
        String reel = TestClips.clip(temp.getRoot(), "reel.mp4", 10, "1280x720");
        // Builds the save screen's intent by hand, skipping the earlier screens; output_filenames
        // is a JSON array holding the one piece.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightSaveActivity.class)
                .putExtra("video_path", reel)
                .putExtra("video_highlight_duration", 10)
                .putExtra("output_filenames", new Gson().toJson(new String[]{reel}));
        HighlightSaveActivity save = Robolectric.buildActivity(HighlightSaveActivity.class, intent).setup().visible().get();
        // The save button is enabled only once the screen has finished preparing the clip.
        await(() -> save.findViewById(R.id.saveButton).isEnabled(), 120);
        ((EditText) save.findViewById(R.id.titleEditText)).setText("Ride 1/2");
        save.findViewById(R.id.saveButton).performClick();
        // Saving ends either by starting another screen or by finishing this one, so either
        // condition stops the wait.
        await(() -> shadowOf(save).peekNextStartedActivity() != null || save.isFinishing(), 300);
        // The slash and the space both become underscores: "Ride 1/2" is saved as Ride_1_2.mp4 in
        // the phone folder.
        assertTrue(new File(FileUtils.FOLDER_PHONE_PATH + "Ride_1_2.mp4").exists());
    }

    /** Picks the clips in the gallery the highlight screen opens; the intent it starts the length screen with. */
    private static Intent pick(String first, String second) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All-files access is allowed through AppOps, so the picker goes straight to the gallery.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        MultipleHighlightActivity picker = Robolectric.buildActivity(MultipleHighlightActivity.class).setup().get();
        picker.findViewById(R.id.highlight_create).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Clears the queued started activities, so the later peek sees only the screen started
        // after the result.
        shadowOf(app).clearNextStartedActivities();
        ClipData picked = ClipData.newRawUri("videos", Uri.fromFile(new File(first)));
        // Items are added in the order given, first then second, which is the pick order the sort
        // test reverses.
        picked.addItem(new ClipData.Item(Uri.fromFile(new File(second))));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the result as the gallery would, with RESULT_OK and the clips in ClipData.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        await(() -> shadowOf(picker).peekNextStartedActivity() != null, 60);
        return shadowOf(picker).getNextStartedActivity();
    }

    /** The reel the screen plays once made ("" before). */
    private static String generatedReel(MultipleGenerateActivity generator) {
        try {
            // Reads the private field by name; renaming it turns every call into an
            // AssertionError.
            java.lang.reflect.Field field = MultipleGenerateActivity.class.getDeclaredField("mVideoTempOutputPath");
            field.setAccessible(true);
            return (String) field.get(generator);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
