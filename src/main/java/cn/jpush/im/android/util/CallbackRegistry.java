/*
 * Keeps up to three callbacks per integer slot and lets callers find them either by slot or by a
 * key built from a name, a scope and an id. registerCallbacks links the key to a slot in
 * callbackIds and merges the given callbacks into the three-element array held in callbacksBySlot.
 * The get methods read one position of that array back, and the ByKey variants first turn the key
 * into a slot. unregisterCallbacks drops both the key and the slot's whole array. All state lives
 * in static maps shared by every caller, and several methods write debug log lines built from
 * entries of decodedStrings.
 */
package cn.jpush.im.android.util;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackRegistry {
    /**
     * Filled once by the static initializer; entry 1 is the log tag for every log call in this
     * class, and the other entries are fragments joined into log text.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a composite key from buildCallbackKey to a slot number; the ByKey lookups read a slot
     * value of 0 as no registration.
     */
    private static Map<String, Integer> callbackIds = new HashMap();
    /**
     * Maps a slot to a three-element array: position 0 holds the progress callback, 1 the
     * secondary progress callback and 2 the BasicCallback, and any of them may be null.
     */
    private static SparseArray<Object[]> callbacksBySlot = new SparseArray();

    // Decodes the XOR-obfuscated string table.
    static {
        String[] strings = new String[11];
        String encoded = "";
        int state = -1;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decodeNext;
            if (length <= 1) {
                decodeNext = 1;
            } else {
                decodeNext = 0;
            }
            while (true) {
                if (decodeNext != 0) {
                    int next = pos;
                    while (true) {
                        char c = chars[pos];
                        int keyIndex = next % 5;
                        chars[pos] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 124 : 102 : 38 : 63 : 62));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    decodeNext = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            strings[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            strings[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            strings[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            strings[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            strings[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            strings[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            strings[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            strings[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            strings[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            break;
                        case 9:
                            strings[index] = value;
                            break decode;
                        default:
                            strings[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decodeNext = 1;
            }
        }
        decodedStrings = strings;
    }

    /**
     * Returns position 0 of the slot's array only when it is a ProgressUpdateCallback. A missing
     * slot or an empty position yields null with no log line, because null fails instanceof. A hit
     * is logged with the slot number before it is returned.
     */
    public static ProgressUpdateCallback getProgressCallback(int slot) {
        Object[] objArr = (Object[]) callbacksBySlot.get(slot);
        if (objArr == null || !(objArr[0] instanceof ProgressUpdateCallback)) {
            return null;
        }
        String str = decodedStrings[1];
        StringBuilder stringBuilder = new StringBuilder(decodedStrings[2]);
        Logger.logDebug(str, stringBuilder.append(slot).append(decodedStrings[0]).append(objArr[0].toString()).toString());
        return (ProgressUpdateCallback) objArr[0];
    }

    /**
     * Resolves the key to a slot and delegates to getProgressCallback. A key never registered, or
     * one registered with slot 0, returns null, so slot 0 cannot be reached this way even though
     * getProgressCallback(0) works directly.
     */
    public static ProgressUpdateCallback getProgressCallbackByKey(String keyName, String keyScope, int keyId) {
        String key = buildCallbackKey(keyName, keyScope, keyId);
        if (callbackIds.get(key) == null || ((Integer) callbackIds.get(key)).intValue() == 0) {
            return null;
        }
        return getProgressCallback(((Integer) callbackIds.get(key)).intValue());
    }

    /**
     * Logs the request, links the key to the slot (overwriting any earlier slot for the same key)
     * and merges into the slot's existing array. Only non-null arguments replace positions, so a
     * later call with nulls keeps callbacks set earlier. Example: registering (p, null, b) and
     * then (null, s, null) on slot 7 leaves [p, s, b]. If buildCallbackKey returns null, the
     * HashMap stores the slot under the null key.
     */
    public static void registerCallbacks(String keyName, String keyScope, int keyId, int slot, ProgressUpdateCallback progressCallback, ProgressUpdateCallback secondaryCallback, BasicCallback basicCallback) {
        String str = decodedStrings[1];
        StringBuilder stringBuilder = new StringBuilder(decodedStrings[8]);
        Logger.logDebug(str, stringBuilder.append(keyName).append(decodedStrings[4]).append(keyId).append(decodedStrings[9]).append(slot).append(decodedStrings[0]).append(progressCallback).append(secondaryCallback).append(basicCallback).toString());
        String key = buildCallbackKey(keyName, keyScope, keyId);
        callbackIds.put(key, Integer.valueOf(slot));
        Object[] objArr = (Object[]) callbacksBySlot.get(slot);
        if (objArr == null) {
            objArr = new Object[3];
        }
        if (progressCallback != null) {
            objArr[0] = progressCallback;
        }
        if (secondaryCallback != null) {
            objArr[1] = secondaryCallback;
        }
        if (basicCallback != null) {
            objArr[2] = basicCallback;
        }
        callbacksBySlot.put(slot, objArr);
    }

    /**
     * Same lookup as getProgressCallback, but for position 1 and without a log line.
     */
    public static ProgressUpdateCallback getSecondaryCallback(int slot) {
        Object[] objArr = (Object[]) callbacksBySlot.get(slot);
        if (objArr == null || !(objArr[1] instanceof ProgressUpdateCallback)) {
            return null;
        }
        return (ProgressUpdateCallback) objArr[1];
    }

    /**
     * Translates the key to a slot the same way as getProgressCallbackByKey, including treating
     * slot 0 as absent.
     */
    public static ProgressUpdateCallback getSecondaryCallbackByKey(String keyName, String keyScope, int keyId) {
        String key = buildCallbackKey(keyName, keyScope, keyId);
        if (callbackIds.get(key) == null || ((Integer) callbackIds.get(key)).intValue() == 0) {
            return null;
        }
        return getSecondaryCallback(((Integer) callbackIds.get(key)).intValue());
    }

    /**
     * Returns position 2 only when it holds a BasicCallback and null otherwise; a hit is logged
     * with the slot number and the callback's toString.
     */
    public static BasicCallback getBasicCallback(int slot) {
        Object[] objArr = (Object[]) callbacksBySlot.get(slot);
        if (objArr == null || !(objArr[2] instanceof BasicCallback)) {
            return null;
        }
        String str = decodedStrings[1];
        StringBuilder stringBuilder = new StringBuilder(decodedStrings[10]);
        Logger.logDebug(str, stringBuilder.append(slot).append(decodedStrings[0]).append(objArr[2].toString()).toString());
        return (BasicCallback) objArr[2];
    }

    /**
     * Delegates to getBasicCallback after the same key lookup; unknown keys and slot 0 give null.
     */
    public static BasicCallback getBasicCallbackByKey(String keyName, String keyScope, int keyId) {
        String key = buildCallbackKey(keyName, keyScope, keyId);
        if (callbackIds.get(key) == null || ((Integer) callbackIds.get(key)).intValue() == 0) {
            return null;
        }
        return getBasicCallback(((Integer) callbackIds.get(key)).intValue());
    }

    /**
     * Removes the key and the entire array of its slot, so all three callback positions go at
     * once. Any other key still mapped to that slot stays in callbackIds but will then find no
     * array and return null. An unknown key only logs a warning.
     */
    public static void unregisterCallbacks(String keyName, String keyScope, int keyId) {
        String str = decodedStrings[1];
        StringBuilder stringBuilder = new StringBuilder(decodedStrings[7]);
        Logger.logDebug(str, stringBuilder.append(keyName).append(decodedStrings[4]).append(keyId).toString());
        String key = buildCallbackKey(keyName, keyScope, keyId);
        if (callbackIds.get(key) != null) {
            int intValue = ((Integer) callbackIds.get(key)).intValue();
            callbackIds.remove(key);
            callbacksBySlot.remove(intValue);
            return;
        }
        Logger.logWarn(decodedStrings[1], decodedStrings[6]);
    }

    /**
     * Concatenates name, scope and id in that order when the scope is non-null and the name is
     * non-empty. Otherwise it logs all three parts and returns null, which the callers then use as
     * a map key like any other.
     */
    private static String buildCallbackKey(String keyName, String keyScope, int keyId) {
        StringBuilder stringBuilder;
        if (keyScope != null) {
            if (!TextUtils.isEmpty(keyName)) {
                return keyName + "" + keyScope + "" + keyId;
            }
        }
        String str = decodedStrings[1];
        stringBuilder = new StringBuilder(decodedStrings[3]);
        Logger.logDebug(str, stringBuilder.append(keyScope).append(decodedStrings[5]).append(keyName).append(decodedStrings[4]).append(keyId).toString());
        return null;
    }
}
