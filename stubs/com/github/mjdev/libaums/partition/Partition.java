/* Stand-in for libaums (com.github.mjdev.libaums.partition.Partition): the one partition of the folder-backed disk. */
package com.github.mjdev.libaums.partition;

import com.github.mjdev.libaums.fs.FileSystem;

public class Partition {

    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
