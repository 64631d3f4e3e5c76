/*
 * Offers static helpers to copy one file to another path and to delete the plain files directly
 * inside a directory.
 */
package cn.valvofen.lib.pdf.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfFileUtils {
    /**
     * The destination path comes first and the source second. I/O errors are printed and
     * swallowed, so callers get no sign that the copy failed.
     */
    public static void copyFile(String newPath, String oldPath) {
        try (FileInputStream in = new FileInputStream(oldPath);
             FileOutputStream out = new FileOutputStream(newPath)) {
            byte buffer[] = new byte[1024];
            int length;
            // Only the bytes actually read are written, so a short final chunk is copied without
            // trailing garbage.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subdirectories and their contents are left untouched, and nothing happens when the path is
     * not a directory.
     */
    public static void deleteFilesInDir(File path) {
        if (path.isDirectory()) {
            for (File file : path.listFiles()) {
                if (file.isFile()) file.delete();
            }
        }
    }
}
