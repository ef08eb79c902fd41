/*
 * Decodes image files at a reduced sample size and writes bitmaps as PNG files under a directory
 * inside the app's private files area. compressFile reads the image bounds, asks
 * calculateInSampleSize for a factor based on screen density, decodes, saves through writeBitmap
 * into one subdirectory and recycles the bitmap, while saveBitmap writes into the other
 * subdirectory. The root directory and display metrics are fixed when the class first loads.
 */
package cn.jpush.im.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.jpush.im.android.GlobalContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapFileCache
{
  private static final String cacheDir;
  public static DisplayMetrics displayMetrics;
  private static final Object lock;
  private static final String[] strings;

  static
  {
    // XOR-decode the obfuscated string table
    String[] encoded = new String[] { "", "" };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int pos = 0;
      do
      {
        // Five XOR keys are cycled by position, so index 7 uses slot 2 and key 84.
        int slot = pos % 5;
        chars[pos] = (char) (chars[pos] ^ (slot == 0 ? 14 : slot == 1 ? 103 : slot == 2 ? 84 : slot == 3 ? 106 : 12));
        pos++;
      }
      while (pos < chars.length);
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
    // GlobalContext.context must be set before this class is first touched, because the cache root
    // is taken from its files directory here.
    StringBuilder dirBuilder = new StringBuilder().append(GlobalContext.context.getFilesDir());
    char[] suffix = "".toCharArray();
    int pos = 0;
    do
    {
      int slot = pos % 5;
      suffix[pos] = (char) (suffix[pos] ^ (slot == 0 ? 14 : slot == 1 ? 103 : slot == 2 ? 84 : slot == 3 ? 106 : 12));
      pos++;
    }
    while (pos < suffix.length);
    cacheDir = dirBuilder.append(new String(suffix).intern()).toString();
    displayMetrics = GlobalContext.context.getApplicationContext().getResources().getDisplayMetrics();
    lock = new Object();
  }

  /**
   * Gets a pixel budget of (sideLength * density)^2 and returns a decode factor that is a power of
   * two up to 8 and a multiple of 8 beyond that. Example: side 100 at density 2 gives 200 and
   * 40000 pixels; a 1600x1200 image needs ceil(sqrt(48)) = 7 and fits min(8,6) = 6 times, so 7 is
   * kept and rounded up to 8.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int sideLength)
  {
    int minSide = (int)(sideLength * displayMetrics.density);
    double side = minSide;
    int maxPixels = (int)Math.pow(side, 2.0D);
    double width = options.outWidth;
    double height = options.outHeight;
    int sampleSize = 1;
    int lowerBound;
    if (maxPixels == -1)
      lowerBound = 1;
    else
      lowerBound = (int)Math.ceil(Math.sqrt(width * height / maxPixels));
    int upperBound;
    if (minSide == -1)
      upperBound = 128;
    else
      upperBound = (int)Math.min(Math.floor(width / side), Math.floor(height / side));
    // When the image fits the side evenly at least as many times as the pixel budget demands, that
    // larger fit count becomes the factor.
    if (upperBound >= lowerBound)
    {
      if ((maxPixels == -1) && (minSide == -1))
        lowerBound = 1;
      else if (minSide != -1)
        lowerBound = upperBound;
    }
    if (lowerBound <= 8)
    {
      // round up to the next power of two
      for (; sampleSize < lowerBound; sampleSize <<= 1)
      {
      }
    }
    else
    {
      // Rounds up to a multiple of 8: a factor of 18 becomes 25 / 8 * 8 = 24.
      lowerBound += 7;
      sampleSize = lowerBound / 8 * 8;
    }
    return sampleSize;
  }

  public static synchronized String saveBitmap(Bitmap bitmap, String fileName)
  {
    return writeBitmap(bitmap, strings[1], fileName);
  }

  private static synchronized String saveToCache(Bitmap bitmap, String fileName)
  {
    return writeBitmap(bitmap, strings[0], fileName);
  }

  /**
   * Returns the absolute path of the written file, or null when the bitmap is null or an
   * IOException occurs; the stream is closed in every case.
   */
  private static synchronized String writeBitmap(Bitmap bitmap, String subDir, String fileName)
  {
    String path = null;
    FileOutputStream stream = null;
    if (bitmap == null)
      return null;
    try
    {
      File dir = new File(cacheDir + "" + subDir);
      if (!dir.exists())
        dir.mkdirs();
      // createNewFile leaves an existing file in place and FileOutputStream then truncates it, so
      // a repeated name overwrites the earlier image.
      File file = new File(dir.getAbsoluteFile() + "" + fileName);
      file.createNewFile();
      stream = new FileOutputStream(file);
      // PNG is lossless, so Android ignores the quality value of 80.
      bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
      stream.flush();
      path = file.getAbsolutePath();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return path;
  }

  /**
   * Changes the caller's options as a side effect. Holds its own lock and then, through
   * saveToCache, the class monitor, so calls take the two locks in that order.
   */
  public static String compressFile(String path, BitmapFactory.Options options, int sideLength, String fileName)
  {
    synchronized (lock)
    {
      // The bounds-only pass fills outWidth and outHeight without allocating pixels, which
      // calculateInSampleSize needs before the real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      options.inSampleSize = calculateInSampleSize(options, sideLength);
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      String result;
      if (bitmap != null)
      {
        result = saveToCache(bitmap, fileName);
        // The pixels are released once the PNG is written, so the bitmap must not be used after
        // this.
        bitmap.recycle();
      }
      else
      {
        result = null;
      }
      return result;
    }
  }
}
