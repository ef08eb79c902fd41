package com.lanvivio.yixueyingxiang.app.bean.rest;

import java.io.Serializable;

/**
 * 描述 ：疾病bean
 * Entity of the greenDAO table DISEASE_BEAN (see DiseaseBeanDao) and the item of the disease
 * list sent by the server and stored in res/raw/diseases. Every field is boxed, so a NULL column
 * or an absent key stays null.
 */
public class DiseaseBean implements Serializable {

    private Integer id;
    private String pinyin;
    private String cn;
    private String en;
    private Boolean enabled;

    /**
     * Empty constructor; every field stays null until it is set.
     */
    public DiseaseBean() {
    }

    /**
     * Full constructor in column order id, pinyin, cn, en, enabled; any argument may be null.
     */
    public DiseaseBean(Integer id, String pinyin, String cn, String en, Boolean enabled) {
        this.id = id;
        this.pinyin = pinyin;
        this.cn = cn;
        this.en = en;
        this.enabled = enabled;
    }

    /**
     * Null when the row or item carries no id.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    /**
     * Null for a NULL column or an absent key; unboxing that null to boolean throws
     * NullPointerException.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "DiseaseBean{" +
                "id=" + id +
                ", pinyin='" + pinyin + '\'' +
                ", cn='" + cn + '\'' +
                ", en='" + en + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
