/*
 * Collects device and SIM identifiers into one shared instance, created on the first getInstance
 * call. init calls loadDeviceInfo only while its flag is unset and the context is non-null, and
 * then sets the flag. The getters return the cached values, or null before any load.
 * loadDeviceInfo fills the fields and also publishes the SIM and proxy values to RuntimeInfo,
 * while loadStatus separately reads a status byte from SecureStore under the JPUSH name.
 */
package cn.jiguang.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.data.RuntimeInfo;
import cn.jiguang.core.sdkstate.SdkStateUtils;
import cn.jiguang.sdkstate.SecureStore;
import cn.jiguang.log.JLogger;
import cn.jiguang.util.AndroidUtil;
import cn.jiguang.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceInfo {
    private static DeviceInfo instance;
    private static final String[] STRINGS;
    private String androidId;
    private String channel;
    private byte cacheStatus;
    private String deviceSummary;
    /**
     * Set only after loadDeviceInfo returns, so a call with a null context leaves it false and a
     * later init can still load.
     */
    private transient AtomicBoolean initialized = new AtomicBoolean(false);
    private String imei;
    private String macAddress;
    private String sdkTypes;

    static {
        String[] strings = new String[7];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        STRINGS = strings;
    }

    // Reverses the XOR obfuscation of a string literal, cycling through five key values.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int position = index % 5;
            int key = position == 0 ? 90 : position == 1 ? 86 : position == 2 ? 58 : position == 3 ? 58 : 11;
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public final String getImei() {
        return this.imei;
    }

    public final void init(Context context) {
        if (!this.initialized.get() && context != null) {
            loadDeviceInfo(context);
            this.initialized.set(true);
        }
    }

    public final String getSdkTypes() {
        return this.sdkTypes;
    }

    /**
     * Neither checks nor sets the initialized flag, so calling it directly refreshes the cached
     * values.
     */
    public final void loadDeviceInfo(Context context) {
        if (context == null) {
            JLogger.severe(STRINGS[4], STRINGS[0]);
            return;
        }
        this.channel = AndroidUtil.getChannel(context, this.channel);
        // Any exception from the settings lookup is ignored, and a null or empty result becomes an
        // empty string, so androidId is not null after a load.
        try {
            this.androidId = Settings.Secure.getString(context.getContentResolver(), STRINGS[2]);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(this.androidId)) {
            this.androidId = "";
        }
        this.imei = SdkStateUtils.getImei(context);
        this.macAddress = SdkStateUtils.getMacAddress(context);
        SecureStore.getInstance();
        // The versions stored under the JPUSH, JANALYTICS and JSHARE names, each read with " " as
        // the second argument, are joined in that order with no separator and then passed to
        // buildSdkInfo.
        this.sdkTypes = AndroidUtil.buildSdkInfo(context, new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(SecureStore.getSdkVersion(SdkType.JPUSH.name(), " ") + "").append(SecureStore.getSdkVersion(SdkType.JANALYTICS.name(), " ") + "").toString()).append(SecureStore.getSdkVersion(SdkType.JSHARE.name(), " ")).toString()).toString());
        String simOperator = AndroidUtil.getSimOperator(context);
        String proxy = AndroidUtil.getProxy(context);
        String imsiSIM1 = AndroidUtil.getImsi(context, " ");
        String imsiSIM2 = AndroidUtil.getChannel(context, " ");
        String serial = Build.SERIAL;
        // Empty values are replaced by a single space, so each of the six fields keeps its slot
        // between separators in the summary; the serial is also blanked when it matches STRINGS[1]
        // ignoring case.
        if (StringUtils.isEmpty(simOperator)) {
            simOperator = " ";
        }
        if (StringUtils.isEmpty(proxy)) {
            proxy = " ";
        }
        if (StringUtils.isEmpty(imsiSIM1)) {
            imsiSIM1 = " ";
        }
        if (StringUtils.isEmpty(imsiSIM2)) {
            imsiSIM2 = " ";
        }
        if (StringUtils.isEmpty(serial) || STRINGS[1].equalsIgnoreCase(serial)) {
            serial = " ";
        }
        RuntimeInfo.setSecondImsi(imsiSIM2);
        RuntimeInfo.setProxy(proxy);
        RuntimeInfo.setFirstImsi(imsiSIM1);
        // Fields are joined with STRINGS[3] in the order sdkVersion, operator, second IMSI, proxy,
        // first IMSI, serial; when every lookup is empty, the result is sdkVersion followed by
        // five separator-plus-space pairs.
        this.deviceSummary = AndroidUtil.sdkVersion + STRINGS[3] + simOperator + STRINGS[3] + imsiSIM2 + STRINGS[3] + proxy + STRINGS[3] + imsiSIM1 + STRINGS[3] + serial;
    }

    /**
     * Uses only the first value returned; when the list is empty or that value is not a Byte, the
     * previous cacheStatus, initially 0, is logged and returned unchanged.
     */
    public final byte loadStatus(Context context) {
        Object obj;
        ArrayList<Object> record = SecureStore.getInstance().getValues(context, SdkType.JPUSH.name(), 16, STRINGS[6], 1);
        if (record.size() > 0) {
            obj = record.get(0);
        } else {
            obj = null;
        }
        if (obj != null && (obj instanceof Byte)) {
            this.cacheStatus = ((Byte) obj).byteValue();
        }
        JLogger.debug(STRINGS[4], new StringBuilder().append(STRINGS[5]).append(this.cacheStatus).toString());
        return this.cacheStatus;
    }

    public final String getSummary() {
        return this.deviceSummary;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }
}
