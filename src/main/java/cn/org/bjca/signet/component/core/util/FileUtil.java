package cn.org.bjca.signet.component.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {

  private FileUtil() {
  }

  /**
   * Creates the folder and its parents; false when it is not there afterwards.
   */
  public static boolean mkdirs(String dir) {
    File folder = new File(dir);
    return folder.isDirectory() || folder.mkdirs();
  }

  /**
   * Writes the bytes to the file, replacing what it held.
   */
  public static void writeBytes(byte[] bytes, String path) throws IOException {
    try (FileOutputStream out = new FileOutputStream(path)) {
      out.write(bytes);
    }
  }
}
