// Stand-in for the CoCo photo library: the outcome of taking a photo, the file it was saved to.
package com.qw.photo.pojo;

import java.io.File;

public class DisposeResult {

    private final File savedFile;

    public DisposeResult(File savedFile) {
        this.savedFile = savedFile;
    }

    public File getSavedFile() {
        return savedFile;
    }
}
