/*
 * Tracks which of four SDKs are present and reports each SDK's changed value over the JCORE
 * connection. The singleton probes for the SDK classes once, when it is built. reportAll reads
 * each SDK's value from SecureStore and sends a packet for every value that differs from the last
 * acknowledged copy kept in MultiSpHelper. Each send is recorded in pendingSdks under its
 * timestamp. onSuccess, onFailure and onExpired remove that record, only success stores the value
 * as acknowledged, and each may stop the connection once nothing is left. The flag getters pack
 * the presence results into bitmasks.
 */
package cn.jiguang.sdkstate;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.MultiSpHelper;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.core.runtime.RuntimeInfo;
import cn.jiguang.connection.ConnectionManager;
import cn.jiguang.log.JLogger;

import java.util.HashMap;
import java.util.Map;

public final class SdkChannelState {
    /**
     * Created on first getInstance call, under lock.
     */
    private static SdkChannelState instance;
    private static final String[] strings;
    /**
     * The four presence flags are assigned only in the constructor, so they stay fixed for the
     * life of the singleton.
     */
    private boolean jpushPresent = false;
    private boolean jmessagePresent = false;
    private boolean janalyticsPresent = false;
    private boolean jsharePresent = false;
    /**
     * Maps the timestamp written into a sent packet to the SDK name; callbacks remove entries by
     * id against these keys, and a report with an equal timestamp replaces the earlier entry.
     */
    private Map<Long, String> pendingSdks = new HashMap();
    private static Object lock = new Object();

