/* Stand-in for libaums (com.github.mjdev.libaums.fs.FileSystem): the file system of the folder-backed disk. */
package com.github.mjdev.libaums.fs;

public class FileSystem {

    private final UsbFile rootDirectory;

    public FileSystem(UsbFile rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public UsbFile getRootDirectory() {
        return rootDirectory;
    }
}
