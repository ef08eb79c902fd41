/*
 * Downloads the media behind an image, thumbnail, voice or file message, stores it under a
 * per-conversation directory and reports the outcome through a completion callback. Each public
 * download method first runs notifyCallbackBody, which validates the message and finishes early
 * when the target file already exists. Otherwise it stores the caller's callback and passes a
 * MediaResponseHandler to requestDownload, which rewrites the URL according to its scheme and
 * issues the GET either on the calling thread or on the shared executor. The handler forwards
 * progress, verifies and writes the body, updates the cached conversation and fires the callback,
 * and on failure re-runs the matching download method after a growing delay.
 */
package cn.jpush.im.android.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.tasks.ExecutorHolder;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.internal.Conversation2;
import cn.jpush.im.android.internal.InternalMessage;
import cn.jpush.im.android.db.ConversationCache;

import com.loopj.android.jpush.http.DataAsyncHttpResponseHandler;
import com.qiniu.android.jpush.utils.Crc32;
import com.qiniu.android.jpush.utils.Etag;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.apache.http.Header;

public class MediaDownloader {
	
	/**
	 * Table of log tags, messages and URL parameter names, rebuilt once at class load by unmask
	 * and then indexed by position throughout the class.
	 */
	private static final String[] strings = unmask(new int[] { 91, 87, 41, 21, 91 },
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "");
	/**
	 * Static, so one pool serves every downloader instance for asynchronous requests.
	 */
	public static final ExecutorService executor = ExecutorHolder.createExecutor();

	/**
	 * Assigned by a download method only after its pre-check passes; read by requestDownload's
	 * error paths and by the handler when it finishes or retries.
	 */
	private DownloadCompletionCallback callback;
	/**
	 * Shared by every handler this instance creates, so the limit of three retries applies per
	 * downloader rather than per request.
	 */
	private int retryCount = 0;

	public MediaDownloader() {
	}

