package cn.org.bjca.signet.component.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

  /**
   * The bytes of the file.
   */
  public static byte[] readBytes(String path) throws IOException {
    return readAll(new FileInputStream(path));
  }

  /**
   * Everything the stream holds; the stream is closed.
   */
  public static byte[] readAll(InputStream stream) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    try (InputStream in = stream) {
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
    }
    return bytes.toByteArray();
  }
}
