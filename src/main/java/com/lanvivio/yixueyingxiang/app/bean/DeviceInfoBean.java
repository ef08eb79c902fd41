/*
 * Bundles four device strings given once to the constructor and exposes them through getters only,
 * so an instance cannot change after it is built. A null argument stays null, and toString prints
 * the values as they are.
 */
package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * The device facts sent to the server: model, unique identifier, system and app version.
 */
public class DeviceInfoBean implements Serializable {
    private String device_model;
    private String identifier;
    private String system_version;
    private String app_version;

    /**
     * All four parameters are strings, so swapping two of them, say model and identifier, compiles
     * without complaint; keep this order.
     */
    public DeviceInfoBean(String device_model, String identifier, String system_version, String app_version) {
        this.device_model = device_model;
        this.identifier = identifier;
        this.system_version = system_version;
        this.app_version = app_version;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getSystem_version() {
        return system_version;
    }

    public String getApp_version() {
        return app_version;
    }

    @Override
    public String toString() {
        return "DeviceInfoBean{" +
                "device_model='" + device_model + '\'' +
                ", identifier='" + identifier + '\'' +
                ", system_version='" + system_version + '\'' +
                ", app_version='" + app_version + '\'' +
                '}';
    }
}
