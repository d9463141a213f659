/*
 * Stand-in for libaums (com.github.mjdev.libaums.fs.UsbFile): a file or directory on the USB
 * disk, here one in the local folder that stands for the disk.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

public class UsbFile {

    private final File file;

    public UsbFile(File file) {
        this.file = file;
    }

    public UsbFile[] listFiles() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException("Not a directory: " + file);
        }
        UsbFile[] result = new UsbFile[children.length];
        for (int i = 0; i < children.length; i++) {
            result[i] = new UsbFile(children[i]);
        }
        return result;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public String getName() {
        return file.getName();
    }

    /** Creation time in ms since the epoch; the last change where the file system keeps none. */
    public long createdAt() {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
        } catch (IOException e) {
            return file.lastModified();
        }
    }

    public long getLength() {
        return file.length();
    }

    /** Fills destination from offset on, as far as the file reaches. */
    public void read(long offset, ByteBuffer destination) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.getChannel().read(destination, offset);
        }
    }
}