    // Log tags, messages and class names are stored encoded and decoded once at load time
    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    /**
     * XORs each character with one of five keys picked by position modulo 5, so the key sequence
     * repeats every five characters; an empty input yields an empty result, and interning makes
     * equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private SdkChannelState() {
        this.jpushPresent = checkJPush();
        this.jmessagePresent = checkJMessage();
        this.janalyticsPresent = checkJAnalytics();
        this.jsharePresent = checkJShare();
    }

    /**
     * instance is assigned only inside the lock and never reset, so reading it after the block
     * returns the single object.
     */
    public static SdkChannelState getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SdkChannelState();
            }
        }
        return instance;
    }

    /**
     * Returns the SecureStore value only when it is non-empty and differs from the acknowledged
     * copy stored under the prefix key plus sdkName; for example store "b" with cached "a" gives
     * "b", while store "a" with cached "a" gives "" because it was already acknowledged.
     */
    private static String resolveValue(Context context, String sdkName) {
        SecureStore.getInstance();
        String value = SecureStore.getString(sdkName, "");
        String cached = MultiSpHelper.getString(context, strings[11] + sdkName, "");
        if (!TextUtils.isEmpty(value) && !value.equals(cached)) {
            return value;
        } else {
            JLogger.debug(strings[2], strings[13] + sdkName + strings[12] + (TextUtils.isEmpty(value) ? strings[14] : value));
            return "";
        }
    }

    /**
     * Builds one packet: a 2-byte length slot, bytes 0 and 26, the 8-byte timestamp, 4-byte flags,
     * 8-byte connection id, the message id byte, a byte 1, then the data bytes in the default
     * charset with their length, all in a 20480-byte buffer.
     */
    private void sendReport(short msgId, String data, String sdkName) {
        JLogger.info(strings[2], strings[20] + sdkName + strings[18] + msgId + strings[19] + data);

        long connId = RuntimeInfo.getConnectionId();
        int flags = RuntimeInfo.getFlags();
        long timestamp = RuntimeInfo.getTimestamp();

        OutputDataUtil outputdatautil = new OutputDataUtil(20480);
        outputdatautil.writeU16(0);
        outputdatautil.writeU8(0);
        outputdatautil.writeU8(26);
        outputdatautil.writeU64(timestamp);
        outputdatautil.writeU32(flags);
        outputdatautil.writeU64(connId);
        outputdatautil.writeU8(msgId);
        outputdatautil.writeU8(1);
        outputdatautil.writeByteArrayincludeLength(data.getBytes());
        // Fills the length slot at offset 0 with the final write position, so it must come after
        // every field is written.
        outputdatautil.writeU16At(outputdatautil.current(), 0);
        byte[] packet = outputdatautil.toByteArray();

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        connectionManager.send(packet, SdkType.JCORE.name(), 0);

        // Recorded after sending, so a callback for this timestamp can find the SDK name.
        pendingSdks.put(timestamp, sdkName);
    }

    public static boolean isEnabled() {
        SecureStore.getInstance();
        return SecureStore.getFlag(0);
    }

    /**
     * Present unless Class.forName throws ClassNotFoundException; the failure message is logged,
     * then the final result. The three checks below follow the same pattern with their own table
     * entries.
     */
    private static boolean checkJPush() {
        boolean present = true;
        try {
            Class.forName(strings[4]);
        } catch (ClassNotFoundException e) {
            String[] strs = strings;
            JLogger.debug(strs[2], strs[3] + e.getMessage());
            present = false;
        }
        String[] strs = strings;
        JLogger.debug(strs[2], strs[3] + present);
        return present;
    }

    private static boolean checkJMessage() {
        boolean present = true;
        try {
            Class.forName(strings[17]);
        } catch (ClassNotFoundException e) {
            String[] strs = strings;
            JLogger.debug(strs[2], strs[16] + e.getMessage());
            present = false;
        }
        String[] strs = strings;
        JLogger.debug(strs[2], strs[16] + present);
        return present;
    }

    private static boolean checkJAnalytics() {
        boolean present = true;
        try {
            Class.forName(strings[1]);
        } catch (ClassNotFoundException e) {
            String[] strs = strings;
            JLogger.debug(strs[2], strs[0] + e.getMessage());
            present = false;
        }
        String[] strs = strings;
        JLogger.debug(strs[2], strs[0] + present);
        return present;
    }

    private static boolean checkJShare() {
        boolean present = true;
        try {
            Class.forName(strings[23]);
        } catch (ClassNotFoundException e) {
            String[] strs = strings;
            JLogger.debug(strs[2], strs[22] + e.getMessage());
            present = false;
        }
        String[] strs = strings;
        JLogger.debug(strs[2], strs[22] + present);
        return present;
    }

    /**
     * A null context logs a warning and sends nothing. All four values are resolved before any
     * send, and they go out in fixed order with message ids 1, 2, 4 and 5. The presence flags are
     * not consulted, so a value is sent whenever resolveValue returns one.
     */
    public final void reportAll(Context context) {
        if (context == null) {
            String[] strs = strings;
            JLogger.warn(strs[2], strs[21]);
            return;
        }
        String jpushValue = resolveValue(context, SdkType.JPUSH.name());
        String jmessageValue = resolveValue(context, SdkType.JMESSAGE.name());
        String janalyticsValue = resolveValue(context, SdkType.JANALYTICS.name());
        String jshareValue = resolveValue(context, SdkType.JSHARE.name());

        if (!TextUtils.isEmpty(jpushValue)) {
            sendReport((short) 1, jpushValue, SdkType.JPUSH.name());
        }
        if (!TextUtils.isEmpty(jmessageValue)) {
            sendReport((short) 2, jmessageValue, SdkType.JMESSAGE.name());
        }
        if (!TextUtils.isEmpty(janalyticsValue)) {
            sendReport((short) 4, janalyticsValue, SdkType.JANALYTICS.name());
        }
        if (!TextUtils.isEmpty(jshareValue)) {
            sendReport((short) 5, jshareValue, SdkType.JSHARE.name());
        }
    }

    /**
     * On a known id, commits the current SecureStore value as acknowledged, so resolveValue
     * returns "" for that SDK until its stored value changes; an unknown id is only logged.
     */
    public final void onSuccess(Context context, long id) {
        String[] strs;
        String sdkName = pendingSdks.remove(id);
        if (!TextUtils.isEmpty(sdkName)) {
            strs = strings;
            JLogger.info(strs[2], strs[24] + id + strings[5] + sdkName);

            SecureStore.getInstance();
            String value = SecureStore.getString(sdkName, "");
            if (!TextUtils.isEmpty(value)) {
                MultiSpHelper.commitString(context, strings[11] + sdkName, value);
            } else {
                JLogger.info(strs[2], strings[26] + sdkName);
            }
        } else {
            strs = strings;
            JLogger.info(strs[2], strs[25] + id);
        }

        // Stops only when hasPendingData is false, which needs JPush and JMessage both absent and
        // no unacknowledged JAnalytics or JShare value.
        if (!hasPendingData(context)) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            connectionManager.stop();
        }
    }

    /**
     * Removes and logs the record without committing anything, so the same value is resent by the
     * next reportAll.
     */
    public final void onFailure(Context context, long id, int error) {
        String[] strs;
        String sdkName = pendingSdks.remove(id);
        if (!TextUtils.isEmpty(sdkName)) {
            strs = strings;
            JLogger.info(strs[2], strs[8] + id + strings[5] + sdkName + strings[7] + error);

            SecureStore.getInstance();
            String value = SecureStore.getString(sdkName, "");
            if (TextUtils.isEmpty(value)) {
                JLogger.info(strs[2], strs[6] + sdkName);
            }
        } else {
            strs = strings;
            JLogger.info(strs[2], strs[9] + id);
        }

        Map hashMap = pendingSdks;
        // Stops once no reports are outstanding and neither JPush nor JMessage is present;
        // otherwise the connection stays up.
        if ((hashMap == null || hashMap.isEmpty()) && !jmessagePresent && !jpushPresent) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            connectionManager.stop();
        }
    }

    /**
     * Chooses between two table strings based only on JMessage presence.
     */
    public final String getChannelName() {
        return jmessagePresent ? strings[28] : strings[27];
    }

    /**
     * Drops the record whether or not the id is known, then applies the same stop rule as
     * onFailure.
     */
    public final void onExpired(Context context, long id) {
        String[] strs = strings;
        JLogger.info(strs[2], strs[10] + id);
        pendingSdks.remove(id);

        Map hashMap = pendingSdks;
        if ((hashMap == null || hashMap.isEmpty()) && !jmessagePresent && !jpushPresent) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            connectionManager.stop();
        }
    }

    /**
     * Returns true at once when JPush or JMessage is present. Otherwise a null context logs an
     * error and yields false, and JAnalytics then JShare values are checked through resolveValue,
     * stopping at the first non-empty one. The outstanding records in pendingSdks are not
     * considered.
     */
    public final boolean hasPendingData(Context context) {
        if (jmessagePresent || jpushPresent) {
            return true;
        }
        boolean hasData = false;
        if (context == null) {
            String[] strs = strings;
            JLogger.error(strs[2], strs[15]);
        } else {
            if (janalyticsPresent) {
                String value = resolveValue(context, SdkType.JANALYTICS.name());
                if (!TextUtils.isEmpty(value)) {
                    hasData = true;
                }
            }
            if (!hasData && jsharePresent) {
                String value = resolveValue(context, SdkType.JSHARE.name());
                if (!TextUtils.isEmpty(value)) {
                    hasData = true;
                }
            }
            if (!hasData && jpushPresent) {
                String value = resolveValue(context, SdkType.JPUSH.name());
                if (!TextUtils.isEmpty(value)) {
                    hasData = true;
                }
            }
            if (!hasData && jmessagePresent) {
                String value = resolveValue(context, SdkType.JMESSAGE.name());
                if (!TextUtils.isEmpty(value)) {
                    hasData = true;
                }
            }
        }
        return hasData;
    }

    /**
     * Bit 0x1 marks JPush; JMessage adds 0x20 when the state code is at least 0 or the state is
     * ready, else 0x40; for example, both present with code -1 and not ready gives 0x41.
     */
    public final short getJMessageFlags() {
        int result = jpushPresent ? 1 : 0;
        if (jmessagePresent) {
            if (RuntimeInfo.getStateCode() >= 0 || RuntimeInfo.isStateReady()) {
                result |= 0x20;
            } else {
                result |= 0x40;
            }
        }
        return (short) result;
    }

    /**
     * Uses no runtime state, so JMessage always sets 0x20; all four present gives 0x1 | 0x4 | 0x8
     * | 0x20 = 0x2D.
     */
    public final short getSimpleFlags() {
        int result = jpushPresent ? 1 : 0;
        if (janalyticsPresent) result |= 4;
        if (jsharePresent) result |= 8;
        if (jmessagePresent) result |= 0x20;
        return (short) result;
    }

    /**
     * Combines the two getters above: all four present gives 0x2D when the state is ready and 0x4D
     * when it is not.
     */
    public final short getCombinedFlags() {
        int result = jpushPresent ? 1 : 0;
        if (jmessagePresent) {
            if (RuntimeInfo.getStateCode() >= 0 || RuntimeInfo.isStateReady()) {
                result |= 0x20;
            } else {
                result |= 0x40;
            }
        }
        if (janalyticsPresent) result |= 4;
        if (jsharePresent) result |= 8;
        return (short) result;
    }

    /**
     * Same condition that makes hasPendingData return true and keeps onFailure and onExpired from
     * stopping the connection.
     */
    public final boolean isPushOrMessageEnabled() {
        return jmessagePresent || jpushPresent;
    }
}
