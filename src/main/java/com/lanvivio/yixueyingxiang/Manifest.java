/*
 * Holds one permission name string as a constant for use from code.
 */
package com.lanvivio.yixueyingxiang;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.lanvivio.yixueyingxiang.permission.JPUSH_MESSAGE";
	}
}
