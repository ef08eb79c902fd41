package com.lanvivio.yixueyingxiang.app.bean;

import java.io.Serializable;

/**
 * A membership level: the current and the next one of a MemberStatus. The app reads none of its
 * keys.
 */
public class LevelBean implements Serializable {
}
