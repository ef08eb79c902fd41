package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类: decoding, rotating, scaling, compressing and saving pictures.
 */
public class PictureUtil {
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    /**
     * The picture as JPEG at full quality.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the bytes to the file, making its folder if needed; false when writing fails.
     */
    public static boolean saveImage(byte[] data, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the folder cannot be made, opening the file throws and false is returned.
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * JPEG bytes of at most maxSizeKB where the quality allows (it goes down from 100 in steps of
     * 10, but not below 10). A PNG path keeps PNG, which has no quality to lower. A null bitmap
     * gives null.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSizeKB, String path) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (path != null && path.toLowerCase().endsWith(".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The limit is in bytes, e.g. 200 KB is 204800. There are at most ten passes (100 down to
        // 10); after that the result can still be larger than the limit.
        while (out.size() > maxSizeKB * 1024 && quality > MIN_QUALITY) {
            quality -= QUALITY_STEP;
            // Cleared so that each pass measures only its own output.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * The picture file compressed as compressBitmap(Bitmap, int, String) does; null when the file
     * cannot be decoded.
     */
    public static byte[] compressBitmap(String path, int maxSizeKB) {
        if (path == null) {
            return null;
        }
        // decodeFile gives null for an unreadable file, which the other overload turns into null.
        return compressBitmap(BitmapFactory.decodeFile(path), maxSizeKB, path);
    }

    /**
     * Decodes the file subsampled by a power of two so that it is not much larger than
     * maxWidth x maxHeight, saving memory; null when the file cannot be decoded.
     */
    public static Bitmap makeSmallerBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the size at -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles only while both halved sides stay at least the limit, e.g. 4000x3000 with
        // 1000x1000 stops at 2 and gives 2000x1500. A zero or negative limit keeps sample size 1.
        while (maxWidth > 0 && maxHeight > 0
                && options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The rotation (0, 90, 180 or 270) the file's EXIF orientation asks for; 0 when it has none.
     */
    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal; mirrored or transposed orientations also give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degree; the original when that fails for lack of memory.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Scales up or down, keeping the proportions, to the largest size that fits in width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio decides, e.g. 400x200 into 100x100 gives scale 0.25 and 100x50.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // A very thin picture keeps at least one pixel per side.
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // The input itself comes back here, so a caller may not recycle the input on the
        // assumption that it got a copy.
        if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
