/*
 * Keeps bitmaps under string keys in a memory cache whose total size, measured as row bytes times
 * height, is held to the limit given to the constructor. The cache evicts the least recently used
 * entries first. The put method adds the new entry's size to a running total. It then calls the
 * trimming loop, which removes entries from the head of an access-ordered map until the total
 * fits. Every change to the map and the total is made while holding the instance's monitor.
 */
package cn.jpush.im.android.helpers.a.a.a;

import android.graphics.Bitmap;

import cn.jpush.im.android.helpers.a.a.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class a implements a_2 {
    private static final String[] z;

    static {
        String[] encoded = new String[]{"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // XOR with a repeating five-step key
            for (int k = 0; k < chars.length; k++) {
                int mod = k % 5;
                chars[k] = (char) (chars[k] ^ (mod == 0 ? 5 : mod == 1 ? 77 : mod == 2 ? 50 : mod == 3 ? 101 : 91));
            }
            decoded[index] = new String(chars).intern();
        }
        z = decoded;
    }

    /**
     * Access-ordered map: a get or a put moves an entry to the tail, so the iterator's first entry
     * is always the least recently used one.
     */
    private final LinkedHashMap<String, Bitmap> a;
    /**
     * Byte limit for the sum of a(Bitmap) over all entries; the constructor rejects zero or
     * negative values with IllegalArgumentException.
     */
    private final int b;
    /**
     * Running byte total. It is increased on put, reduced when a put replaces an entry, and
     * reduced on eviction.
     */
    private int c;

    public a(int maxSize) {
        if (maxSize <= 0)
            throw new IllegalArgumentException(z[3]);
        this.b = maxSize;
        // The third argument, true, selects access order rather than insertion order, which is
        // what makes eviction least-recently-used.
        a = new LinkedHashMap<>(0, 0.75f, true);
    }

    /**
     * Bytes held by the pixel data; for example, a 100x50 ARGB_8888 bitmap has 400 row bytes,
     * giving 400 * 50 = 20000.
     */
    private static int a(Bitmap paramBitmap) {
        return paramBitmap.getRowBytes() * paramBitmap.getHeight();
    }

    /**
     * Evicts head entries until the total is at most paramInt. For example, with a limit of 30000,
     * an old 20000 entry and a new 20000 entry give 40000, so the old one goes and the total drops
     * to 20000. A single bitmap larger than the limit is removed right after it is added.
     */
    private void a(int paramInt) {
        while (true) {
            synchronized (this) {
                // A negative total, or a nonzero total with an empty map, means the bookkeeping
                // broke, so the loop throws IllegalStateException rather than looping forever.
                if ((c < 0) || (a.isEmpty() && (c != 0))) {
                    throw new IllegalStateException(getClass().getName() + z[4]);
                }
                if ((c <= paramInt) || (a.isEmpty()))
                    return;
                Map.Entry<String, Bitmap> entry = (Map.Entry) a.entrySet().iterator().next();
                if (entry == null) {
                    return;
                }
                String str = (String) entry.getKey();
                Bitmap localObject = (Bitmap) entry.getValue();
                a.remove(str);
                c -= a(localObject);
            }
        }
    }

    @Override
    public final Bitmap a(String paramString) {
        if (paramString == null) {
            throw new NullPointerException(z[2]);
        }
        synchronized (this) {
            Bitmap maxSize = a.get(paramString);
            return maxSize;
        }
    }

    @Override
    public final boolean a(String paramString, Bitmap paramBitmap) {
        if ((paramString == null) || (paramBitmap == null))
            throw new NullPointerException(z[0]);
        synchronized (this) {
            c += a(paramBitmap);
            Bitmap free = a.put(paramString, paramBitmap);
            if (free != null)
                c -= a(free);
        }
        // The trim runs outside the synchronized block, and each pass of the loop takes the lock
        // again; put returns true even when the new entry has just been evicted.
        a(b);
        return true;
    }

    @Override
    public final synchronized String toString() {
        String str = String.format(z[1], b);
        return str;
    }
}
