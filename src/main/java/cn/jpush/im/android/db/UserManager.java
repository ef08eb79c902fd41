/*
 * Keeps an in-memory map from user id to `MemberDisplay` in front of `UserDao` and `DatabaseOps`.
 * Reads check the map first, fall back to the database and cache whatever they find. Writes go to
 * the database first and then patch the cached object in place, if there is one, so callers
 * holding that same object see the change. The bulk `clear…` and `reset…` methods zero one column
 * across the table and then apply the same reset to every cached entry. `getUsers` merges cached
 * and loaded users and restores the caller's id order with `UserOrderComparator`.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.entity.MemberDisplay;
import cn.jpush.im.android.util.UserIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserManager {

    /**
     * Index 0 is the table name given to every `updateSync` call here; the other entries are the
     * column names and selection clauses paired with it in `clearBlacklist`, `resetStatus` and
     * `clearMute`.
     */
    private static final String[] strings = {
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22),
        decode("", 66, 6, 35, 38, 22)
    };
    /**
     * `ConcurrentHashMap` rejects null keys and values, which is why `cacheUser` skips null users.
     * Entries are only removed by `clearCache`. The map holds the same objects it hands out, so a
     * mutation through any reference is shared.
     */
    private static Map<Long, MemberDisplay> cache = new ConcurrentHashMap<Long, MemberDisplay>();
    /**
     * The rest of the class is static and never reads this field; only `getInstance` creates it,
     * lazily.
     */
    private static UserManager instance = null;

    private UserManager() {
    }

    /**
     * Reverses the XOR obfuscation of the string constants; the key repeats every five chars.
     */
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static long insertUser(SQLiteDatabase sqlitedatabase, String username) {
        // Passes the caller's database handle straight to `UserDao.findUserId` and returns the id
        // it yields.
        long l = UserDao.findUserId(sqlitedatabase, username);
        return l;
    }

    public static MemberDisplay getUser(long userId) {
        // A cache hit returns the shared cached object without touching the database.
        Object obj = getCached(userId);
        if (obj == null) {
            obj = UserDao.findUserById(userId);
            // A null lookup result is not cached, so repeated queries for an unknown id go to the
            // database every time.
            if (obj != null) {
                cacheUser(((MemberDisplay) (obj)));
            }
            return ((MemberDisplay) (obj));
        } else {
            return ((MemberDisplay) (obj));
        }
    }

    public static MemberDisplay getUserByAccount(String username, String appKey) {
        // The account is turned into a numeric id by `UserIdUtil.toUserId`; from there the lookup
        // follows the same cache-then-database path as `getUser`.
        long userId = UserIdUtil.toUserId(username, appKey);
        Object obj = getCached(userId);
        if (obj == null) {
            obj = UserDao.findUserById(userId);
            if (obj != null) {
                cacheUser(((MemberDisplay) (obj)));
            }
            return ((MemberDisplay) (obj));
        } else {
            return ((MemberDisplay) (obj));
        }
    }

    public static synchronized UserManager getInstance() {
        // The method is already `synchronized` on the class, so this inner block takes the same
        // lock again and adds no extra exclusion.
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
            return instance;
        }
    }

    public static List<UserInfo> getUsers(List<Long> userIds, int count) {
        // A null id list returns null rather than an empty list.
        if (userIds != null) {
            List usersList = new ArrayList();
            List<Long> missingIds = new ArrayList<Long>();
            Iterator iterator = userIds.iterator();

            MemberDisplay user;
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                long id = ((Long) iterator.next()).longValue();
                user = getCached(id);
                if (user == null) {
                    missingIds.add(Long.valueOf(id));
                } else {
                    usersList.add(user);
                }
            } while (true);

            // Only the cache misses are loaded, and `count` is passed along as well. Example: ids
            // [5,3,9] with 3 cached gives a list of [3] and then [3,5,9] after the loaded users
            // are appended.
            List<MemberDisplay> fetchedUsers = UserDao.getUsersByIds(missingIds, count);
            if (fetchedUsers != null) {
                cacheAll(fetchedUsers);
                usersList.addAll(fetchedUsers);
            }

            // Cached and loaded users arrive in two separate batches, so this sort puts them back
            // in the caller's order: [3,5,9] becomes [5,3,9].
            Collections.sort(usersList, new UserOrderComparator(userIds));
            // With count 2 the result is [5,3]. A negative count, or one larger than the list,
            // returns the whole list. `subList` returns a view backed by the sorted list, not a
            // copy.
            if (count >= 0 && count <= usersList.size()) {
                return usersList.subList(0, count);
            }
            return usersList;
        } else {
            return null;
        }
    }

    public static boolean updateGender(long userId, UserInfo.Gender gender) {
        // The database is written first and the cached copy is then patched. The method returns
        // true whether or not the user is cached, so the result never reports the outcome of the
        // database write.
        UserDao.updateGender(userId, gender);
        MemberDisplay user = getCached(userId);
        if (user != null) {
            user.setGender(gender);
            return true;
        }
        return true;
    }

    public static boolean updateNickname(long userId, String nickname) {
        UserDao.updateNickname(userId, nickname);
        MemberDisplay user = getCached(userId);
        if (user != null) {
            user.setNickname(nickname);
            return true;
        }
        return true;
    }

    public static boolean updateBlacklist(long userId, boolean blacklist) {
        UserDao.updateBlacklist(userId, blacklist);
        MemberDisplay user = getCached(userId);
        if (user != null) {
            // The cached flag is stored as an int, 1 for true and 0 for false.
            int val = blacklist ? 1 : 0;
            user.setBlacklist(val);
            return true;
        }
        return true;
    }

    public static boolean updateUser(MemberDisplay newUser) {
        if (newUser != null) {
            // `copyFrom` is called with three false flags, so only the fields it copies in that
            // mode reach the cached object; a user who is not cached is not added to the cache.
            UserDao.saveUser(newUser);
            MemberDisplay cached = getCached(newUser.getUserID());
            if (cached != null) {
                cached.copyFrom(newUser, false, false, false);
                return true;
            }
            return true;
        }
        return false;
    }

    private static boolean cacheAll(List<MemberDisplay> users) {
        if (users != null) {
            Iterator<MemberDisplay> iterator = users.iterator();

            while (iterator.hasNext()) {
                // Elements must be non-null, since `getUserID` is called on each one before it is
                // put.
                MemberDisplay decompUser = iterator.next();
                cache.put(Long.valueOf(decompUser.getUserID()), decompUser);
            }

            return true;
        }
        return false;
    }

    public static boolean updateUsers(final List<MemberDisplay> users,
                                      final boolean base,
                                      final boolean note,
                                      final boolean status,
                                      final boolean extra) {
        if (users != null) {
            // The return value of `runInTransaction` is ignored. The cache is patched below
            // whatever the outcome, and `base` is used only for the database batch, not passed to
            // `copyFrom`.
            DatabaseOps.runInTransaction(new UserDao.BatchUpdateTransaction(users, base, note, status, extra));
            MemberDisplay cached;
            for (Iterator iterator = users.iterator(); iterator.hasNext(); ) {
                MemberDisplay iterCached = (MemberDisplay) iterator.next();
                cached = getCached(iterCached.getUserID());
                if (cached != null) {
                    // Only users already in the cache are updated; uncached users stay uncached.
                    cached.copyFrom(iterCached, note, status, extra);
                }
            }

            return true;
        }
        return false;
    }

    public static int getBlacklist(long userId) {
        int i = UserDao.getBlacklist(userId);
        return i;
    }

    public static long getUserId(String userName, String appKey) {
        return UserDao.findUserIdByNameAndKey(userName, appKey);
    }

    public static List<UserInfo> getAllUsers() {
        List<UserInfo> userInfoList = UserDao.getAllUsers();
        return userInfoList;
    }

    public static boolean updateNotename(long userId, String name) {
        UserDao.updateNoteName(userId, name);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setNotename(name);
          return true;
        }
        return true;
    }

    public static boolean updateNoteFlag(long userId, boolean flag) {
        UserDao.updateNoDisturb(userId, flag);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          int val = flag ? 1 : 0;
          memberDisplay.setNoDisturb(val);
          return true;
        }
        return true;
    }

    public static boolean saveUser(MemberDisplay memberDisplay) {
        boolean flag = false;
        if (memberDisplay != null) {
          // Unlike the other update methods, the cache is patched only when `saveOrUpdateUser`
          // reports success, and that flag becomes the return value.
          flag = UserDao.saveOrUpdateUser(memberDisplay, true, false, false, false);
          if (flag) {
            MemberDisplay memberDisplay1 = getCached(memberDisplay.getUserID());
            if (memberDisplay1 != null)
              memberDisplay1.copyFrom(memberDisplay, false, false, false);
          }
        }
        return flag;
    }

    public static boolean clearBlacklist() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[4], Integer.valueOf(0));
        // This resets the column for every row that matches the `strings[3]` selection, not for
        // one user, so the loop below zeroes the same flag on every cached entry to keep the cache
        // in step.
        DatabaseOps.updateSync(strings[0], contentvalues, strings[3], null);
        MemberDisplay memberDisplay;
        // Iteration over a `ConcurrentHashMap` never throws for concurrent changes, but entries
        // added during the loop may not be visited.
        for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
            memberDisplay = (MemberDisplay) iterator.next();
            if (memberDisplay != null) {
                memberDisplay.setBlacklist(0);
            }
        }
        return true;
    }

    private static boolean cacheUser(MemberDisplay userInfo) {
        if (userInfo != null) {
            cache.put(Long.valueOf(userInfo.getUserID()), userInfo);
            return true;
        }
        return false;
    }

    public static int getGender(long userId) {
        return UserDao.getNoDisturb(userId);
    }

    public static boolean updateNoteText(long userId, String text) {
        UserDao.updateNoteText(userId, text);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setNoteText(text);
          return true;
        }
        return true;
    }

    public static boolean updateStatus(long userId, boolean flag) {
        // The boolean is stored in the database as 1 or 0, while the cached object receives it
        // unchanged as a boolean.
        UserDao.updateFriendFlag(userId, flag ? 1 : 0);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setFriendFlag(flag);
          return true;
        }
        return true;
    }

    public static boolean resetStatus() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[6], Integer.valueOf(0));
        // Writes 0 into the `strings[6]` column for rows matching `strings[5]`, then calls
        // `setNoDisturb(0)` on every cached user.
        DatabaseOps.updateSync(strings[0], contentvalues, strings[5], null);
        MemberDisplay memberDisplay;
        for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
            memberDisplay = (MemberDisplay) iterator.next();
            if (memberDisplay != null) {
                memberDisplay.setNoDisturb(0);
            }
        }
        return true;
    }

    public static int getFlag(long userId) {
        return UserDao.getFriendFlag(userId);
    }

    public static boolean updateSignature(long userId, String signature) {
        UserDao.updateSignature(userId, signature);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setSignature(signature);
          return true;
        }
        return true;
    }

    public static boolean clearMute() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[1], Integer.valueOf(0));
        // Writes 0 into the `strings[1]` column for rows matching `strings[2]`, then sets the
        // friend flag to false on every cached user.
        DatabaseOps.updateSync(strings[0], contentvalues, strings[2], null);
        MemberDisplay memberDisplay;
        for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
            memberDisplay = (MemberDisplay) iterator.next();
            if (memberDisplay != null) {
                memberDisplay.setFriendFlag(false);
            }
        }
        return true;
    }

    public static String getUserSignature(long userId) {
        return UserDao.getNoteName(userId);
    }

    public static boolean updateExtra(long userId, String extraInfo) {
        // The value goes to `UserDao.updateLocation` and then to `setExtraInfo` on the cached
        // copy.
        UserDao.updateLocation(userId, extraInfo);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setExtraInfo(extraInfo);
          return true;
        }
        return true;
    }

    public static void clearCache() {
        // Clearing the map drops only the in-memory entries; users come back from the database on
        // their next lookup.
        cache.clear();
    }

    public static String getUserRegion(long userId) {
        return UserDao.getNoteText(userId);
    }

    public static boolean updateRegion(long userId, String region) {
        UserDao.updateRegion(userId, region);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setRegion(region);
          return true;
        }
        return true;
    }

    public static boolean updateAddress(long userId, String address) {
        UserDao.updateAddress(userId, address);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setAddress(address);
          return true;
        }
        return true;
    }

    public static String[] getAddressParts(long userId) {
        // Returns the array `UserDao.getUserNameAndAppKey` produces for the id, unchanged.
        return UserDao.getUserNameAndAppKey(userId);
    }
    private static MemberDisplay getCached(long userId) {
        return cache.get(Long.valueOf(userId));
    }
    public static boolean updateAvatar(long userId, String avatar) {
        // As with the other single-field updates, the database is written first and true is
        // returned whether or not the user is cached.
        UserDao.updateAvatar(userId, avatar);
        MemberDisplay memberDisplay = getCached(userId);
        if (memberDisplay != null) {
          memberDisplay.setAvatar(avatar);
          return true;
        }
        return true;
    }

    /**
     * Orders users by where their id first appears in the list it was given. Each comparison is a
     * linear `indexOf`, so sorting n users against m ids costs about n log n times m.
     */
    public static final class UserOrderComparator implements Comparator {

        private List<Long> userIds;

        public UserOrderComparator(List<Long> userIds) {
            this.userIds = userIds;
        }

        @Override
        public final int compare(Object obj, Object obj1) {
            UserInfo user1 = (UserInfo) obj;
            UserInfo user2 = (UserInfo) obj1;
            // An id missing from the list gets index -1, so such users sort ahead of every listed
            // one. Example: with ids [5,3], users 3, 7 and 5 sort to 7, 5, 3.
            int i = userIds.indexOf((Long) user1.getUserID());
            int j = userIds.indexOf((Long) user2.getUserID());
            if (i > j) {
                return 1;
            }
            return i >= j ? 0 : -1;
        }
    }
}
