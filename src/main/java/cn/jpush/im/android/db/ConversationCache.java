/*
 * Keeps an in-memory map of Conversation2 objects in front of ConversationDao, keyed by target id
 * with an optional app key appended. Creates, deletes and conversation-level updates (extra,
 * title, last message, unread count) go to ConversationDao first and are then mirrored onto the
 * cached object when one exists; a missing cache entry is only logged. Group-info, member,
 * user-info and flag changes touch only the cached objects. Reads go through
 * getOrLoadConversation, which falls back to the database and caches what it finds. The static
 * block fills the STRINGS table before any method runs, and all callers share the one map through
 * getInstance.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.model.Conversation2;
import cn.jpush.im.android.model.InternalGroupInfo;
import cn.jpush.im.android.model.InternalMessage;
import cn.jpush.im.android.model.InternalUserInfo;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.JsonUtils;
import cn.jpush.im.android.util.Logger;

import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Final class with a private constructor, so getInstance is the only way to obtain the cache.
 */
public final class ConversationCache
{
  /**
   * Created lazily by the synchronized getInstance and never reset, so clearAll empties its map
   * but keeps the object.
   */
  private static ConversationCache instance;
  /**
   * Filled once by the static block with decode applied to each table entry. Every log call uses
   * entry 1 as its tag, and other entries serve as log messages or as ContentValues keys.
   */
  private static final String[] STRINGS;
  /**
   * File.separator, which is "/" on Android, joins target id and app key in buildKey.
   */
  private static final String KEY_SEPARATOR;
  /**
   * Key is buildKey(targetId, appKey). ConcurrentHashMap lets the update methods and the iterating
   * clear*Flag methods run from different threads, but it rejects null keys and values, hence the
   * null and empty guards before put and get.
   */
  private Map<String, Conversation2> conversations = new ConcurrentHashMap();

  static {
	String[] encrypted = {
	  "", "", "", "", "", "", "", "", "", "", "",
	  "", "", "", "", "", "", "", "", "", "", "",
	  "", "", "", "", "", "", "", "", "", "", "",
	  "", "", "", "", "", "", "", "", "", "", ""
	};
	// Same length as the input table, so each STRINGS index matches the index of its source entry.
	String[] decoded = new String[encrypted.length];
	for( int index = 0; index < encrypted.length; index++ ) {
	  decoded[index] = decode(encrypted[index]);
	}
	STRINGS = decoded;
	KEY_SEPARATOR = File.separator;
  }

