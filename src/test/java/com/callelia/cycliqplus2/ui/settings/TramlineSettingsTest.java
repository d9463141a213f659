/*
 * Drives the tramline settings screen under Robolectric and checks what it writes through
 * OverlaySharedPrefUtility and shows in its labels. One test changes the unit, width, height and
 * text box and reads each value back at once. One stores imperial values before the screen opens
 * and checks the controls are restored from them. The last checks that the text box starts from
 * its stored state. After each spinner change the test idles the main looper, so the selection
 * callback runs before the next step.
 */
package com.callelia.cycliqplus2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.preferences.OverlaySharedPrefUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the tramline overlay's unit, width, handlebar width, centre, height and distance text. */
@RunWith(RobolectricTestRunner.class)
public class TramlineSettingsTest {

    /**
     * Built on the same test Application as the screen, so it reads and writes the preferences the
     * activity uses.
     */
    private final OverlaySharedPrefUtility prefs = new OverlaySharedPrefUtility(RuntimeEnvironment.getApplication());

    /** Imperial chosen, the 4 ft width, the height one D-pad step (9 tenths) up and the distance text on: each is stored at once. */
    @Test
    public void eachControlStoresItsValueInTheChosenUnit() {
        SettingTramlineActivity screen = Robolectric.buildActivity(SettingTramlineActivity.class).setup().visible().get();

        ((Spinner) screen.findViewById(R.id.spnMeasure)).setSelection(1);
        // Imperial must take effect before the width is chosen, so that the width lands under the
        // imperial key.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spnWidth)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar height = screen.findViewById(R.id.seekBarHeight);
        height.requestFocus();
        // A key press on the focused bar moves it one step, the way a user would move it.
        height.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((CheckBox) screen.findViewById(R.id.chkText)).performClick();

        assertEquals("imperial", prefs.getTramlineMeasurement());
        assertEquals(4.0f, prefs.getTramlineWidthImperial(), 0f);
        assertEquals(1.3f, prefs.getTramlineHandlebarWidthImperialValue(), 0f);
        assertEquals(4.2f, prefs.getTramlineHeightImperialValue(), 0.001f);
        // Labels show decimal feet as feet and rounded inches: 4.2 ft is 50.4 in, so 4' 2"; 1.3 ft
        // is 15.6 in, so 1' 4".
        assertEquals("4' 2\"", ((TextView) screen.findViewById(R.id.height)).getText().toString());
        assertEquals("1' 4\"", ((TextView) screen.findViewById(R.id.handlebarWith)).getText().toString());
        assertTrue(prefs.getTramlineAddText());
    }

    /** Coming back to the screen restores the stored unit without resetting the values stored under it. */
    @Test
    public void reopeningKeepsTheStoredValues() {
        prefs.setTramlineMeasurement("imperial");
        prefs.setTramlineWidthImperial(5.0f);
        prefs.setTramlineCenterImperialValue(-0.5f);

        SettingTramlineActivity screen = Robolectric.buildActivity(SettingTramlineActivity.class).setup().visible().get();
        // Lets the spinners' posted selection callbacks run, which is when a reset could overwrite
        // the stored values.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((Spinner) screen.findViewById(R.id.spnMeasure)).getSelectedItemPosition());
        // Position 2 of the width list is 5 ft, one past the 4 ft chosen at position 1 in the
        // first test.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spnWidth)).getSelectedItemPosition());
        assertEquals(-0.5f, prefs.getTramlineCenterImperialValue(), 0f);
        assertEquals(2, ((SeekBar) screen.findViewById(R.id.seekBarCenter)).getProgress());
        // -0.5 ft is 6 inches, shown with a leading minus.
        assertEquals("-0' 6\"", ((TextView) screen.findViewById(R.id.center)).getText().toString());
    }

    /** With the distance text stored as on, one tap on its box turns it off. */
    @Test
    public void storedDistanceTextIsTurnedOffByOneTap() {
        prefs.setTramlineAddText(true);
        SettingTramlineActivity screen = Robolectric.buildActivity(SettingTramlineActivity.class).setup().visible().get();
        ((CheckBox) screen.findViewById(R.id.chkText)).performClick();
        // The box was restored as checked, so a single click clears it and the preference is
        // written at once.
        assertFalse(prefs.getTramlineAddText());
    }
}
