/*
 * Validates and dispatches requests to set a push alias and a tag set. setTagAlias is the
 * caller-side entry: it checks push state and initialization, draws a request id, stores any
 * callback in CallbackRegistry under that id and passes alias and tags to ServiceInterface,
 * reporting early failures straight to the callback. processTagAliasRequest reads an alias, tag
 * list and request id from a Bundle. It applies a shared rate limit, validates both values, joins
 * the tags, caps their byte size and sends a TagAliasRequest through IJpushCore. Failures there
 * are reported as a broadcast carrying the error code and request id.
 */
package cn.jpush.android.action;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.ErrorCode;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasCallbackInfo;
import cn.jpush.android.JPushUtils;
import cn.jpush.android.service.CallbackRegistry;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.ConfigChecker;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.TagAliasValidator;
import cn.jpush.protocol.TagAliasRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签和别名选项
 *
 */
public final class TagAliasOperator {
	/**
	 * Filled once by the static initializer; its entries are used by index as log text, broadcast
	 * action and extra names, and Bundle and JSON keys.
	 */
	private static final String[] STRINGS;
	private static final String TAG;
	/**
	 * Shared by all callers: holds timestamps of accepted requests, at most ten after any accepted
	 * call.
	 */
	private static ConcurrentLinkedQueue<Long> requestTimes;
	
