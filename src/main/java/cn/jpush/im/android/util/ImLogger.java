/*
 * Supplies the fixed tag that BaseLogger uses as its common log tag, decoding it once at class
 * load with a five-key XOR cycle.
 */
package cn.jpush.im.android.util;

import cn.jiguang.api.BaseLogger;

public final class ImLogger extends BaseLogger {

	private final static String logTag = decode("");

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int k = i % 5;
			chars[i] = (char) (chars[i] ^ (k == 0 ? 48 : k == 1 ? 101 : k == 2 ? 56 : k == 3 ? 65 : 103));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public final String getCommonTag() {
		return logTag;
	}
}
