/*
 * Copies a raw resource or an input stream into a file and maps file or content-URI data read-only
 * into a ByteBuffer. copyToDirectBuffer links the steps: getTempFile makes a file, copyToFile
 * fills it, and the private mmap maps it. The temp file is then deleted in a finally block,
 * whether or not the copy worked. The mapping does not depend on the closed channel. Failures come
 * back as null or false, and IOExceptions are not thrown to the caller.
 */
package android.support.v4.c;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TypefaceCompatUtil
{
  // Creates a new, uniquely named file in the cache directory; null if none could be created.
  public static File getTempFile(Context context) {
    // Process id and thread id keep names apart across processes and threads, e.g. pid 1234 and
    // tid 5678 give ".font1234-5678-0".
    String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
    // createNewFile returns false if the name already exists, so the loop tries suffixes 0 to 99
    // until one is new.
    for (int i = 0; i < 100; i++) {
      File file = new File(context.getCacheDir(), prefix + i);
      try {
        if (file.createNewFile()) {
          return file;
        }
      } catch (IOException unused) {
      }
    }
    // Reached when all 100 names were taken or failed with IOException.
    return null;
  }

  /**
   * Returns null if no temp file could be made, the copy failed or the mapping failed.
   */
  public static ByteBuffer copyToDirectBuffer(Context context, Resources resources, int id) {
    File file = getTempFile(context);
    if (null != file) {
      try {
        if (copyToFile(file, resources, id)) {
          return mmap(file);
        }
      }
      finally {
        // Runs after mmap returns too, so the temp file never outlives this call.
        file.delete();
      }
    }
    return null;
  }

  /**
   * Maps the whole content at uri read-only. Returns null on IOException or when the provider
   * gives no file descriptor.
   */
  public static ByteBuffer mmap(Context context, CancellationSignal cancellationSignal, Uri uri) {
    ContentResolver contentResolver = context.getContentResolver();
    try (ParcelFileDescriptor open = contentResolver.openFileDescriptor(uri, "r", cancellationSignal);
         FileInputStream fileInputStream = open == null ? null : new FileInputStream(open.getFileDescriptor())) {
      if (fileInputStream == null) {
        return null;
      }
      FileChannel channel = fileInputStream.getChannel();
      // Maps from offset 0 through the channel's full size, so the buffer covers the whole
      // content.
      return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
    } catch (IOException e) {
      return null;
    }
  }

  private static ByteBuffer mmap(File file) {
    try (FileInputStream fileInputStream = new FileInputStream(file)) {
      FileChannel channel = fileInputStream.getChannel();
      return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
    } catch (IOException e) {
      return null;
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException unused) {
      }
    }
  }

  public static boolean copyToFile(File file, Resources resources, int id) {
    InputStream stream = null;
    try {
      stream = resources.openRawResource(id);
      return copyToFile(file, stream);
    } finally {
      closeQuietly(stream);
    }
  }

  public static boolean copyToFile(File file, InputStream stream) {
    FileOutputStream out = null;
    try {
      // false truncates any old content rather than appending.
      out = new FileOutputStream(file, false);
      byte[] buffer = new byte[1024];
      int read;
      // Writes only the count read, since the last chunk can be short: a 2500-byte source gives
      // 1024, 1024, then 452.
      while ((read = stream.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      return true;
    } catch (IOException e) {
      Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
      return false;
    } finally {
      // Only the output is closed here; the input stream stays with the caller.
      closeQuietly(out);
    }
  }
}
