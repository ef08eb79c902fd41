/*
 * Stores and reads group rows in the local database and keeps the in-memory conversation cache in
 * step with them. Most public entry points first pass Checker.checkSdkInstance and return false, 0
 * or null when it fails. Each query goes through DatabaseOps and then a private reader, which
 * takes the first row or all rows and closes the cursor. Every successful insert or update hands
 * its ContentValues to syncConversation, which may retitle the group conversation and then
 * forwards the values to ConversationCache.updateGroupInfo. saveGroupAsync chains an existence
 * query with GroupSaveCallback, which calls back into updateGroupEntityAsync or insertGroupAsync.
 */
package cn.jpush.im.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.entity.GroupEntity;
import cn.jpush.im.android.entity.MemberDisplay;
import cn.jpush.im.android.tasks.Callback;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.util.Checker;
import cn.jpush.im.android.util.JsonUtils;
import cn.jpush.im.android.util.Logger;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class GroupDao
{

    /**
     * Text indexed by position and used as table name, column names, selections, query text and
     * log tag or messages; the static block at the end of the class fills it before any method
     * runs.
     */
    static final String strings[];

    /**
     * Reads an int column named by s from the row matching group l, building the query as
     * strings[42] + s + strings[41] with l as the one bound argument. The result is 0 when the SDK
     * check fails, when no row matches or when the stored value is 0, so callers cannot tell these
     * cases apart.
     */
    public static int queryIntColumn(long l, String s)
    {
        if (!Checker.checkSdkInstance(strings[24]))
        {
            return 0;
        } else
        {
            return readIntColumn(DatabaseOps.querySync((new StringBuilder(strings[42])).append(s).append(strings[41]).toString(), new String[] {
                String.valueOf(l)
            }), s);
        }
    }

    /**
     * Takes only the first row and returns 0 for a null or empty cursor; any non-null cursor is
     * closed on every path, including when getInt throws.
     */
    private static int readIntColumn(Cursor cursor, String s)
    {
        int i = 0;
        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    i = cursor.getInt(cursor.getColumnIndex(s));
                }
            }
            finally
            {
                cursor.close();
            }
        } else
        if (cursor != null)
        {
            cursor.close();
        }
        return i;
    }

    /**
     * Updates the row matched by strings[15] with groupId, and on success passes the same values
     * to syncConversation so the cache sees exactly the columns written. Resolves to false without
     * touching the database when the SDK check fails or values is null.
     */
    public static Task<Boolean> updateGroupAsync(final long groupId, final ContentValues values)
    {
        if (!Checker.checkSdkInstance(strings[16]))
        {
            return Task.forResult(Boolean.valueOf(false));
        }
        Task task;
        if (values == null)
        {
            Logger.logErrorAlt(strings[7], strings[14]);
            task = Task.forResult(Boolean.valueOf(false));
        } else
        {
            task = DatabaseOps.updateAsync(strings[5], values, strings[15], new String[] {
                String.valueOf(groupId)
            }).continueWith(new Callback() {

                private static final String strings[];

                @Override
                public final Object then(Task task)
                    throws Exception
                {
                    boolean flag = ((Boolean)task.getResult()).booleanValue();
                    Logger.logDebug(strings[2], (new StringBuilder(strings[1])).append(flag).append(strings[0]).append(values).toString());
                    // The cache is synced only after a successful write, so a failed update leaves
                    // the conversation cache as it was.
                    if (flag)
                    {
                        syncConversation(groupId, values);
                    }
                    return Boolean.valueOf(flag);
                }

                static 
                {
                    String as[] = new String[3];
                    as[0] = "8#3d}uauty07c(bpbp\'eew$";
                    as[1] = "7lfo{p#jecim1(sd>/rA;q!";
                    as[2] = "";
                    // stored XOR-encoded, decoded once at class load
                    for (int i = 0; i < as.length; i++)
                    {
                        char ac[] = as[i].toCharArray();
                        for (int j = 0; j < ac.length; j++)
                        {
                            int key;
                            // The key cycles with the character's position modulo 5, so characters
                            // 0, 5 and 10 share one key and 4, 9 and 14 fall to the default.
                            switch (j % 5)
                            {
                            case 0:
                                key = 87;
                                break;
                            case 1:
                                key = 119;
                                break;
                            case 2:
                                key = 121;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 27;
                                break;
                            }
                            ac[j] = (char) (ac[j] ^ key);
                        }
                        as[i] = (new String(ac)).intern();
                    }
                    strings = as;
                }
            });
        }
        return task;
    }

    /**
     * Saves a group asynchronously as an insert or an update. A null group resolves to false at
     * once; otherwise the existence query for its id runs first, and its result, after
     * GroupQueryCallback, is the Boolean that GroupSaveCallback reads. The two flags decide
     * whether the getNoDisturb and isGroupBlocked columns are written on update.
     */
    public static Task<Boolean> saveGroupAsync(final GroupEntity group, final boolean withNoDisturb, final boolean withBlocked)
    {
        if (group == null)
        {
            Logger.logWarnAlt(strings[7], strings[10]);
            return Task.forResult(Boolean.valueOf(false));
        }
        long l = group.getGroupID();
        Task task;
        if (!Checker.checkSdkInstance(strings[12]))
        {
            task = Task.forResult(Boolean.valueOf(false));
        } else
        {
            task = DatabaseOps.queryAsync(strings[11], new String[] {
                String.valueOf(l)
            }).continueWith(new GroupQueryCallback());
        }
        return task.continueWithTask(new GroupSaveCallback(group, withNoDisturb, withBlocked));
    }

    /**
     * Loads one group with all stored columns via strings[36] bound to id l; null when the SDK
     * check fails or no row exists.
     */
    public static GroupEntity getGroupById(long l)
    {
        GroupEntity groupentity;
        if (!Checker.checkSdkInstance(strings[35]))
        {
            groupentity = null;
        } else
        {
            groupentity = readGroup(DatabaseOps.querySync(strings[36], new String[] {
                String.valueOf(l)
            }));
        }
        return groupentity;
    }

    /**
     * Returns every stored group id in cursor order, or null rather than an empty list when the
     * SDK check fails or the table has no rows.
     */
    public static List<Long> getAllGroupIds()
    {
        List<Long> list = null;
        if (Checker.checkSdkInstance(strings[34]))
        {
            list = readGroupIds(DatabaseOps.querySync(strings[33], null));
        }
        return list;
    }

    /**
     * Synchronous save: inserts when hasGroupRecord finds no row for the id, and counts that as
     * success only for a positive row id. An existing row is updated with buildGroupValues(...,
     * false, false), so the columns fed from getNoDisturb and isGroupBlocked keep their stored
     * values.
     */
    public static boolean saveGroup(GroupEntity groupentity)
    {
        boolean flag = false;
        if (groupentity == null)
        {
            Logger.logWarnAlt(strings[7], strings[10]);
        } else
        if (!hasGroupRecord(groupentity.getGroupID()))
        {
            if (insertGroup(groupentity) > 0L)
            {
                flag = true;
            }
        } else
        if (groupentity == null)
        {
            Logger.logWarnAlt(strings[7], strings[13]);
        } else
        {
            flag = updateGroup(groupentity.getGroupID(), buildGroupValues(groupentity, false, false));
        }
        return flag;
    }

    /**
     * Sets column strings[2] to 0 on every row matched by strings[4], which takes no bound
     * arguments, then on success clears the group mention flag in ConversationCache.
     */
    public static Task<Boolean> clearAllNoDisturb()
    {
        if (!Checker.checkSdkInstance(strings[3]))
        {
            return Task.forResult(Boolean.valueOf(false));
        } else
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(strings[2], Integer.valueOf(0));
            return DatabaseOps.updateAsync(strings[5], contentvalues, strings[4], null).continueWith(new Callback() {

                @Override
                public final Object then(Task task)
                    throws Exception
                {
                    boolean flag = ((Boolean)task.getResult()).booleanValue();
                    if (flag)
                    {
                        ConversationCache.getInstance().clearGroupMentionFlag();
                    }
                    return Boolean.valueOf(flag);
                }

            });
        }
    }

    /**
     * Bridge used by GroupSaveCallback: turns the entity into ContentValues, with flag and flag1
     * choosing whether the getNoDisturb and isGroupBlocked columns are included, and delegates to
     * updateGroupAsync, which does the SDK check.
     */
    static Task updateGroupEntityAsync(GroupEntity groupentity, boolean flag, boolean flag1)
    {
        Task task;
        if (groupentity == null)
        {
            Logger.logWarnAlt(strings[7], strings[13]);
            task = Task.forResult(Boolean.valueOf(false));
        } else
        {
            task = updateGroupAsync(groupentity.getGroupID(), buildGroupValues(groupentity, flag, flag1));
        }
        return task;
    }

    /**
     * Inserts the full row, including both optional columns, and resolves to the new row id; a
     * positive id triggers syncConversation with the inserted values. group must be non-null,
     * since buildGroupValues reads it on the calling thread before any task starts.
     */
    public static Task<Long> insertGroupAsync(final GroupEntity group)
    {
        final ContentValues values = buildGroupValues(group, true, true);
        return DatabaseOps.insertAsync(strings[5], values).continueWith(new Callback() {

            @Override
            public final Object then(Task task)
                throws Exception
            {
                if (((Long)task.getResult()).longValue() > 0L)
                {
                    syncConversation(group.getGroupID(), values);
                }
                return task.getResult();
            }

        });
    }

    /**
     * Builds a title from member display names: the member ids of group l are passed to
     * UserManager.getUsers with 5, and each returned user's display name is followed by the
     * separator strings[40]. With no users it falls back to s when that is non-empty, and
     * otherwise to the group id itself.
     */
    public static String joinMemberNames(long l, String s)
    {
        StringBuilder stringbuilder = new StringBuilder();
        List<Long> list = getGroupMemberIds(l);
        UserManager.getInstance();
        List<UserInfo> users = UserManager.getUsers(list, 5);
        if (users != null && !users.isEmpty())
        {
            Iterator<UserInfo> iterator = users.iterator();
            while (iterator.hasNext())
            {
                // Each UserInfo is cast to MemberDisplay, so every returned user must implement it
                // or this throws ClassCastException.
                stringbuilder.append(((MemberDisplay) iterator.next()).getDisplayName(true) + strings[40]);
            }
        } else
        if (!TextUtils.isEmpty(s))
        {
            Logger.logDebug(strings[7], strings[38]);
            stringbuilder.append(s);
        } else
        {
            Logger.logDebug(strings[7], strings[39]);
            stringbuilder.append(l);
        }
        // drops the separator after the last member name
        if (users != null && !users.isEmpty())
        {
            // For names A and B with separator sep, the builder holds A sep B sep and the
            // substring keeps A sep B; fallback text is not trimmed because no separator was
            // appended.
            return stringbuilder.substring(0, stringbuilder.length() - strings[40].length());
        }
        return stringbuilder.toString();
    }

    /**
     * Parses the member id set of group l from the first matching row; null when the SDK check
     * fails or no row matches, and an empty list when the stored JSON parses to null.
     */
    public static List<Long> getGroupMemberIds(long l)
    {
        List<Long> list = null;
        if (Checker.checkSdkInstance(strings[1]))
        {
            list = readMemberIdList(DatabaseOps.querySync(strings[0], new String[] {
                String.valueOf(l)
            }));
        }
        return list;
    }

    /**
     * Reads the JSON text in column strings[9] of the cursor's current row as a Set<Long>. The
     * caller must already have moved to a row and still owns closing the cursor. The anonymous
     * TypeToken subclass keeps the generic element type for Gson.
     */
    private static Set<Long> readMemberIds(Cursor cursor)
    {
        Set<Long> obj;
        if (cursor == null)
        {
            obj = null;
        } else
        {
            obj = JsonUtils.fromJsonWithType(cursor.getString(cursor.getColumnIndex(strings[9])), new TypeToken<Set<Long>>() {

            });
        }
        return obj;
    }

    /**
     * Synchronous twin of updateGroupAsync: same selection, same false result for a failed SDK
     * check or null values, and the same syncConversation call after a successful update.
     */
    public static boolean updateGroup(long l, ContentValues contentvalues)
    {
        boolean flag;
        if (!Checker.checkSdkInstance(strings[16]))
        {
            flag = false;
        } else
        if (contentvalues == null)
        {
            Logger.logErrorAlt(strings[7], strings[14]);
            flag = false;
        } else
        {
            flag = DatabaseOps.updateSync(strings[5], contentvalues, strings[15], new String[] {
                String.valueOf(l)
            });
            if (flag)
            {
                syncConversation(l, contentvalues);
            }
        }
        return flag;
    }

    /**
     * Sets column strings[19] to 0 on every row matched by strings[29] and, on success, clears the
     * group notify flag in ConversationCache.
     */
    public static Task<Boolean> clearAllBlocked()
    {
        if (!Checker.checkSdkInstance(strings[30]))
        {
            return Task.forResult(Boolean.valueOf(false));
        } else
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(strings[19], Integer.valueOf(0));
            return DatabaseOps.updateAsync(strings[5], contentvalues, strings[29], null).continueWith(new Callback() {

                @Override
                public final Object then(Task task)
                    throws Exception
                {
                    boolean flag = ((Boolean)task.getResult()).booleanValue();
                    if (flag)
                    {
                        ConversationCache.getInstance().clearGroupNotifyFlag();
                    }
                    return Boolean.valueOf(flag);
                }

            });
        }
    }

    /**
     * Collects column strings[20] from every row; null for a null or empty cursor, and any
     * non-null cursor is closed on every path.
     */
    private static List<Long> readGroupIds(Cursor cursor)
    {
        ArrayList<Long> arraylist;
        if (cursor == null || cursor.getCount() <= 0)
        {
            arraylist = null;
            if (cursor != null)
            {
                cursor.close();
            }
        } else
        {
            try
            {
                arraylist = new ArrayList<Long>();
                do
                {
                    if (!cursor.moveToNext())
                    {
                        break;
                    }
                    arraylist.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[20]))));
                } while (true);
            }
            finally
            {
                cursor.close();
            }
        }
        return arraylist;
    }

    /**
     * Synchronous insert of the full row; returns the row id from insertSync and syncs the cache
     * only when it is positive.
     */
    public static long insertGroup(GroupEntity groupentity)
    {
        ContentValues contentvalues;
        long l;
        contentvalues = buildGroupValues(groupentity, true, true);
        l = DatabaseOps.insertSync(strings[5], contentvalues);
        if (l > 0L)
        {
            syncConversation(groupentity.getGroupID(), contentvalues);
        }
        return l;
    }

    /**
     * Maps the entity onto six columns that are always present: id, name, description, level, flag
     * and max member count. flag adds the getNoDisturb column and flag1 the isGroupBlocked column,
     * so updates can leave those two alone. Owner, owner id and members, which readGroup reads,
     * are not written here.
     */
    static ContentValues buildGroupValues(GroupEntity groupentity, boolean flag, boolean flag1)
    {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[20], Long.valueOf(groupentity.getGroupID()));
        contentvalues.put(strings[23], groupentity.getGroupName());
        contentvalues.put(strings[18], groupentity.getGroupDescription());
        contentvalues.put(strings[17], Integer.valueOf(groupentity.getGroupLevel()));
        contentvalues.put(strings[22], Integer.valueOf(groupentity.getGroupFlag()));
        contentvalues.put(strings[21], Integer.valueOf(groupentity.getMaxMemberCount()));
        if (flag)
        {
            contentvalues.put(strings[2], Integer.valueOf(groupentity.getNoDisturb()));
        }
        if (flag1)
        {
            contentvalues.put(strings[19], Integer.valueOf(groupentity.isGroupBlocked()));
        }
        return contentvalues;
    }

    /**
     * Reads the long column strings[27] for group l through the query strings[25]; 0 when the SDK
     * check fails or no row matches. readGroup stores the same column as the owner id.
     */
    public static long getGroupLongValue(long l)
    {
        long l1 = 0L;
        if (!Checker.checkSdkInstance(strings[24]))
        {
            l1 = 0L;
        } else
        {
            l1 = readLongColumn(DatabaseOps.querySync(strings[25], new String[] {
                String.valueOf(l)
            }));
        }
        return l1;
    }

    /**
     * Builds a GroupEntity from the first row only and closes the cursor on every path; null for a
     * null or empty cursor. Members come from the JSON column, and a null parse sets an empty list
     * rather than null.
     */
    private static GroupEntity readGroup(Cursor cursor)
    {
        GroupEntity groupentity = null;
        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext() && cursor != null)
                {
                    groupentity = new GroupEntity();
                    groupentity.setId(cursor.getInt(cursor.getColumnIndex(strings[26])));
                    groupentity.setGroupID(cursor.getLong(cursor.getColumnIndex(strings[20])));
                    groupentity.setGroupOwner(cursor.getString(cursor.getColumnIndex(strings[28])));
                    groupentity.setGroupName(cursor.getString(cursor.getColumnIndex(strings[23])));
                    groupentity.setGroupDescription(cursor.getString(cursor.getColumnIndex(strings[18])));
                    groupentity.setGroupLevel(cursor.getInt(cursor.getColumnIndex(strings[17])));
                    groupentity.setGroupFlag(cursor.getInt(cursor.getColumnIndex(strings[22])));
                    groupentity.setGroupOwnerId(cursor.getLong(cursor.getColumnIndex(strings[27])));
                    groupentity.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[2])));
                    groupentity.setMaxMemberCount(cursor.getInt(cursor.getColumnIndex(strings[21])));
                    groupentity.setGroupBlocked(cursor.getInt(cursor.getColumnIndex(strings[19])));
                    ArrayList<Long> arraylist = new ArrayList<Long>();
                    Set<Long> set = readMemberIds(cursor);
                    if (set != null)
                    {
                        arraylist.addAll(set);
                    }
                    groupentity.setGroupMembers(arraylist);
                }
            }
            finally
            {
                cursor.close();
            }
        } else
        if (cursor != null)
        {
            cursor.close();
        }
        return groupentity;
    }

    /**
     * Runs the same existence query as saveGroupAsync (strings[11]) and reports whether its count
     * column is above zero; false when the SDK check fails.
     */
    public static boolean hasGroupRecord(long l)
    {
        boolean flag;
        if (!Checker.checkSdkInstance(strings[37]))
        {
            flag = false;
        } else
        {
            flag = readGroupCount(DatabaseOps.querySync(strings[11], new String[] {
                String.valueOf(l)
            }));
        }
        return flag;
    }

    /**
     * Keeps the cached conversation in step with a write. A non-empty name column in the values
     * becomes the conversation title directly. Otherwise, when the member column is present, the
     * group is read again so the stored members are used, and a nameless group with a cached
     * conversation is retitled from member names if its title is empty or it has at most five
     * members. The values go to updateGroupInfo in either case.
     */
    private static void syncConversation(long l, ContentValues contentvalues)
    {
        if (contentvalues.containsKey(strings[23]) && !TextUtils.isEmpty(contentvalues.getAsString(strings[23])))
        {
            Logger.logDebug(strings[7], strings[31]);
            ConversationCache.getInstance().updateConversationTitle(ConversationType.group, String.valueOf(l), "", contentvalues.getAsString(strings[23]));
        } else
        if (contentvalues.containsKey(strings[9]))
        {
            // buildGroupValues never puts the member column, so this branch needs values built by
            // callers of updateGroup or updateGroupAsync.
            GroupInfo groupinfo = getGroupById(l);
            Conversation conversation = ConversationCache.getInstance().getGroupConversation(l);
            // Example: a nameless group with 3 members and a set title is retitled because 3 <= 5;
            // with 8 members it is retitled only if its title is empty.
            if (groupinfo != null && TextUtils.isEmpty(groupinfo.getGroupName()) && conversation != null && (TextUtils.isEmpty(conversation.getTitle()) || groupinfo.getGroupMembers().size() <= 5))
            {
                Logger.logDebug(strings[7], strings[32]);
                ConversationCache.getInstance().updateConversationTitle(ConversationType.group, String.valueOf(l), "", joinMemberNames(l, conversation.getTitle()));
            }
        }
        ConversationCache.getInstance().updateGroupInfo(l, contentvalues);
    }

    /**
     * Parses the member set from the first row into a list; null for a null or empty cursor, and
     * empty when the JSON yields null. Element order follows the set's iteration order.
     */
    private static List<Long> readMemberIdList(Cursor cursor)
    {
        ArrayList<Long> arraylist;
        if (cursor == null || cursor.getCount() <= 0)
        {
            arraylist = null;
            if (cursor != null)
            {
                cursor.close();
            }
        } else
        {
            try
            {
                arraylist = new ArrayList<Long>();
                if (cursor.moveToNext())
                {
                    Set<Long> set = readMemberIds(cursor);
                    if (set != null)
                    {
                        arraylist.addAll(set);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return arraylist;
    }

    /**
     * Reads column strings[27] from the first row, with 0 for a null or empty cursor; any non-null
     * cursor is closed on every path.
     */
    private static long readLongColumn(Cursor cursor)
    {
        long l = 0L;
        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    l = cursor.getLong(cursor.getColumnIndex(strings[27]));
                }
            }
            finally
            {
                cursor.close();
            }
        } else
        if (cursor != null)
        {
            cursor.close();
            l = 0L;
        }
        return l;
    }

    /**
     * Walks every row and keeps the strings[8] column of the last one, so a single count row of 3
     * gives true, and 0 or no rows give false. The final value is logged before returning.
     */
    static boolean readGroupCount(Cursor cursor)
    {
        int i = 0;
        if (cursor == null || cursor.getCount() <= 0)
        {
            if (cursor != null)
            {
                cursor.close();
            }
        } else
        {
            try
            {
                for (; cursor.moveToNext(); i = cursor.getInt(cursor.getColumnIndex(strings[8]))) { }
            }
            finally
            {
                cursor.close();
            }
        }
        Logger.logInfo(strings[7], (new StringBuilder(strings[6])).append(i).toString());
        return i > 0;
    }

    static 
    {
        String as[];
        as = new String[43];
        as[0] = "\013<hReF^H.k^WOKJ^\"(vGC]LW]VA\031v&\031=hRYLOQ_\031}$Yhpuw|\"\035\032EDJ+1dppo`&\037^RIB[HPk";
        as[1] = "LEOBY/j`\\L]Yh?.0Z5j8!\023\001PWT[?S*qZ\"l\"5%KQVURF>]N\t\r\023ebdrgPDZ[I]CK\t\r\023`fWfIV\b";
        as[2] = "\020w\036=\032&.$kdQ`.AYC_KQO]EK!3,\003\030/9m`\\(}.$kd`6\001\030\005cC\005\036\036\035\032\024\002VGK$A7>b}L|(0$7L%i.\'iD<yj\031\037\n)KZuJTISbQPPE\017\003\022LNk";
        as[3] = "]_\nGVUR]NT_\023\".@EU]^\003\0235!6~kv,-8m\373tw36\"#\007P\032TVNW8FG@Z!\023,0<m\373cz<sj\027!._s6%9\"dj";
        as[4] = "?$$t$j<;\057tg5v?b#7`\177aef!=vt!b*-ei";
        as[5] = "~PQT\\4]TW";
        as[6] = "#TT_^>SNC[o-K_K_kN@DDIY)v\002<\005(!$?<F?5*<$.;1";
        as[7] = "\022ceXuadxgl";
        as[8] = "a,sWAGJO]A%\035\\";
        as[9] = "y(*VY\"\016";
        as[10] = "_'qh[F]w\023{ffjbf67Kwd{cB\rN*j`jjL(\037eb`uW5ud\006`C\177{cvve3\024v!";
        as[11] = "73\177tlv+;{vbRZH^NF\tPM\"uD@V@OAMWNX]W\b'\033d|yPK^R\b.+sk";
        as[12] = "\003hylright(JR@N\\\\W^BOT\007 YmpviNLGLC@AJEC\f\004jmXK]Y\r\006GADK^Z\016\005\001IJf";
        as[13] = ")\037wimvsB\\\\\t'@tg{\177uG@AHL]PFSPXU@\t\r\023|sbBMRGRZP\t\r\023x}qZi]x";
        as[14] = "\t_a{hQ\"%SJcFY\\\\XTeBt^XE\\AC\t\r\023iV]RcJVEbd\\X@OQB\t\r\023mLfj\022\b";
        as[15] = "'Yk~qdxsri\013@CO";
        as[16] = "_$y{URXQT^\\]ZY^N8*";
        as[17] = "A<VI\030KC@C";
        as[18] = "PW_\b\023PQR";
        as[19] = "Q<dWQ[TL@@\022YOYC9]cWW\036v;\t";
        as[20] = "aSYC`FNDPPx\177";
        as[21] = "W\000\\ICP@HR\t.Z";
        as[22] = "M[\\JV@AD\036V:m";
        as[23] = "O>_J\033\027ZR\000sW\177";
        as[24] = "dD$p(s\036h=";
        as[25] = "}6\003cI\003Vn\020f\"7o\021\\rVS\0361MPdI ";
        as[26] = "vTIKRPK\025X\005\031/d";
        as[27] = "{(AY-J8Tg/\'nJ#\\";
        as[28] = "mk]AYWZV^\034'^j";
        as[29] = "33\013BI?MF|i}y";
        as[30] = "P~]KHG~zzM3\"T`upl$$mA<\033\034\027t}j}ix";
        as[31] = "\032eM^CTS%&{zv5{}1 s\t\021y|z6=Ydue\0243| `h";
        as[32] = "|i[}E \0370>{*&u%?yokcj`jjz}^{wsk.cp}";
        as[33] = "7\034<uosLCN]@^C@\013BZl]i3cTFy";
        as[34] = "+\037+vbwr}Y_KFB\017O";
        as[35] = "NK\000MDp6/to=";
        as[36] = "\036=?+.h&zw!$f 83|\";n,8a";
        as[37] = "`?0lpv+;";
        as[38] = "]\023g^|uH\003FC\024ahCViB_9_\005|s";
        as[39] = "\005jM5BdqoHLBL\001\024btV\005qxL5g\006i+";
        as[40] = "5v{@M{6\"";
        as[41] = "[T\\M\032VVAVR\\V7/";
        as[42] = "\\\032ZZ<CC\001ZGTTdNTPK@^/\031";
        // stored XOR-encoded, decoded once at class load
        for (int i = 0; i < as.length; i++)
        {
            char ac[] = as[i].toCharArray();
            for (int j = 0; j < ac.length; j++)
            {
                int key;
                // Same position-based cycle as the callback's table but with its own five keys;
                // for example, character 6 takes the case 1 key.
                switch (j % 5)
                {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 80;
                    break;
                }
                ac[j] = (char) (ac[j] ^ key);
            }
            as[i] = (new String(ac)).intern();
        }
        strings = as;
    }

}
