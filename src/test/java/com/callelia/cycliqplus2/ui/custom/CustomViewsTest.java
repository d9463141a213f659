/*
 * Exercises the app's custom widgets one at a time under Robolectric, each test using a freshly
 * set up plain Activity as context and, through layOut, as the host of the widget's content. The
 * tests drive each widget through its public setters, synthetic touch events or the Robolectric
 * media shadows, which must be given durations and frames before the view reads them. The
 * measuredWidth helper uses AT_MOST specs so widths follow content. layOut forces a fixed 480 by
 * 200 box so touch x values map onto a known width. The main looper is idled after each step whose
 * work the view posts to it.
 */
package com.callelia.cycliqplus2.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlavik.widget.FNTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * Rebuilt before every test by setUp; setup() runs the full create, start and resume lifecycle
     * so views can be attached to it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---- FNTabLayout

    @Test
    public void tabBarTakesANewTabCount() {
        FNTabLayout tabs = new FNTabLayout(activity);
        // The second call must replace the first rather than add to it: the layout itself is
        // expected to hold 2 children, while its background layout holds 3, matching the latest
        // count of 3.
        tabs.setTabCount(2);
        tabs.setTabCount(3);
        assertEquals(2, tabs.getChildCount());
        assertEquals(3, tabs.getBackgroundLayout().getChildCount());
    }

    // ---- CirclePageIndicator

    @Test
    public void indicatorRereadsThePagesOfTheSamePagerAndLeavesOtherListenersInPlace() {
        ViewPager pager = new ViewPager(activity);
        List<Integer> selectedInActivity = new ArrayList<>();
        // Plays the part of a listener the hosting screen registers on its own; the last assertion
        // checks it still fires exactly once after the indicator rebinds to the same pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedInActivity.add(position);
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        pager.setAdapter(pages(2));
        indicator.setViewPager(pager);
        // Measured with AT_MOST 1000, so the width grows with the number of pages drawn.
        int twoPagesWidth = measuredWidth(indicator);

        // Laying the view out first clears its pending layout request, so a later requestLayout
        // shows up in isLayoutRequested.
        indicator.layout(0, 0, twoPagesWidth, 20);

        pager.setAdapter(pages(3));
        // Binding the same pager again after its adapter changed must make the indicator reread
        // the page count: it has to request layout and measure wider for 3 pages than for 2.
        indicator.setViewPager(pager);
        assertTrue(indicator.isLayoutRequested());
        assertTrue(measuredWidth(indicator) > twoPagesWidth);

        pager.setCurrentItem(2);
        // Exactly one selection, page 2, is recorded, so the screen's listener was neither removed
        // nor duplicated by the rebind.
        assertEquals(List.of(2), selectedInActivity);
    }

    /**
     * Only getCount matters to the indicator; isViewFromObject is implemented because PagerAdapter
     * declares it abstract, and no pages are ever instantiated.
     */
    private static PagerAdapter pages(int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    private static int measuredWidth(View view) {
        // AT_MOST 1000 on both axes lets the view pick any size up to 1000 px, so the returned
        // width reflects its content rather than a forced size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    // ---- SpinnerFitSelected

    @Test
    public void spinnerIsAsWideAsTheSelectedItem() {
        // A null attribute set builds the spinner as if created from code, with no XML attributes.
        SpinnerFitSelected spinner = new SpinnerFitSelected(activity, null);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[]{"All", "All videos of the last ride"}));
        spinner.setSelection(0);
        // Width with the short label selected; selecting the long label must make the spinner
        // wider, so it sizes to the selection rather than to the widest item.
        int shortWidth = measuredWidth(spinner);
        spinner.setSelection(1);
        assertTrue(measuredWidth(spinner) > shortWidth);
    }

    // ---- VideoSeekBar

    @Test
    public void seekBarReportsWholeSecondsClampedToTheRange() {
        VideoSeekBar bar = layOut(new VideoSeekBar(activity));
        // Before the duration is known the range is empty; that must not throw.
        bar.setRangeValues(0, 0);
        // Selecting a value while the span is 0 to 0 checks that no step divides by the empty
        // range.
        bar.setSelectedMaxValue(0);
        bar.setRangeValues(0, 100);
        bar.setSelectedMinValue(10);
        // 150 lies past the range maximum of 100, so the report after release must show it clamped
        // to 100 while the minimum stays at 10.
        bar.setSelectedMaxValue(150);
        List<int[]> reported = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((seekBar, min, max) -> reported.add(new int[]{min, max}));

        // Touch the max thumb at the right end and let go.
        float right = bar.getWidth() - 1;
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, right));
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, right));
        // One down and up pair at the same x yields a single report, made on release.
        assertEquals(1, reported.size());
        assertEquals(10, reported.get(0)[0]);
        assertEquals(100, reported.get(0)[1]);
    }

    @Test
    public void seekBarNotifiesWhileDraggingOnlyWhenAskedTo() {
        VideoSeekBar bar = layOut(new VideoSeekBar(activity));
        bar.setRangeValues(0, 100);
        AtomicInteger calls = new AtomicInteger();
        bar.setOnRangeSeekBarChangeListener((seekBar, min, max) -> calls.incrementAndGet());
        float right = bar.getWidth() - 1;

        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, right));
        // Dragging the thumb to mid-width without notify-while-dragging must stay silent until the
        // finger lifts.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, right / 2));
        assertEquals(0, calls.get());
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, right / 2));
        assertEquals(1, calls.get());

        // Once enabled, the move from half to a quarter of the width raises the count to 2 before
        // any up event arrives.
        bar.setNotifyWhileDragging(true);
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, right / 2));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, right / 4));
        assertEquals(2, calls.get());
    }

    @Test
    public void seekBarStartCanBeDraggedBackWhenBothThumbsSitAtTheRightEnd() {
        VideoSeekBar bar = layOut(new VideoSeekBar(activity));
        bar.setRangeValues(0, 100);
        bar.setSelectedMaxValue(100);
        // Both selected values at 100 put the two thumbs on top of each other at the right end.
        bar.setSelectedMinValue(100);
        List<int[]> reported = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((seekBar, min, max) -> reported.add(new int[]{min, max}));
        float right = bar.getWidth() - 1;

        // A down on the shared position followed by an up at half width must move the start thumb,
        // not the end one: the single report has a minimum below 100, printed as the failure
        // message, and the maximum still at 100.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, right));
        bar.onTouchEvent(event(MotionEvent.ACTION_UP, right / 2));
        assertEquals(1, reported.size());
        assertTrue(String.valueOf(reported.get(0)[0]), reported.get(0)[0] < 100);
        assertEquals(100, reported.get(0)[1]);
    }

    @Test
    public void seekBarTilesItsWidthWithFramesAndReportsOnce() throws InterruptedException {
        String path = "/videos/ride.mp4";
        // Duration is given in milliseconds, so the clip lasts 10 s; the ten frames sit one second
        // apart because frame times are in microseconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (int i = 0; i < 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, i * 1000000L, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        }
        VideoSeekBar bar = new VideoSeekBar(activity);
        AtomicInteger calls = new AtomicInteger();
        List<Integer> counts = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        bar.setCreateVideoFramesListener(count -> {
            calls.incrementAndGet();
            counts.add(count);
            done.countDown();
        });
        // initVideoURL takes pixels, so 480 dp is converted with the display density; with this
        // width and a 10 s clip the test expects a frame count of 10.
        float density = activity.getResources().getDisplayMetrics().density;
        bar.initVideoURL(path, Math.round(480 * density));
        // The frames listener can be called off the main thread, so the latch waits up to 5 s for
        // the first call.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Idling the main looper afterwards runs anything still posted there, so a second report
        // would be counted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
        assertEquals(List.of(10), counts);
    }

    /**
     * Hosts the view as the activity's content at 480 by 200 and idles so it attaches, then
     * measures and lays it out exactly so getWidth is 480 without waiting for a real layout pass.
     */
    private <T extends View> T layOut(T view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 200));
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
        return view;
    }

    /**
     * A single-pointer event at y 100, the vertical middle of the 200 px bar, with down time and
     * event time both set to now and no meta state.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 100, 0);
    }

    // ---- VideoPlayerView

    @Test
    public void playerStartsAtTheTimeSetBeforePlaying() {
        String path = "/videos/start.mp4";
        // The shadow player learns a 60000 ms duration with no preparation delay; without this
        // entry the path would be unknown to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayerView view = new VideoPlayerView(activity);
        view.setVideoPath(path, false);
        // The start time is set before playback; after the posted prepare and start run,
        // getCurrentTime must return the same 30, so the value survives preparation.
        view.setCurrentTime(30);
        view.playVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(30, view.getCurrentTime());
    }

    // ---- CycVideoView

    @Test
    public void videoViewReportsEachStageOnce() {
        String path = "/videos/clip.mp4";
        // 10000 ms is the duration that shows up as the single recorded time event.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        CycVideoView view = new CycVideoView(activity);
        List<String> events = new ArrayList<>();
        CycVideoView.OnCycVideoViewListener listener = new CycVideoView.OnCycVideoViewListener() {
            @Override
            public void onOpening() {
                events.add("opening");
            }

            @Override
            public void onStop() {
                events.add("stop");
                // The thumb view stops the player again from here.
                view.stop();
            }

            @Override
            public void onTimeChange(long position, long time) {
                // onTimeChange can repeat a value, so only the first report of each time is
                // recorded, keeping the expected list fixed.
                if (!events.contains("time " + time)) {
                    events.add("time " + time);
                }
            }

            @Override
            public void onPlaying() {
                events.add("playing");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }
        };
        view.initPlayMedia(listener, path);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), view.isPlaying());
        // Pause, then two stops; the list holds one "stop", so neither the second call nor the
        // stop made from inside onStop reports again.
        view.pause();
        view.stop();
        view.stop();
        assertEquals(List.of("opening", "playing", "time 10000", "pause", "stop"), events);

        events.clear();
        // A path with no media info registered makes the shadow player fail; only the last event
        // is checked, since others may come before the error.
        view.initPlayMedia(listener, "/videos/missing.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", events.get(events.size() - 1));
    }
}
