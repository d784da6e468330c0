/*
 * Moves or copies a single file by path, reporting success as a boolean instead of throwing.
 */
package cn.welvalor.lightmusic.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileOperation {
    /**
     * newPath is a directory and the file keeps its name, so "/a/x.mp3" moved to "/b" becomes
     * "/b/x.mp3". The result is File.renameTo's, false when the move could not be made.
     */
    public static boolean Move(String oldPath, String newPath) {
        File file = new File(oldPath);
        File path = new File(newPath);
        File mFile = new File(path, file.getName());
        return file.renameTo(mFile);
    }

    /**
     * Unlike Move, newPath is the full destination file path, overwritten if present. Returns
     * false when the source is missing or any exception occurs; try-with-resources closes both
     * streams either way.
     */
    public static boolean Copy(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        // Prints the running byte total after each chunk of up to 1444 bytes.
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println("error  ");
            e.printStackTrace();
        }
        return false;
    }
}
