package cn.valvofen.lib.pdf.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfFileUtils {
    /**
     * The destination comes first and the source second. Errors are printed and swallowed, so
     * callers get no failure signal.
     */
    public static void copyFile(String newPath, String oldPath) {
        try (FileInputStream fosfrom = new FileInputStream(oldPath);
             FileOutputStream fosto = new FileOutputStream(newPath)) {
            byte bt[] = new byte[1024];
            int c;
            // Only the c bytes actually read are written, so a short final chunk is copied without
            // trailing garbage.
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.flush();
            fosto.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only plain files directly inside the directory are deleted. Subdirectories and their
     * contents are kept, and a non-directory path does nothing.
     */
    public static void deleteFilesInDir(File path) {
        if (path.isDirectory()) {
            for (File file : path.listFiles()) {
                if (file.isFile()) file.delete();
            }
        }
    }
}
