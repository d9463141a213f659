/*
 * Drives the USB footage screen against a folder on local disk, which the mass-storage library
 * reads through a system property. A shadow USB device is registered without permission, and the
 * library's HTTP server service is built and bound directly. The tests answer the permission
 * request by sending its broadcast, idle the main looper, then read the listing and the intent
 * started by a click. After each test the activity is taken down, the server stopped and the
 * property cleared, so later tests find no disk.
 */
package com.callelia.cycliqplus2.ui.footage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.TestClips;
import com.callelia.cycliqplus2.data.model.FileInfoModel;
import com.callelia.cycliqplus2.ui.video.VideoPlayActivity;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * J24 (dormant: nothing opens this screen): a camera's card attached over USB-OTG is listed and a
 * clip on it is played through the phone's loopback HTTP server. The disk is the libaums
 * stand-in's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FootageJobTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The Robolectric application, through which the broadcasts, the USB manager shadow and the
     * service binding all go.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MyFootageActivity> controller;
    private UsbFileHttpServerService server;

    @After
    public void closeScreen() {
        // Each step runs only when its test got that far; the property is always cleared so the
        // next test starts without a disk.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stopServer();
        System.clearProperty(UsbMassStorageDevice.ROOT_PROPERTY);
    }

    @Test
    public void playAClipFromTheAttachedCamerasCard() throws Exception {
        File disk = temp.newFolder("disk");
        new File(disk, "DCIM").mkdir();
        // A DCIM folder for the clip and a text file at the root; the listing is expected to show
        // only the clip.
        new File(disk, "notes.txt").createNewFile();
        CompletableFuture<Integer> made = new CompletableFuture<>();
        // FFmpeg encodes a 2 s, 320 by 240, 25 fps test pattern as H.264 into DCIM; the callback
        // completes the future with FFmpeg's return code.
        FFmpeg.executeAsync("-f lavfi -i testsrc=duration=2:size=320x240:rate=25 -c:v libx264 -pix_fmt yuv420p "
                + disk + "/DCIM/RIDE0001.MP4", (id, rc) -> made.complete(rc));
        // A return code of 0 means the clip was written before the disk is exposed.
        assertEquals(0, (int) TestClips.get(made, 60));
        System.setProperty(UsbMassStorageDevice.ROOT_PROPERTY, disk.getPath());
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        // The device name is set by reflection because the shadow instance is created without one.
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        // Registered without permission, so access depends on the broadcast that follows.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, false);
        server = Robolectric.buildService(UsbFileHttpServerService.class).create().get();
        // Binding to the server's component hands out this instance's binder, so the activity uses
        // the same server that closeScreen stops.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbFileHttpServerService.class), server.onBind(null));

        controller = Robolectric.buildActivity(MyFootageActivity.class).setup();
        MyFootageActivity activity = controller.get();
        // The user allows the app to use the disk; the system answers through the permission broadcast.
        app.sendBroadcast(new Intent("com.callelia.cycliqplus2.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One row: the text file at the root does not appear in the list.
        assertEquals(1, list.getChildCount());
        assertEquals("RIDE0001.MP4", ((TextView) list.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        FileInfoModel model = (FileInfoModel) play.getSerializableExtra("file_model");
        // The clip is played from the loopback server on port 8000, addressed by its file name.
        assertEquals("http://127.0.0.1:8000/RIDE0001.MP4", model.mFilePath);
        assertEquals("320/25 fps", model.mFps);
    }

    /** No disk attached tells the user to connect one; a refused permission offers to ask again. */
    @Test
    public void withoutADiskOrPermissionTheScreenSaysWhy() {
        controller = Robolectric.buildActivity(MyFootageActivity.class).setup();
        MyFootageActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.empty_label);
        // With no USB device attached, the screen shows the not-found message as soon as it is set
        // up.
        assertEquals(activity.getString(R.string.my_footage_usb_not_found_message), label.getText().toString());

        // A refusal without a device extra switches the label to the denied message and shows the
        // button that asks again.
        app.sendBroadcast(new Intent("com.callelia.cycliqplus2.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.my_footage_usb_denied), label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_button).getVisibility());
    }
}
