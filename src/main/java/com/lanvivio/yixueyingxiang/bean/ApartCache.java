/*
 * Two static fields, both null until code assigns them, shared across the process as a cache.
 */
package com.lanvivio.yixueyingxiang.bean;

import java.util.ArrayList;

public class ApartCache {

	public static String[] apart = null;
	public static ArrayList<String[]> apartments = null;
}
