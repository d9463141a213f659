/*
 * Stand-in for libaums (com.github.mjdev.libaums.UsbMassStorageDevice): a USB disk cannot be read
 * on this machine, so a local folder stands for the disk's single FAT partition. The folder is
 * named by the system property "libaums.root"; the disk is reported while a USB device is
 * attached (UsbManager.getDeviceList() not empty) and that folder exists.
 */
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {

    public static final String ROOT_PROPERTY = "libaums.root";

    private final File root;
    private List<Partition> partitions = new ArrayList<>();

    private UsbMassStorageDevice(File root) {
        this.root = root;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        String path = System.getProperty(ROOT_PROPERTY);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (path == null || !new File(path).isDirectory()
                || usbManager == null || usbManager.getDeviceList().isEmpty()) {
            return new UsbMassStorageDevice[0];
        }
        return new UsbMassStorageDevice[]{new UsbMassStorageDevice(new File(path))};
    }

    /** Reads the partition table; afterwards getPartitions holds the one partition. */
    public void init() throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("USB disk not readable: " + root);
        }
        FileSystem fileSystem = new FileSystem(new UsbFile(root));
        partitions = Collections.singletonList(new Partition(fileSystem));
    }

    public List<Partition> getPartitions() {
        return partitions;
    }

    /** Closes the device; its partitions are gone until the next init. */
    public void close() {
        partitions = new ArrayList<>();
    }
}