	static {
		String[] encoded = new String[]{
				"", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
		TAG = STRINGS[2];
		requestTimes = new ConcurrentLinkedQueue();
	}
	
	// XOR-decodes a string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 77;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Allows ten requests per ten seconds. With ten stored times from 0 to 9000, a call at 9500
	 * sees 9500 - 0 <= 10000 and is refused; a call at 10001 passes and replaces the oldest entry.
	 */
	private static boolean checkRateLimit(long now) {
		if (requestTimes.size() >= 10) {
			if (now - requestTimes.element() <= 10000L) {
				return false;
			}
			
			// Drains down to nine entries so the offer below leaves exactly ten.
			while (requestTimes.size() >= 10) {
				requestTimes.poll();
			}
		}
		
		requestTimes.offer(now);
		return true;
	}
	
	/**
	 * Returns null for null input and the same set for empty input; otherwise returns a new set of
	 * the non-empty, valid tags, logging each rejected one.
	 */
	public static Set<String> filterValidTags(Set<String> tags)
	{
		if (tags == null) {
			return null;
		}
		
		if (tags.isEmpty()) {
			return tags;
		}
		
		// LinkedHashSet keeps the input iteration order, so the 1000-tag cap keeps the first tags
		// seen.
		Set filteredTags = new LinkedHashSet();
		int count = 0;
		
		for (String tag : tags) {
			if ((!TextUtils.isEmpty(tag)) && (TagAliasValidator.isValidTag(tag))) {
				filteredTags.add(tag);
				count++;
				
				if (count >= 1000) {
					Logger.warn(TAG, STRINGS[4]);
					return filteredTags;
				}
			} else {
				Logger.notice(TAG, STRINGS[5] + tag);
			}
		}
		
		return filteredTags;
	}
	
	private static void invokeCallback(int errorCode, TagAliasCallbackInfo callbackInfo) {
		if ((callbackInfo != null) && (callbackInfo.callback != null))
			callbackInfo.callback.gotResult(errorCode, callbackInfo.alias, callbackInfo.tags);
	}
	
	/**
	 * Returns null for null input, "" for an empty set, and null when no tag is valid. Otherwise
	 * it concatenates valid tags in iteration order, stopping after 1000.
	 */
	public static String joinTags(Set<String> tags)
	{
		if (tags == null) {
			return null;
		}
		
		if (tags.isEmpty()) {
			return "";
		}
		
		String validTags = null;
		int count = 0;
		
		for (String tag : tags) {
			if ((!TextUtils.isEmpty(tag)) && (TagAliasValidator.isValidTag(tag))) {
				if (validTags != null) {
					tag = validTags + "" + tag;
				}
				count++;
				validTags = tag;
				
				if (count >= 1000) {
					break;
				}
			} else {
				Logger.notice(TAG, STRINGS[24] + tag);
			}
		}
		
		return validTags;
	}
	
	/**
	 * Catches any Throwable, so a failed broadcast is only logged and never reaches the caller.
	 */
	private static void sendResultBroadcast(Context context, int errorCode, long rid) {
		try {
			Intent intentBroadcast = new Intent();
			intentBroadcast.addCategory(JPushUtils.category);
			intentBroadcast.setAction(STRINGS[7]);
			intentBroadcast.putExtra(STRINGS[8], errorCode);
			intentBroadcast.putExtra(STRINGS[6], rid);
			context.sendBroadcast(intentBroadcast);
		} catch (Throwable e) {
			Logger.warn(TAG, STRINGS[9] + e.getMessage());
		}
	}
	
	public static void processTagAliasRequest(Context context, Bundle data, IJpushCore mIJpushCore)
	{
		String alias = data.getString(STRINGS[21]);
		ArrayList tagsList = data.getStringArrayList(STRINGS[11]);
		long rid = data.getLong(STRINGS[22], 0L);
		
		Set tags = null;
		if (tagsList != null) {
			// Copying into a HashSet drops duplicate tags before validation.
			tags = new HashSet(tagsList);
		}
		
		// The rate check runs before validation, so requests later rejected as invalid still use a
		// slot.
		if (!checkRateLimit(System.currentTimeMillis())) {
			Logger.error(TAG, STRINGS[19]);
			sendResultBroadcast(context, ErrorCode.TOO_FREQUENT, rid);
			return;
		}
		
		if (alias != null) {
			int errorCode = TagAliasValidator.checkAlias(alias);
			if (errorCode != 0) {
				Logger.debug(TAG, STRINGS[17] + alias + STRINGS[14]);
				sendResultBroadcast(context, errorCode, rid);
				return;
			}
		}
		
		if (tags != null) {
			int errorCode = TagAliasValidator.checkTags(tags);
			if (errorCode != 0) {
				Logger.debug(TAG, STRINGS[10]);
				sendResultBroadcast(context, errorCode, rid);
				return;
			}
		}
		
		String ts = joinTags(tags);
		// An empty tag list joins to "" rather than null, so it counts as a present value here.
		if ((alias == null) && (ts == null)) {
			Logger.notice(TAG, STRINGS[15]);
			sendResultBroadcast(context, ErrorCode.EMPTY_TAG_AND_ALIAS, rid);
			return;
		}
		
		if (ts != null) {
			String cleanedAlias = ts.replaceAll("", "");
			int size = 0;
			if (!TextUtils.isEmpty(cleanedAlias)) {
				// The byte count uses the platform default charset.
				size = 0 + cleanedAlias.getBytes().length;
			}
			
			Logger.verbose(TAG, STRINGS[13] + size);
			if (size > 7000) {
				sendResultBroadcast(context, ErrorCode.TAGS_TOO_LONG, rid);
				Logger.warn(TAG, STRINGS[23]);
				return;
			}
		}
		Logger.debug(TAG, STRINGS[12] + alias + STRINGS[20] + ts);
		
		JSONObject json = new JSONObject();
		try {
			if (alias != null) {
				json.put(STRINGS[21], alias);
			}
			if (ts != null) {
				json.put(STRINGS[11], ts);
			}
			
			TagAliasRequest requestBody = new TagAliasRequest(rid, JCoreInterface.getAppKey(), json.toString());
			
			// When no core is given, the request is only logged and no result broadcast is sent.
			if (mIJpushCore == null) {
				Logger.severe(TAG, STRINGS[16]);
				return;
			}
			
			mIJpushCore.sendRequest(requestBody, 20000);
		} catch (JSONException e) {
			Logger.error(TAG, STRINGS[18] + e.getMessage());
		}
	}
	
	/**
	 * A null context throws. A stopped push service or missing initialization is reported
	 * synchronously through the callback. Otherwise the work goes to ServiceInterface.
	 */
	public static void setTagAlias(Context context, String mAlias, Set<String> mTags, TagAliasCallback callback)
	{
		if (context == null) {
			throw new IllegalArgumentException(STRINGS[1]);
		}
		// The config check runs only in debug mode and only logs; it never stops the request.
		if (JCoreInterface.getDebugMode()) {
			boolean isValidAppKey = ConfigChecker.isConfigValid(context);
			if (!isValidAppKey) {
				Logger.debug(TAG, STRINGS[0]);
			}
		}
		
		TagAliasCallbackInfo callbackInfo = new TagAliasCallbackInfo(mAlias, mTags, callback, System.currentTimeMillis());
		
		int errorCode;
		
		if (ServiceInterface.isPushStopped(context)) {
			errorCode = ErrorCode.PUSH_STOPPED;
		} else {
			// Uses the application context so the stored request does not hold an Activity or
			// other short-lived context.
			if (!(context instanceof Application)) {
				context = context.getApplicationContext();
			}
			
			if (JPushUtils.isInitialized(context)) {
				long rid = JCoreInterface.getNextRid();
				
				// A callback is stored only when one was given, keyed by the same rid passed to
				// ServiceInterface.
				if (callbackInfo.callback != null) {
					CallbackRegistry.getInstance().addCallback(Long.valueOf(rid), callbackInfo);
				}
				
				Logger.info(TAG, STRINGS[3] + rid);
				
				CallbackRegistry.getInstance().init(context);
				
				ArrayList tagList = null;
				if (mTags != null) {
					tagList = new ArrayList(mTags);
				}
				ServiceInterface.setAliasAndTags(context, mAlias, tagList, rid);
				
				// Returns without invoking the callback here; only the failure paths below call it
				// directly.
				return;
			}
			
			errorCode = ErrorCode.NOT_INITIALIZED;
		}
		
		// Does nothing when no callback was supplied.
		invokeCallback(errorCode, callbackInfo);
	}
}
