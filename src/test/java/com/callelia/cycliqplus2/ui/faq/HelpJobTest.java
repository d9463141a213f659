/*
 * Walks the side-menu help flows from screen to screen. Robolectric records started intents
 * instead of launching activities, so each next activity is built from the intent the previous one
 * started. rowNamed finds a device row by its label among the recycler view's attached children.
 * shownPage picks the tutorial page that is currently shown as the one resumed fragment. The last
 * test switches the side menu between connected and disconnected states through updateViews and
 * checks which screen or web page each menu item opens.
 */
package com.callelia.cycliqplus2.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestNetwork;
import com.callelia.cycliqplus2.ui.custom.SideMenuView;
import com.callelia.cycliqplus2.ui.scanning.ScanningActivity;
import com.callelia.cycliqplus2.ui.tutorial.TutorialActivity;
import com.callelia.cycliqsdk.utilities.BluetoothDeviceType;
import com.zenlavik.util.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: help from the side menu (FAQ, support and about pages) and the pairing tutorial. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    /** Not on a camera's Wi-Fi: the phone's gateway is this machine (a fresh WifiUtil for this test's application). */
    @Before
    public void notOnACamerasWifi() {
        TestNetwork.notOnACamerasWifi();
    }

    @Test
    public void readTheFly6CeFaqAndFollowItsPairingTutorial() {
        // create() alone is enough for the side menu to take clicks; the started activity is read
        // back from the shadow rather than launched.
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).create().get();
        scanning.findViewById(R.id.side_faqLayout).performClick();
        Intent faq = shadowOf(scanning).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());

        FaqActivity devices = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        // Idling lets the recycler view bind and lay out its rows, which rowNamed needs because it
        // searches only attached children.
        shadowOf(Looper.getMainLooper()).idle();
        rowNamed(devices.findViewById(R.id.faq_recyclerView), "Fly6 CE").performClick();
        Intent details = shadowOf(devices).getNextStartedActivity();
        // The row's click puts its id in the deviceId extra; the default of 0 would show the extra
        // was never set.
        assertEquals(4, details.getIntExtra("deviceId", 0));

        FaqDetailsActivity answers = Robolectric.buildActivity(FaqDetailsActivity.class, details).setup().get();
        assertEquals("Fly6 CE", ((TextView) answers.findViewById(R.id.faq_device_name)).getText().toString());
        ListView list = answers.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        String[] questions = answers.getResources().getStringArray(R.array.fly6ce_questions);
        // The answers list has one row per entry of the question array, and row 8 is built
        // directly through the adapter with no view to reuse.
        assertEquals(questions.length, adapter.getCount());
        View pairing = adapter.getView(8, null, list);
        assertEquals(questions[8], ((TextView) pairing.findViewById(R.id.expandable_toggle_button)).getText().toString());
        // The tutorial button inside that row must open the tutorial screen.
        pairing.findViewById(R.id.faq_tutorial).performClick();
        Intent tutorial = shadowOf(answers).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity steps = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // Two idles are needed: one so the device rows exist, one after the click so the overlay's
        // pages are created and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        rowNamed(steps.findViewById(R.id.tutorial_recyclerView), "Fly6 CE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = steps.findViewById(R.id.tutorial_blur_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(steps.getString(R.string.power_on_title), shownTitle(steps));
        // Two Next taps move from the first page to the third. There the button reads Close, and
        // one more tap hides the overlay again.
        steps.button.performClick();
        steps.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(steps.getString(R.string.master_reset_title), shownTitle(steps));
        assertEquals(steps.getString(R.string.close), steps.button.getText().toString());
        steps.button.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** A second model chosen after the first is closed shows its own pages, not the first one's. */
    @Test
    public void eachModelsTutorialShowsItsOwnPages() {
        TutorialActivity steps = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String model : new String[]{"Fly12 CE", "Fly6 GEN3"}) {
            // The second model is chosen only after the first model's overlay was closed by the
            // third tap.
            rowNamed(steps.findViewById(R.id.tutorial_recyclerView), model).performClick();
            for (int page = 0; page < 3; page++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Every shown page must carry the current model's name; a page kept from the
                // previous model would fail here.
                assertEquals(model, ((TextView) shownPage(steps).findViewById(R.id.tutorial_list_item_device)).getText().toString());
                steps.button.performClick(); // Next, Next, Close
            }
        }
    }

    /** With a camera connected, FAQ, support and registration are for that camera; without, the general pages. */
    @Test
    public void theSideMenuLeadsToTheConnectedCamerasPages() {
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).create().get();
        SideMenuView menu = scanning.findViewById(R.id.side_menu);
        scanning.findViewById(R.id.side_contactSupportLayout).performClick();
        // Before updateViews the menu shows no camera, and the support item opens the general
        // support page.
        assertEquals("https://callelia.com/support/", shadowOf(scanning).getNextStartedActivity().getDataString());

        // Marks a camera as connected with its type, name and serial; the FAQ item then skips the
        // device list and opens the details screen directly.
        menu.updateViews(true, BluetoothDeviceType.Fly6GEN3, "My Fly6", "CE6039999");
        scanning.findViewById(R.id.side_faqLayout).performClick();
        Intent faq = shadowOf(scanning).getNextStartedActivity();
        assertEquals(FaqDetailsActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(6, faq.getIntExtra("deviceId", 0));
        scanning.findViewById(R.id.side_contactSupportLayout).performClick();
        // The support page for a connected camera ends in the serial's first five characters in
        // lower case, ce603 for CE6039999.
        assertEquals("https://callelia.com/support/ce603", shadowOf(scanning).getNextStartedActivity().getDataString());
        scanning.findViewById(R.id.side_deviceRegistrationLayout).performClick();
        // The registration page carries the model name and the full serial as query parameters.
        assertEquals("https://vendor.example/register/?source=Android-Barcode&productModel=Fly6GEN3&serialNumber=CE6039999",
                shadowOf(scanning).getNextStartedActivity().getDataString());
        scanning.findViewById(R.id.side_aboutCalleliaLayout).performClick();
        assertEquals("https://callelia.com/our-mission/", shadowOf(scanning).getNextStartedActivity().getDataString());

        // Disconnected with an empty serial, the FAQ item falls back to the device list screen.
        menu.updateViews(false, null, null, "");
        scanning.findViewById(R.id.side_faqLayout).performClick();
        assertEquals(FaqActivity.class.getName(), shadowOf(scanning).getNextStartedActivity().getComponent().getClassName());
    }

    private static String shownTitle(TutorialActivity steps) {
        return ((TextView) shownPage(steps).findViewById(R.id.tutorial_list_item_title)).getText().toString();
    }

    /** The pager resumes only the page it shows. */
    private static View shownPage(TutorialActivity steps) {
        // Returns the first resumed fragment's view and fails the test if none is resumed.
        for (Fragment page : steps.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) return page.getView();
        }
        throw new AssertionError("no page shown");
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the String with the TextView's CharSequence without
            // converting it.
            if (name.contentEquals(((TextView) row.findViewById(R.id.adapter_tutorial_device_text)).getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }
}
