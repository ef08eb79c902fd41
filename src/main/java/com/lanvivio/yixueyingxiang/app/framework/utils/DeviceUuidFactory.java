package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识符: made once from ANDROID_ID (a random one where it is missing or the known
 * shared value of some devices) and kept in the preferences, so it stays the same across runs.
 */
public class DeviceUuidFactory {
    private static final String PREFS_DEVICE_ID = "device_uuid";
    /**
     * The ANDROID_ID many devices of one maker share, useless as an identifier.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static DeviceUuidFactory sInstance;
    private final UUID mUuid;

    private DeviceUuidFactory() {
        String saved = PreUtil.loadString(PREFS_DEVICE_ID, "");
        if (!TextUtils.isEmpty(saved)) {
            // A saved value always wins, so the id never changes once stored. Malformed saved text
            // makes fromString throw IllegalArgumentException.
            mUuid = UUID.fromString(saved);
        } else {
            String androidId = Settings.Secure.getString(SoftApplication.getContextObject().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always gives the same UUID.
                mUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                mUuid = UUID.randomUUID();
            }
            // Saved in both branches, so a random id also survives restarts.
            PreUtil.saveString(PREFS_DEVICE_ID, mUuid.toString());
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance and read and write the preferences
     * once.
     */
    public static synchronized DeviceUuidFactory getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceUuidFactory();
        }
        return sInstance;
    }

    public UUID getDeviceUuid() {
        return mUuid;
    }
}