  // 逐字符异或解码, 密钥按下标每 5 位循环
  private static String decode(String encrypted) {
	char[] chars = encrypted.toCharArray();
	int length = chars.length;
	int index = 0;
	do {
	  int keyIndex = index % 5;
	  // The nested ternary maps index % 5 to a key: 0 gives 85, 1 gives 37, 2 gives 28, 3 gives 80
	  // and 4 gives 125. For example, the character at index 7 uses 7 % 5 = 2 and is XORed with
	  // 28.
	  chars[index] = (char)(chars[index] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 125 : 80 : 28 : 37 : 85));
	  index++;
	} while( index < length );
	// intern returns the canonical instance, so equal decoded strings share one object.
	return new String(chars).intern();
  }

  private ConversationCache() {}
  
  /**
   * Synchronized so that two threads calling it first cannot each create a separate cache with its
   * own map.
   */
  public static synchronized ConversationCache getInstance() {
	if( instance == null ) {
	  instance = new ConversationCache();
	}
	return instance;
  }
  
  /**
   * Keys the conversation by its own target id and app key, so a later lookup must pass the same
   * pair. A null conversation is logged and reported as false, because the map cannot hold null
   * values.
   */
  private boolean putConversation(Conversation2 conversation2) {
	if( conversation2 == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[16]);
	  return false;
	}
	String str = buildKey(conversation2.getTargetId(), conversation2.getTargetAppKey());
	this.conversations.put(str, conversation2);
	return true;
  }
  
  /**
   * Reads straight from ConversationDao and ignores the cache, so it reflects the stored count
   * even when no cached object exists.
   */
  public static int getUnreadCount(ConversationType type, String targetID, String appKey) {
	int unreadCount = ConversationDao.queryUnreadCount(type, targetID, appKey);
	return unreadCount;
  }
  
  private Conversation2 getConversation(String targetId, String appKey) {
	Conversation2 result;
	// Rejecting an empty id here also keeps a null key away from ConcurrentHashMap.get, which
	// would throw.
	if( TextUtils.isEmpty(targetId) ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[5]);
	  result = null;
	} else {
	  String str = buildKey(targetId, appKey);
	  if( TextUtils.isEmpty(str) ) {
	    Logger.logWarnAlt(STRINGS[1], STRINGS[5]);
	    result = null;
	  } else {
	    Conversation2 conversation2 = (Conversation2)this.conversations.get(str);
	    result = conversation2;
	  }
	}
	return result;
  }
  
  /**
   * Returns true once a key is built, whether or not an entry was present, and only false for an
   * empty target id.
   */
  private boolean removeConversation(String targetId, String appKey) {
	boolean result;
	if( TextUtils.isEmpty(targetId) ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[2]);
	  result = false;
	} else {
		String string_1 = buildKey(targetId, appKey);
		this.conversations.remove(string_1);
		result = true;
	}
	return result;
  }
  
  /**
   * A null or empty app key leaves the id alone, so ("123", "") and ("123", null) both give "123",
   * while ("42", "abc") gives "42/abc".
   */
  private static String buildKey(String targetId, String appKey) {
	if( !TextUtils.isEmpty(appKey) ) {
	  targetId = (new StringBuilder()).append(targetId).append(KEY_SEPARATOR).append(appKey).toString();
	}
	return targetId;
  }
  
  /**
   * Group conversations are keyed by the decimal group id with an empty app key, so group 123 maps
   * to key "123".
   */
  public final Conversation2 getGroupConversation(long groupID) {
	return getOrLoadConversation(ConversationType.group, String.valueOf(groupID), "");
  }
  
  /**
   * Inserts the row first and caches the object ConversationDao returns; if that is null,
   * putConversation logs a warning and nothing is cached.
   */
  public final Conversation2 createConversation(ConversationType type, String targetID, String appKey) {
	Conversation2 localConversation = ConversationDao.insertConversation(type, targetID, appKey);
	putConversation(localConversation);
	return localConversation;
  }
  
  public final Conversation2 createConversationWithExtras(ConversationType type, String targetID, String appKey, String extras, long time) {
	Conversation2 localConversation = ConversationDao.insertConversationWithExtras(type, targetID, appKey, extras, time, false);
	putConversation(localConversation);
	return localConversation;
  }
  
  public final Conversation2 createSingleConversation(String targetID, String appKey) {
	return createConversation(ConversationType.single, targetID, appKey);
  }
  
  public final List<Conversation2> getConversations(boolean sort) {
      List<Conversation2> mList = new ArrayList<Conversation2>();
      // 加载所有的会话
      Collection<Conversation2> localConversations = this.conversations.values();
      // Only the counts are compared. With 5 rows stored and 3 cached, all rows are reloaded and
      // each one replaces the cached object under the same key. With equal counts, the cached
      // objects are returned and the database is not read again.
      int count = ConversationDao.queryConversationCount(null, null);
      Logger.logDebug(STRINGS[1], new StringBuilder().append(STRINGS[42]).append(count).append(STRINGS[40]).append(localConversations.size()).toString());
      // 如果两者数量不等
      if( count != localConversations.size() ) {
    	// 从DB中读取全部会话
    	ConversationDao.queryAllConversations(mList);
    	// 将从DB中读取的数据放入缓存
        for( Conversation2 it: mList ) {
          // 会话放入缓存
          putConversation(it);
        }
      } else {
    	// 否则,直接加入集合
    	mList.addAll(localConversations);
      }
      Logger.logDebug(STRINGS[1], new StringBuilder().append(STRINGS[41]).append(mList.size()).toString());
      // 是否需要排序
      if( sort ) {
    	// 排序
        Collections.sort(mList, new LastMsgDateComparator());
      }
      // A new list each call, so callers may sort or change it without touching the map.
      return mList;
  }
  
  /**
   * Changes only the cached group info, never the database. Only keys present in values are
   * applied, and a group that is not cached gives false.
   */
  public final boolean updateGroupInfo(long groupID, ContentValues values) {
	boolean isSuccess = true;
	if( values == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[11]);
	  isSuccess = false;
	} else {
	  String str = String.valueOf(groupID);
	  // A null app key builds the same key as the "" used by the other group methods.
	  Conversation2 localConversationl = getConversation(str, (String)null);
	  if( localConversationl == null ) {
	    Logger.logDebug(STRINGS[1], STRINGS[3]);
	    isSuccess = false;
	  } else {
	    // Assumes a group conversation's target info is an InternalGroupInfo.
	    InternalGroupInfo localGroupInfo = (InternalGroupInfo)localConversationl.getTargetInfo();
	    if( values.containsKey(STRINGS[10]) ) {
	      localGroupInfo.setGroupName(values.getAsString(STRINGS[10]));
	    }
	    if( values.containsKey(STRINGS[8]) ) {
	      localGroupInfo.setGroupDescription(values.getAsString(STRINGS[8]));
	    }
	    if( values.containsKey(STRINGS[13]) ) {
	      localGroupInfo.setOwnerId(values.getAsLong(STRINGS[13]).longValue());
	    }
	    if( values.containsKey(STRINGS[9]) ) {
	      String str1 = values.getAsString(STRINGS[9]);
	      // The member list arrives as a JSON array of longs and replaces the cached id list.
	      List<Long> memberIds = JsonUtils.fromJsonWithType(str1, new TypeToken<List<Long>>() {});
	      localGroupInfo.setMemberIds(memberIds);
	    }
	    if( values.containsKey(STRINGS[12]) ) {
	      localGroupInfo.setMentionFlag(values.getAsInteger(STRINGS[12]));
	    }
	    if( values.containsKey(STRINGS[14]) ) {
	      localGroupInfo.setNotifyFlag(values.getAsInteger(STRINGS[14]));
	    }
	  }
	}
	return isSuccess;
  }
  
  /**
   * The user lookup runs before the group lookup, so a null user list returns false without
   * touching the group. On success, ids are added first and then each returned UserInfo.
   */
  public final boolean addGroupMembers(long groupID, List<Long> memberIDs) {
	boolean isSuccess = true;
	if( memberIDs == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[6]);
	  isSuccess = false;
	} else {
	  UserManager.getInstance();
	  List<UserInfo> list = UserManager.getUsers(memberIDs, -1);
		if( list == null ) {
		 Logger.logWarnAlt(STRINGS[1], STRINGS[6]);
		 isSuccess = false;
		}
	  else {
		String str = String.valueOf(groupID);
		Conversation2 localConversation = getConversation(str, "");
		if( localConversation == null ) {
		  Logger.logDebug(STRINGS[1], STRINGS[3]);
		  isSuccess = false;
		} else {
		  InternalGroupInfo localGroupInfo = (InternalGroupInfo)localConversation.getTargetInfo();
		  localGroupInfo.addMemberIds(memberIDs);
		  for( UserInfo mUserInfo: list ) {
			localGroupInfo.addMemberInfo(mUserInfo);
		  }
		}
	  }
	}
	return isSuccess;
  }
  
  /**
   * With isPersist the database write is unconditional and success stays true. Otherwise the
   * result of tryUpdateConversation decides whether the cache is touched at all.
   */
  public final boolean updateConversation(ConversationType type, String targetId, String appKey, ContentValues values, boolean isPersist) {
	Conversation2 mConversation = null;
	boolean isSuccess = true;
	if( isPersist ) {
	  ConversationDao.updateConversation(type, targetId, appKey, values);
	} else {
	  isSuccess = ConversationDao.tryUpdateConversation(type, targetId, appKey, values);
	}
	if( isSuccess ) {
	  mConversation = getConversation(targetId, appKey);
	  if( mConversation == null ) {
	    Logger.logDebug(STRINGS[1], STRINGS[3]);
	    // An uncached conversation still reports success, because the database side has already
	    // been handled.
	    return isSuccess;
	  }
	  if( values.containsKey(STRINGS[25]) ) {
	    mConversation.setExtra(values.getAsString(STRINGS[25]));
	  }
	  if( values.containsKey(STRINGS[36]) ) {
	    mConversation.setTitle(values.getAsString(STRINGS[36]));
	  }
	  if( values.containsKey(STRINGS[34]) ) {
	    mConversation.setUnreadCount(values.getAsInteger(STRINGS[34]).intValue());
	  }
	  if( values.containsKey(STRINGS[35]) ) {
	    mConversation.setLastMsgDate(values.getAsLong(STRINGS[35]).longValue());
	  }
	  if( values.containsKey(STRINGS[39]) ) {
	    mConversation.setLatestText(values.getAsString(STRINGS[39]));
	  }
	  if( values.containsKey(STRINGS[38]) ) {
	    // The stored string must equal an enum constant's name exactly, or valueOf throws
	    // IllegalArgumentException; the same holds for ConversationType below.
	    ContentType localContentType = ContentType.valueOf(values.getAsString(STRINGS[38]));
	    mConversation.setLatestType(localContentType);
	  }
	  if( values.containsKey(STRINGS[37]) ) {
	    mConversation.setSecondaryText(values.getAsString(STRINGS[37]));
	  }
	  if( values.containsKey(STRINGS[33]) ) {
	    ConversationType localConversationType = ConversationType.valueOf(values.getAsString(STRINGS[33]));
	    mConversation.setType(localConversationType);
	  }
	}
	return isSuccess;
  }
  
  /**
   * Writes the database first and always returns true, even when the conversation is not cached.
   */
  public final boolean updateLastMessage(ConversationType conversationType, String targetID, String appKey, InternalMessage messageDetailBean) {
	ConversationDao.updateLastMessage(conversationType, targetID, appKey, messageDetailBean);

	Conversation2 localConversation = getConversation(targetID, appKey);
	if( localConversation == null ) {
	  Logger.logDebug(STRINGS[1], STRINGS[3]);
	} else {
	  String lastMessage;
	  if( messageDetailBean != null ) {
	    localConversation.setLatestInternalMessage(messageDetailBean);
	    ContentType lastMsgType = messageDetailBean.getContentType();
	    localConversation.setLatestType(lastMsgType);
	    long lastMsgDate = messageDetailBean.getCreateTime();
	    localConversation.setLastMsgDate(lastMsgDate);
	    // For a non-text message the latest text stays at its previous value, since only
	    // TextContent supplies text.
	    if( ContentType.text != lastMsgType ) {
	      return true;
	    }
	    lastMessage = ((TextContent)messageDetailBean.getContent()).getText();
	  } else {
	    // A null message resets the cache to "no last message": type text and empty latest text.
	    localConversation.setLatestMessage((Message) null);
	    localConversation.setLatestType(ContentType.text);
	    lastMessage = "";
	  }
	  localConversation.setLatestText(lastMessage);
	}

	return true;
  }
  
  /**
   * Title and display title are both set to the new title, so a display title derived earlier is
   * overwritten.
   */
  public final boolean updateConversationTitle(ConversationType type, String targetId, String appKey, String newTitle) {
	ConversationDao.updateTitle(type, targetId, appKey, newTitle);
	Conversation2 localConversation = getConversation(targetId, appKey);
	if( localConversation == null ) {
	  Logger.logDebug(STRINGS[1], STRINGS[3]);
	} else {
	  localConversation.setTitle(newTitle);
	  localConversation.setDisplayTitle(newTitle);
	}
	return true;
  }
  
  /**
   * Changes only the cached target info of a single conversation keyed by user id and app key.
   * Only keys present in values are applied.
   */
  public final boolean updateUserInfo(String userID, String appkey, ContentValues values) {
	boolean isSuccess = true;
	if( values == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[23]);
	  isSuccess = false;
	} else {
	  String str = userID;
	  Conversation2 localConversation = getConversation(str, appkey);
	  // No cached conversation for this user means nothing to update, which counts as success.
	  if( localConversation == null ) {
		isSuccess = true;
	  } else {
		InternalUserInfo userInfo = (InternalUserInfo)localConversation.getTargetInfo();
		if( userInfo == null ) {
		  Logger.logDebug(STRINGS[1], STRINGS[3]);
		  isSuccess = false;
		} else {
		  Logger.logDebug(STRINGS[1], new StringBuilder().append(STRINGS[22]).append(values.toString()).toString());
		  if( values.containsKey(STRINGS[25]) ) {
			userInfo.setUserName(values.getAsString(STRINGS[25]));
		  }
		  if( values.containsKey(STRINGS[29]) ) {
			userInfo.setAvatar(values.getAsString(STRINGS[29]));
		  }
		  if( values.containsKey(STRINGS[19]) ) {
			userInfo.setBlacklist(values.getAsInteger(STRINGS[19]));
		  }
		  if( values.containsKey(STRINGS[26]) ) {
			userInfo.setGender(values.getAsString(STRINGS[26]));
		  }
		  if( values.containsKey(STRINGS[31]) ) {
			userInfo.setNickname(values.getAsString(STRINGS[31]));
		  }
		  if( values.containsKey(STRINGS[21]) ) {
			userInfo.setSignature(values.getAsString(STRINGS[21]));
		  }
		  if( values.containsKey(STRINGS[28]) ) {
			userInfo.setRegion(values.getAsString(STRINGS[28]));
		  }
		  if( values.containsKey(STRINGS[20]) ) {
			userInfo.setStar(values.getAsInteger(STRINGS[20]));
		  }
		  if( values.containsKey(STRINGS[27]) ) {
			userInfo.setNotename(values.getAsString(STRINGS[27]));
		  }
		  if( values.containsKey(STRINGS[17]) ) {
			userInfo.setNoteText(values.getAsString(STRINGS[17]));
		  }
		  if( values.containsKey(STRINGS[24]) ) {
			userInfo.setTimestamp(values.getAsLong(STRINGS[24]).longValue());
		  }
		  if( values.containsKey(STRINGS[12]) ) {
			Logger.logDebug(STRINGS[1], new StringBuilder().append(STRINGS[18]).append(values.getAsInteger(STRINGS[12])).toString());
			userInfo.setFlag(values.getAsInteger(STRINGS[12]).intValue());
		  }
		  if( values.containsKey(STRINGS[32]) ) {
			// Only the value 1 marks a friend; 0 or any other number clears the flag.
			int flag = values.getAsInteger(STRINGS[32]).intValue();
			userInfo.setFriendFlag(flag == 1);
		  }
		  if( values.containsKey(STRINGS[30]) ) {
			userInfo.setAddress(values.getAsString(STRINGS[30]));
		  }
		}
	  }
	}
	return isSuccess;
  }
  
  /**
   * Returns null until the SDK reports itself initialized. For single conversations an empty app
   * key is replaced by the app's own key, so a lookup with "" and one with the app's key reach the
   * same entry. On a cache miss the database row, if any, is cached and returned; if there is no
   * row, the result is null and nothing is cached.
   */
  public final Conversation2 getOrLoadConversation(ConversationType type, String targetId, String appKey) {
	boolean check = Checker.checkInitialized(STRINGS[7], null);
	Conversation2 localConversation1;
	Conversation2 localConversation2 = null;
	if( !check ) {
	  localConversation1 = null;
	} else {
	  if( ConversationType.single == type ) {
		boolean flag = TextUtils.isEmpty(appKey);
		if( flag ) {
		  String appkey = JCoreInterface.getAppKey();
		  appKey = appkey;
		}
	  }
	  Conversation2 localConversation = getConversation(targetId, appKey);
	  if( localConversation == null ) {
		localConversation2 = ConversationDao.queryConversation(type, targetId, appKey);
		if( localConversation2 != null ) {
		  putConversation(localConversation2);
		  localConversation1 = localConversation2;
		} else {
		  localConversation1 = localConversation2;
		}
	  } else {
	    localConversation1 = localConversation;
	  }
	}
	return localConversation1;
  }
  
  /**
   * Goes through the same app-key substitution, so an empty app key refers to the app's own users.
   */
  public final Conversation2 getOrLoadSingleConversation(String targetID, String appKey) {
	  return getOrLoadConversation(ConversationType.single, targetID, appKey);
  }
  
  /**
   * Only cached group conversations are reset; rows that were never loaded keep their stored flag.
   */
  public final void clearGroupMentionFlag() {
	for (Conversation2 localConversation: this.conversations.values()) {
	  if( ConversationType.group == localConversation.getType() ) {
	    ((InternalGroupInfo)localConversation.getTargetInfo()).setMentionFlag(0);
	  }
	}
  }
  
  /**
   * Returns false without side effects when the SDK is not initialized. Otherwise it deletes the
   * row before evicting the cache entry, so a lookup between the two steps cannot reload the
   * deleted row, and then it cancels the group's notification.
   */
  public final boolean deleteGroupConversation(long groupID) {
	boolean isSuccess = Checker.checkInitialized(STRINGS[43], null);
	if( !isSuccess ) {
	  return false;
	} else {
	  String str = String.valueOf(groupID);
	  ConversationType localConversationType = ConversationType.group;
	  ConversationDao.deleteConversation(localConversationType, str, "");
	  removeConversation(str, "");
	  MessageNotifier.getInstance().cancelNotification(str, "");
	  return true;
	}
  }
  
  /**
   * Cache-only, like the other member updates. The ids are removed as a batch and then each id's
   * member info is removed.
   */
  public final boolean removeGroupMembers(long groupID, List<Long> memberIDs) {
	Conversation2 localConversation = null;
	boolean isSuccess = true;
	if( memberIDs == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[4]);
	  return false;
	} else {
		String str = String.valueOf(groupID);
		localConversation = getConversation(str, "");
	}
	if( localConversation == null ) {
	  Logger.logDebug(STRINGS[1], STRINGS[3]);
	  isSuccess = false;
	} else {
	  InternalGroupInfo localGroupInfo = (InternalGroupInfo)localConversation.getTargetInfo();
	  localGroupInfo.removeMemberIds(memberIDs);
	  for ( Long localLong: memberIDs ) {
		localGroupInfo.removeMemberInfo(Long.valueOf(localLong.longValue()));
	  }
	}
	return isSuccess;
  }
  
  /**
   * Always returns true. The cache copy is updated only if the conversation is already cached.
   */
  public final boolean updateConversationExtra(ConversationType type, String targetId, String appKey, String extra) {
	ConversationDao.updateExtra(type, targetId, appKey, extra);
	Conversation2 localConversation = getConversation(targetId, appKey);
	if( localConversation == null ) {
	  Logger.logDebug(STRINGS[1], STRINGS[3]);
	} else {
	  localConversation.setExtra(extra);
	}
	return true;
  }
  
  /**
   * Like clearGroupMentionFlag, this affects only groups currently held in the map.
   */
  public final void clearGroupNotifyFlag() {
	for ( Conversation2 localConversation: this.conversations.values() ) {
	  if( ConversationType.group == localConversation.getType() ) {
		((InternalGroupInfo)localConversation.getTargetInfo()).setNotifyFlag(0);
	  }
	}
  }
  
  /**
   * Replaces the whole id list and then lets the group info rebuild its member infos from it.
   */
  public final boolean setGroupMembers(long groupID, List<Long> memberIDs) {
	Conversation2 localConversation = null;
	boolean isSuccess = true;
	if( memberIDs == null ) {
	  Logger.logWarnAlt(STRINGS[1], STRINGS[4]);
	  return false;
	} else {
	  String str = String.valueOf(groupID);
	  localConversation = getConversation(str, "");
	}
	if( localConversation == null ) {
	  Logger.logDebug(STRINGS[1], STRINGS[3]);
	  isSuccess = false;
	} else {
	  InternalGroupInfo localGroupInfo = (InternalGroupInfo)localConversation.getTargetInfo();
	  localGroupInfo.setMemberIds(memberIDs);
	  localGroupInfo.refreshMemberInfos();
	}
	return isSuccess;
  }
  
  /**
   * Same order as deleteGroupConversation, but the app key takes part in the key, the row match
   * and the notification.
   */
  public final boolean deleteSingleConversation(String targetID, String appKey) {
	boolean isSuccess = Checker.checkInitialized(STRINGS[15], null);
	if( !isSuccess ) {
	  return false;
	} else {
	  ConversationType localConversationType = ConversationType.single;
	  ConversationDao.deleteConversation(localConversationType, targetID, appKey);
	  removeConversation(targetID, appKey);
	  MessageNotifier.getInstance().cancelNotification(targetID, appKey);
	  return true;
	}
  }
  
  /**
   * Empties only the memory map; stored rows remain, and the next getOrLoadConversation or
   * getConversations call reloads them.
   */
  public final void clearAll() {
	this.conversations.clear();
  }
  
  /**
   * Resets the stored count first and always returns true; a cached copy, if present, is set to 0
   * to match.
   */
  public final boolean resetUnreadCount(ConversationType type, String targetId, String appKey) {
	ConversationDao.resetUnreadCount(type, targetId, appKey);
	Conversation2 localCOnversation = getConversation(targetId, appKey);
	if(localCOnversation == null) {
	  Logger.logDebug(STRINGS[1], STRINGS[0]);
	} else {
	  localCOnversation.setUnreadCount(0);
	}
	return true;
  }
  
  /**
   * Orders conversations by last message date, newest first.
   */
  private final class LastMsgDateComparator
    implements Comparator
  {
    private LastMsgDateComparator() {}
    
    @Override
    public final int compare(Object o1, Object o2) {
      Conversation2 c1 = (Conversation2)o1;
      Conversation2 c2 = (Conversation2)o2;
      // Dates 200 and 100 give -1, so 200 sorts first. Equal dates give 0, and because
      // Collections.sort is stable, they keep their order from the list.
      return c1.getLastMsgDate() > c2.getLastMsgDate() ? -1 : c1.getLastMsgDate() < c2.getLastMsgDate() ? 1 : 0;
    }
  }
}