	/**
	 * 字符串以五位循环密钥异或存储，此处还原
	 */
	private static String[] unmask(int[] key, String... masked) {
		// Each character is XORed with key[j % key.length], so the key repeats every five
		// characters; with j = 5 the key index wraps back to 0. Results are interned so equal
		// strings share one instance.
		String[] result = new String[masked.length];
		for (int i = 0; i < masked.length; i++) {
			char[] chars = masked[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			result[i] = new String(chars).intern();
		}
		return result;
	}

	/**
	 * 组装下载请求
	 */
	private void requestDownload(String urlStr, ContentType type, boolean thumb, int width, final int height, MediaResponseHandler responseHandler) {
		// A missing or empty scheme ends the request with error 871101 and makes no HTTP call.
		String scheme = ArrayUtils.parseScheme(urlStr);
		String newUrlStr = "";
		if (!TextUtils.isEmpty(scheme)) {
			// Two schemes are handled; any other scheme leaves newUrlStr empty, which reaches the
			// warning and error 871101 at the end of the method.
			if (scheme.equalsIgnoreCase(strings[15])) {
				// Only thumbnails carry the width and height computed by downloadThumbnail; full
				// downloads under this scheme add no size parameters.
				if (thumb) {
					newUrlStr = ArrayUtils.addQueryParams(urlStr, strings[17], "", "", String.valueOf(width), "",
							String.valueOf(height));
				} else {
					newUrlStr = ArrayUtils.addQueryParams(urlStr);
				}
			} else if (scheme.equalsIgnoreCase(strings[13])) {
				// Under this scheme the query parameter depends on content type; a type other than
				// image, voice or file leaves the URL empty and fails with 871101.
				if (type.equals(ContentType.image)) {
					if (thumb)
						newUrlStr = ArrayUtils.addQueryParam(urlStr, strings[19], strings[14]);
					else
						newUrlStr = ArrayUtils.addQueryParam(urlStr, strings[19], null);
				} else if (type.equals(ContentType.voice)) {
					newUrlStr = ArrayUtils.addQueryParam(urlStr, strings[18], null);
				} else if (type.equals(ContentType.file)) {
					newUrlStr = ArrayUtils.addQueryParam(urlStr, strings[10], null);
				}
			}
		} else {
			Logger.logWarnAlt(strings[2], strings[16]);
			Checker.notifyCallback(callback, 871101, strings[3]);
			return;
		}
		Logger.logDebug(strings[2], strings[12] + newUrlStr);

		if (!ArrayUtils.isEmpty(newUrlStr)) {
			// Copied into a final local so the anonymous Callable can capture it.
			final String finalUrlStr = newUrlStr;
			// The async flag decides whether the GET runs on the shared executor or blocks the
			// caller; the handler later uses the same flag to pick how the callback is delivered.
			if (responseHandler.async) {
				Task.execute(new Callable<Object>() {
					
					@Override
					public final Object call() throws Exception {
						Checker.getHttpClient().get(finalUrlStr, responseHandler);
						return null;
					}
				}, executor);
			} else {
				Checker.getHttpClient().get(finalUrlStr, responseHandler);
			}
		} else {
			Logger.logWarnAlt(strings[2], strings[11]);
			Checker.notifyCallback(callback, 871101, strings[3]);
		}
	}

	/**
	 * downloadType: 1 原图, 2 缩略图, 3 语音, 6 文件
	 */
	private static boolean notifyCallbackBody(InternalMessage msg, DownloadCompletionCallback cb,
			int downloadType) {
		// Returning false tells the caller to stop; true means no local copy exists and a download
		// is needed.
		if (!Checker.checkReady(strings[5], cb)) {
			return false;
		}
		// A null message or non-media content fails with 871101 before any path is built.
		if (msg == null || !(msg.getContent() instanceof MediaContent)) {
			Logger.logWarnAlt(strings[2], strings[4]);
			Checker.notifyCallback(cb, 871101, strings[3]);
			return false;
		}

		MediaContent mContent = (MediaContent) msg.getContent();
		String fileName = mContent.getMediaID();
		String filePath = null;

		// Each path is the type-specific directory for the conversation plus the sanitized media
		// ID, the same layout onSuccess writes to, so a finished download is found here next time.
		// Any other downloadType leaves filePath null and the download proceeds.
		switch (downloadType) {
		case 1:
			filePath = FileUtils.buildImagePath(msg.getTargetType(), msg.getTargetID(),
					msg.getTargetAppKey())
					+ File.separator + ArrayUtils.toSafeFileName(fileName);
			break;
		case 3:
			filePath = FileUtils.buildVoicePath(msg.getTargetType(), msg.getTargetID(),
					msg.getTargetAppKey())
					+ File.separator + ArrayUtils.toSafeFileName(fileName);
			break;
		case 2:
			filePath = FileUtils.buildThumbnailPath(msg.getTargetType(),
					msg.getTargetID(), msg.getTargetAppKey())
					+ File.separator + ArrayUtils.toSafeFileName(fileName);
			break;
		case 6:
			filePath = FileUtils.buildFilePath(msg.getTargetType(), msg.getTargetID(),
					msg.getTargetAppKey())
					+ File.separator + ArrayUtils.toSafeFileName(fileName);
			break;
		}

		File file = null;
		if (filePath != null) {
			file = new File(filePath);
		}

		// Cache hit: the existing file is attached to the content, the conversation is updated and
		// success is reported, and false stops the caller from requesting anything.
		if (null != file && file.exists()) {
			if (2 == downloadType) {
				((ImageContent) mContent).setLocalThumbnailPath(filePath);
			} else {
				((MediaContent) mContent).setLocalPath(filePath);
			}

			notifyContentReceived(msg, mContent);
			notifyStatusChanged(msg, MessageStatus.receive_success);

			Checker.dispatchCallback(true, cb, 0, strings[6], file);
			return false;
		}
		return true;
	}

	/**
	 * A conversation that cannot be loaded is silently skipped; the method returns true in either
	 * case.
	 */
	private static boolean notifyContentReceived(InternalMessage msg, MessageContent content) {
		Conversation2 conv = ConversationCache.getInstance().getOrLoadConversation(
				msg.getTargetType(), msg.getTargetID(), msg.getTargetAppKey());
		if (conv != null) {
			conv.updateMessageContent(msg, content);
		}
		return true;
	}

	private static boolean notifyStatusChanged(InternalMessage msg, MessageStatus status) {
		// Only received messages have their status updated; sent messages are left unchanged.
		if (msg.getDirect() == MessageDirect.receive) {
			Conversation2 conv = ConversationCache.getInstance().getOrLoadConversation(
					msg.getTargetType(), msg.getTargetID(), msg.getTargetAppKey());
			if (conv != null) {
				conv.updateMessageStatus(msg, status);
			}
		}
		return true;
	}

	/**
	 * 下载缩略图
	 */
	public final void downloadThumbnail(InternalMessage msg, DownloadCompletionCallback cb, boolean async) {
		String urlStr;
		if (!notifyCallbackBody(msg, cb, 2)) {
			return;
		}

		// Set only after the pre-check passes, so an invalid message or cache hit leaves any
		// earlier callback in place.
		callback = cb;

		ImageContent imgContent = (ImageContent) msg.getContent();
		urlStr = imgContent.getMediaID();
		// The options object only carries the stored image size into calculateInSampleSize;
		// nothing is decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = imgContent.getWidth();
		options.outHeight = imgContent.getHeight();

		// Dimensions are divided by the sample size with integer truncation; for example, a sample
		// size of 4 on a 1200x800 image requests 300x200.
		int w = BitmapFileCache.calculateInSampleSize(options, 150);
		int adjustedWidth = (int) ((options.outWidth / w));
		int adjustedHeight = (int) (options.outHeight / w);

		// The kind string tells the handler which download method to repeat on retry and which
		// directory to write to on success.
		MediaResponseHandler responseHandler = new MediaResponseHandler(msg, strings[0]);
		responseHandler.async = async;
		requestDownload(urlStr, msg.getContentType(), true, adjustedWidth, adjustedHeight, responseHandler);
	}

	/**
	 * 下载图片
	 */
	public final void downloadImage(InternalMessage msg, DownloadCompletionCallback cb, boolean async) {
		String urlStr;
		if (!notifyCallbackBody(msg, cb, 1)) {
			return;
		}

		callback = cb;
		ImageContent ic = (ImageContent) msg.getContent();
		urlStr = ic.getMediaID();

		MediaResponseHandler responseHandler = new MediaResponseHandler(msg, strings[1]);
		responseHandler.async = async;
		requestDownload(urlStr, msg.getContentType(), false, 0, 0, responseHandler);
	}

	/**
	 * 下载语音
	 */
	public final void downloadVoice(InternalMessage msg, DownloadCompletionCallback cb, boolean async) {
		String urlStr;
		if (!notifyCallbackBody(msg, cb, 3)) {
			return;
		}

		callback = cb;
		VoiceContent vc = (VoiceContent) msg.getContent();
		// A suffix is appended to the media ID before scheme handling, so the cache check uses the
		// bare ID while the request uses the extended URL.
		urlStr = vc.getMediaID() + strings[8];

		MediaResponseHandler responseHandler = new MediaResponseHandler(msg, strings[7]);
		responseHandler.async = async;
		requestDownload(urlStr, msg.getContentType(), false, 0, 0, responseHandler);
	}
	
	/**
	 * 下载文件
	 */
	public final void downloadFile(InternalMessage msg, DownloadCompletionCallback cb, boolean async) {
		String urlStr;
		if (!notifyCallbackBody(msg, cb, 6)) {
			return;
		}

		callback = cb;
		FileContent fileContent = (FileContent) msg.getContent();
		urlStr = fileContent.getMediaID();

		MediaResponseHandler responseHandler = new MediaResponseHandler(msg, strings[9]);
		responseHandler.async = async;
		requestDownload(urlStr, msg.getContentType(), false, 0, 0, responseHandler);
	}

	/**
	 * Non-static, so it can reach the enclosing instance's callback, retry counter and download
	 * methods.
	 */
	final class MediaResponseHandler extends DataAsyncHttpResponseHandler {
		private static final String[] strings = unmask(new int[] { 34, 69, 70, 107, 55 },
				"", "", "", "", "", "", "", "", "");
		private InternalMessage message;
		boolean async;
		private String kind;
		/**
		 * Highest progress value already reported; lower or equal values are dropped.
		 */
		private double lastProgress = 0;
		/**
		 * Running total across onProgressData calls for this handler; a retry creates a new
		 * handler, so counting restarts from zero.
		 */
		private int bytesReceived = 0;

		public MediaResponseHandler(InternalMessage message, String type) {
			this.message = message;
			this.kind = type;
		}

		private void retry(String kind) {
			// 下载失败统一重试三次，每次延迟2，4，8秒
			retryCount++;
			// Delays grow as 2^retryCount seconds: 2, 4 and 8 seconds for retries one to three.
			// Thread.sleep blocks whichever thread delivered the failure.
			if (retryCount <= 3) {
				try {
					Thread.sleep((long) (Math.pow(2, retryCount) * 1000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Each retry re-runs the full download method, including the cache check and a
				// fresh handler.
				if (kind.equals(strings[5])) {
					downloadImage(message, callback, async);
				} else if (kind.equals(strings[2])) {
					downloadThumbnail(message, callback, async);
				} else if (kind.equals(strings[1])) {
					downloadVoice(message, callback, async);
				} else if (kind.equals(strings[8])) {
					downloadFile(message, callback, async);
				}
			} else {
				// After the third retry the message is marked receive_fail and the callback gets
				// 871404.
				notifyStatusChanged(message, MessageStatus.receive_fail);
				Checker.notifyCallback(callback, 871404, strings[7]);
			}
		}

		@Override
		public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Every HTTP failure is logged with its status code and then passed to retry.
			Logger.logWarnAlt(strings[0], strings[6] + statusCode);
			retry(kind);
		}

		@Override
		public final void onProgressData(byte[] data, int expectedSize) {
			bytesReceived += data.length;
			// Computed in double; for example, 2048 of 8192 bytes gives 0.25. An expectedSize of
			// zero gives infinity instead of throwing.
			final double progress = bytesReceived / (double) expectedSize;
			// A progress callback is looked up by target ID, app key and message ID; if none is
			// registered, no task is scheduled.
			final ProgressUpdateCallback cb = CallbackRegistry.getSecondaryCallbackByKey(
					message.getTargetID(), message.getTargetAppKey(), message.getId());
			if (cb != null) {
				Executor ex;
				if (cb.isRunInUIThread()) {
					ex = Task.uiExecutor;
				} else {
					ex = Task.backgroundExecutor;
				}
				Task.execute(new Callable<Void>() {
					private static final String[] strings = unmask(new int[] { 75, 22, 28, 76, 11 },
							"", "", "");

					@Override
					public final Void call() throws Exception {
						try {
							// The comparison runs inside the task, so tasks finishing out of order
							// never report a lower value than one already sent.
							if (lastProgress < progress) {
								Checker.dispatchCallback(true, cb, 0, strings[0], progress);
								lastProgress = progress;
							}
						} catch (Throwable e) {
							// Exceptions thrown by the progress callback are logged here and do
							// not reach the HTTP layer.
							Logger.logErrorAltWithThrowable(strings[2], strings[1], e);
						}
						return null;
					}
				}, ex);
			}
		}

		@Override
		public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			boolean checkResponseBody = true;
			MediaContent mContent = (MediaContent) message.getContent();
			// 跳过缩略图和语音校验
			if (kind.equals(strings[2]) || kind.equals(strings[1])) {
				checkResponseBody = true;
			} else {
				// A CRC of 0 makes the code fall back to comparing the body's Etag,
				// case-insensitively, with the stored hash; a null Etag fails verification.
				if (0L == mContent.getCrc()) {
					String hash = Etag.data(responseBody);
					checkResponseBody = hash != null && hash.equalsIgnoreCase(mContent.getHash());
				} else {
					checkResponseBody = mContent.getCrc() == Crc32.bytes(responseBody);
				}
			}

			if (checkResponseBody) {
				File file = null;

				switch (message.getContentType()) {
				case file:
					String filePath = FileUtils.buildFilePath(message.getTargetType(),
							message.getTargetID(), message.getTargetAppKey());
					file = FileUtils.writeBytesToFile(responseBody, filePath, ArrayUtils.toSafeFileName(mContent.getMediaID()));
					mContent.setLocalPath(file.getAbsolutePath());
					break;
				case image:
					ImageContent imgContent = (ImageContent) mContent;
					// The kind string separates original images from thumbnails, which go to
					// different directories and set different local paths.
					if (kind.equals(strings[5])) {
						filePath = FileUtils.buildImagePath(message.getTargetType(), message.getTargetID(), message
								.getTargetAppKey());
						file = FileUtils.writeBytesToFile(responseBody, filePath,
								 ArrayUtils.toSafeFileName(mContent.getMediaID()));
						imgContent.setLocalPath(file.getAbsolutePath());
					} else {
						filePath = FileUtils.buildThumbnailPath(message.getTargetType(),
								message.getTargetID(), message.getTargetAppKey());
						file = FileUtils.writeBytesToFile(responseBody, filePath,
								 ArrayUtils.toSafeFileName(mContent.getMediaID()));
						imgContent.setLocalThumbnailPath(file.getAbsolutePath());
					}
					break;
				case voice:
					filePath = FileUtils.buildVoicePath(message.getTargetType(), message.getTargetID(), message
							.getTargetAppKey());
					file = FileUtils.writeBytesToFile(responseBody, filePath,
							 ArrayUtils.toSafeFileName(mContent.getMediaID()));
					mContent.setLocalPath(file.getAbsolutePath());
					break;
				}
				
				// Status is updated before content, and both run before the callback fires, so the
				// callback sees the stored local path.
				notifyStatusChanged(message, MessageStatus.receive_success);
				notifyContentReceived(message, mContent);

				// Asynchronous requests report through dispatchCallback, while synchronous ones
				// use notifyCallback on the current thread.
				if (async){
					Checker.dispatchCallback(true, callback, 0, strings[4], file);
				} else {
					Checker.notifyCallback(callback, 0, strings[4], file);
				}
				
			} else {
				// A checksum mismatch is handled like a network failure and consumes one of the
				// three retries.
				Logger.logDebug(strings[0], strings[3]);
				retry(kind);
			}
		}

	}
}
