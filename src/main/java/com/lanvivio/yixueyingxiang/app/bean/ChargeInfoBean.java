package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * Charge details of a paid video. Nothing reads its contents yet, so it holds no fields; it is
 * carried as the charge_info object of VideoBean and ChargeResp.
 */
public class ChargeInfoBean implements Serializable {
}
