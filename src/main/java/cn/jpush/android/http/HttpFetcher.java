/*
 * Fetches a URL with HTTP GET and a bounded number of retries, in two forms. requestResponse
 * returns the library HttpResponse from HttpUtils.httpGet. downloadBytes hands off to readBytes,
 * which opens an HttpURLConnection itself and returns the body bytes or null. Both set the same
 * two request properties from the shared strings table, and on SDK levels below 8 also set a
 * system property. Both clamp the retry interval to 200–60000 ms, falling back to 2000 ms, and
 * ignore interrupts while sleeping between attempts.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher {
	/**
	 * Messages and header values indexed by position, built once in the static block and read by
	 * both fetch methods.
	 */
	private static final String[] strings;

	// 字符串表在加载时逐字符异或解码
	static {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int mask;
				// The mask repeats every 5 characters, so position 7 uses the same mask as
				// position 2, which is 120.
				switch (position % 5) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 118;
					break;
				default:
					mask = 87;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	public static HttpResponse requestResponse(String url, int retryTimes, long retryInterval) {
		Logger.debug(strings[9], (strings[19]) + url);
		// An interval of 100 becomes 2000. retryTimes is not clamped, so a negative value still
		// allows one attempt.
		if (retryInterval < 200L || retryInterval > 60000L) {
			retryInterval = 2000L;
		}
		// Counts the retries made after the first attempt, so there are at most retryTimes + 1
		// requests.
		int attemptCount = 0;
		HttpResponse response = null;
		while (true) {
			try {
				HttpRequest request = new HttpRequest(url);
				request.setRequestProperty(HttpFetcher.strings[3], strings[11]);
				request.setRequestProperty(HttpFetcher.strings[4], HttpFetcher.strings[16]);
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty(HttpFetcher.strings[13], HttpFetcher.strings[10]);
				}
				response = HttpUtils.httpGet(null, request);
				int responseCode;
				responseCode = response.getResponseCode();
				Logger.verbose(HttpFetcher.strings[9], (HttpFetcher.strings[14]) + responseCode);
				// Only a 200 ends the loop through break. Any other code is retried, and once
				// retries run out the most recently assigned response is returned, which may be
				// non-200 or null.
				if (responseCode == 200) {
					break;
				}
			} catch (Exception e) {
				Logger.reportException(HttpFetcher.strings[9], HttpFetcher.strings[15], e);

			} catch (AssertionError ea) {
				Logger.info(HttpFetcher.strings[9], (HttpFetcher.strings[18]) + ea.toString());
			}
			if (attemptCount >= retryTimes) {
				return response;
			}
			attemptCount++;
			try {
				// The wait is the same each time, unlike the growing backoff in readBytes.
				Thread.sleep(retryInterval);
			} catch (InterruptedException e) {
			}
		}
		return response;
	}

	/*
	下载资源。
	 */
	public static byte[] downloadBytes(String url, int retryTimes, long retryInterval, int threadId) {
		return readBytes(url, retryTimes, retryInterval);
	}

	// 响应码不是 200 或出现异常时，按递增的间隔重试
	private static byte[] readBytes(String ur, int h, long init) {
		int fetchCount = 1;
		// A count outside 1–10 falls back to 1. For example, 0 or 15 gives one retry, which means
		// two connection attempts.
		if (h > 0 && h <= 10) {
			fetchCount = h;
		}
		long total = 2000L;
		if (init >= 200L && init <= 60000L) {
			total = init;
		}
		Logger.debug(strings[9], (strings[7]) + ur);
		InputStream inputstream = null;
		HttpURLConnection httpURLConnection = null;
		int spin = 0;
		while (true) {
			boolean received = false;
			int responseCode = -1;
			int streamSize = -1;
			byte[] data = null;
			try {
				httpURLConnection = (HttpURLConnection) (new URL(ur)).openConnection();
				httpURLConnection.setRequestProperty(HttpFetcher.strings[4], strings[16]);
				httpURLConnection.addRequestProperty(HttpFetcher.strings[3], strings[11]);

				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty(HttpFetcher.strings[13], HttpFetcher.strings[10]);
				}
				// getResponseCode sends the request and waits for the status line.
				responseCode = httpURLConnection.getResponseCode();
				Logger.verbose(HttpFetcher.strings[9], (HttpFetcher.strings[14]) + responseCode);
				if (responseCode == 200) {
					// getContentLength returns -1 when the length is not known.
					streamSize = httpURLConnection.getContentLength();
					inputstream = httpURLConnection.getInputStream();
					if (inputstream != null) {
						data = HttpUtils.readInputStream(inputstream);
					} else {
						data = null;
					}
					received = true;
				}
			} catch (SSLPeerUnverifiedException ssl) {
				Logger.warn(strings[9], strings[6]);
			} catch (Exception external) {
				Logger.reportException(strings[9], strings[15], external);
			} finally {
				// The stream and connection are released after every attempt, including a
				// successful one, since the body is already in memory.
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException ignored) {
					}
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			if (received) {
				if (200 == responseCode) {
					try {
						// A declared length of 0 returns null. Reading 500 bytes against a
						// declared 1000 returns null as truncated. A length of -1 always passes
						// the check.
						if (streamSize != 0) {
							if (data.length < streamSize) {
								Logger.debug(HttpFetcher.strings[9], HttpFetcher.strings[17]);
								return null;
							}
							return data;
						} else {
							Logger.debug(strings[9], strings[12]);
							return null;
						}
					} catch (Exception e) {
						Logger.reportException(strings[9], strings[2], e);
						return null;
					}
				}
				if (400 == responseCode) {
					Logger.debug(strings[9], (strings[8]) + ur);
					return null;
				}
				if (404 == responseCode) {
					Logger.debug(strings[9], (strings[0]) + ur);
					return null;
				}
				Logger.debug(strings[9], (strings[5]) + responseCode + strings[1] + ur);
				return null;
			}
			if (spin >= fetchCount) {
				return null;
			}
			spin++;
			try {
				// The backoff grows linearly: with 2000 ms, the waits are 2000 ms, then 4000 ms,
				// and so on.
				Thread.sleep(spin * total);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
