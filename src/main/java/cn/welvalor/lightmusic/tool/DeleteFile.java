/*
 * Deletes a single regular file by path, reporting true only when it existed, was not a directory
 * and was removed.
 */
package cn.welvalor.lightmusic.tool;

import java.io.File;

public class DeleteFile {
    private final String file;

    public DeleteFile(String file) {
        this.file = file;
    }

    public boolean delete() {
        File f = new File(file);
        return f.exists() && f.isFile() && f.delete();
    }
}
