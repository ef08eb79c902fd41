/*
 * Guards for public SDK methods, plus shared helpers for delivering callbacks and reading sequence
 * and time values from DbManager. The check methods log an error through Logger and return false
 * when an argument or SDK state is invalid; checkReady and checkInitialized also report a numeric
 * failure code to the caller's callback. Results reach callbacks through dispatchCallback, which
 * runs them on Task's UI or worker executor depending on each callback's isRunInUIThread, and
 * progress and completion are routed through callbacks registered in CallbackRegistry under a key,
 * subkey and id.
 */
package cn.jpush.im.android.util;

import android.text.TextUtils;

import cn.jpush.im.android.DbManager;
import cn.jpush.im.android.GlobalContext;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.db.UserManager;
import cn.jpush.im.android.helpers.PendingRequestHelper;
import cn.jpush.im.android.model.MemberDisplay;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.api.BasicCallback;

import com.loopj.android.jpush.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Checker
{
  private static SyncHttpClient httpClient;
  private static final String[] strings;

  static
  {
    // XOR-decode the obfuscated string table
    String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int pos = 0;
      do
      {
        int slot = pos % 5;
        chars[pos] = (char) (chars[pos] ^ (slot == 0 ? 105 : slot == 1 ? 122 : slot == 2 ? 86 : slot == 3 ? 63 : 26));
        pos++;
      }
      while (pos < chars.length);
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Exceptions thrown by the callback are logged and swallowed, so they never reach the executor
   * or the caller.
   */
  private static void invokeCallback(BasicCallback callback, int code, String desc, Object... data)
  {
    try
    {
      callback.gotResult(code, desc, data);
      return;
    }
    catch (Exception e)
    {
      Logger.logWarnAlt(strings[3], strings[12] + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Lazily creates one client shared by every caller; synchronization keeps two threads from
   * creating separate instances.
   */
  static synchronized SyncHttpClient getHttpClient()
  {
    if (httpClient == null)
      httpClient = new SyncHttpClient();
    return httpClient;
  }

  /**
   * A null list yields an empty list. Each returned UserInfo is cast to MemberDisplay, so any
   * other implementation throws ClassCastException.
   */
  public static List<String> getUserNames(List<Long> userIds)
  {
    List<String> names = new ArrayList<>();
    if (userIds != null)
    {
      UserManager.getInstance();
      for (UserInfo userInfo : UserManager.getUsers(userIds, -1))
      {
        names.add(((MemberDisplay)userInfo).getDisplayName(true));
      }
    }
    return names;
  }

  /**
   * Always asynchronous: the callback runs later on its chosen executor, never on the calling
   * thread.
   */
  public static void notifyCallback(BasicCallback callback, int code, String desc, Object... data)
  {
    dispatchCallback(false, callback, code, desc, data);
  }

  /**
   * Does nothing if no progress callback is registered for the key triple. The progress value is
   * passed as a Double with code 0, and because notifyCallback submits again, delivery takes two
   * executor hops.
   */
  public static void updateProgress(String key, String subKey, int id, final double progress)
  {
    final ProgressUpdateCallback progressCallback = CallbackRegistry.getProgressCallbackByKey(key, subKey, id);
    if (progressCallback != null)
    {
      Executor executor = progressCallback.isRunInUIThread() ? Task.uiExecutor : Task.workExecutor;
      Task.submit(new Callable()
      {
        private static final String[] strings;

        static
        {
          // XOR-decode the obfuscated string table
          String[] encoded = new String[] { "", "", "" };
          String[] decoded = new String[encoded.length];
          for (int n = 0; n < encoded.length; n++)
          {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            do
            {
              int slot = pos % 5;
              chars[pos] = (char) (chars[pos] ^ (slot == 0 ? 28 : slot == 1 ? 82 : slot == 2 ? 33 : slot == 3 ? 112 : 27));
              pos++;
            }
            while (pos < chars.length);
            decoded[n] = new String(chars).intern();
          }
          strings = decoded;
        }

        private Void doCall()
          throws Exception
        {
          try
          {
            Checker.notifyCallback(progressCallback, 0, strings[1], Double.valueOf(progress));
          }
          catch (Throwable e)
          {
            Logger.logErrorAltWithThrowable(strings[2], strings[0], e);
          }
          return null;
        }

        @Override
        public final Object call()
          throws Exception
        {
          return doCall();
        }
      }
      , executor);
    }
  }

  /**
   * The callback is looked up before unregisterCallbacks runs, and the pending request is dropped
   * afterwards; if none is registered, notifyCallback only logs a debug line.
   */
  public static void finishTask(String key, String subKey, int id, int code, String desc)
  {
    notifyCallback(CallbackRegistry.getBasicCallbackByKey(key, subKey, id), code, desc);
    CallbackRegistry.unregisterCallbacks(key, subKey, id);
    PendingRequestHelper.remove(key, subKey, id);
  }

  /**
   * With synchronous true the callback runs on the current thread and the chosen executor is
   * ignored. A null callback is only logged at debug level.
   */
  public static void dispatchCallback(boolean synchronous, final BasicCallback callback, final int code, final String desc, final Object... data)
  {
    if (callback != null)
    {
      Executor executor = callback.isRunInUIThread() ? Task.uiExecutor : Task.workExecutor;
      if (!synchronous)
      {
        Task.submit(new Callable()
        {
          @Override
          public final Object call()
            throws Exception
          {
            Checker.invokeCallback(callback, code, desc, data);
            return null;
          }
        }
        , executor);
        return;
      }
      invokeCallback(callback, code, desc, data);
      return;
    }
    Logger.logDebug(strings[3], strings[16]);
  }

  public static boolean checkUserId(String methodName)
  {
    // A current uid of 0 is treated as no signed-in user.
    if (0L == DbManager.getCurrentUid())
    {
      Logger.logErrorAlt(strings[3], "" + methodName + strings[10]);
      return false;
    }
    return true;
  }

  /**
   * Checks run in a fixed order (SDK instance 871308, login 871310, user id 871300), so only the
   * first failure is reported. The callback gets the code asynchronously while false returns at
   * once.
   */
  public static boolean checkReady(String methodName, BasicCallback callback)
  {
    if (!checkSdkInstance(methodName))
    {
      notifyCallback(callback, 871308, strings[1]);
      return false;
    }
    if (!DbManager.isLoggedIn())
    {
      notifyCallback(callback, 871310, strings[13]);
      return false;
    }
    if (!checkUserId(methodName))
    {
      notifyCallback(callback, 871300, strings[0]);
      return false;
    }
    return true;
  }

  /**
   * Stops at the first null. Collection arguments must also hold 1 to 500 elements, so a list of
   * 501 ids fails. An empty argument list passes.
   */
  public static boolean checkNotNull(String methodName, Object... args)
  {
    for (int i = 0; i <= args.length - 1; i++)
    {
      if (args[i] == null)
      {
        Logger.logErrorAlt(strings[3], "" + methodName + strings[11]);
        return false;
      }
      if ((args[i] instanceof Collection) && !checkSize(methodName, new Collection[] { (Collection)args[i] }))
        return false;
    }
    return true;
  }

  /**
   * Unlike checkNotNull, an empty argument list fails. A null or empty string at index i fails,
   * and the log message includes i.
   */
  public static boolean checkNonEmpty(String methodName, String... values)
  {
    if (values.length > 0)
    {
      for (int i = 0; i <= values.length - 1; i++)
      {
        if (TextUtils.isEmpty(values[i]))
        {
          Logger.logErrorAlt(strings[3], "" + methodName + strings[6] + i + strings[7]);
          return false;
        }
      }
      return true;
    }
    Logger.logErrorAlt(strings[3], "" + methodName + strings[5]);
    return false;
  }

  /**
   * The loop body runs once and examines only collections[0], which must be non-empty and no
   * larger than 500.
   */
  private static boolean checkSize(String methodName, Collection... collections)
  {
    for (int i = 0; i <= 0; i++)
    {
      if (collections[0].isEmpty())
      {
        Logger.logErrorAlt(strings[3], "" + methodName + strings[4]);
        return false;
      }
      if (500 < collections[0].size())
      {
        Logger.logErrorAlt(strings[3], "" + methodName + strings[2]);
        return false;
      }
    }
    return true;
  }

  /**
   * Synchronized on the Checker class, so concurrent callers receive values from
   * DbManager.nextSequence one at a time.
   */
  public static synchronized long getSequence()
  {
    long l = DbManager.nextSequence();
    Logger.logDebug(strings[3], strings[15] + l);
    return l;
  }

  public static boolean checkSdkInstance(String methodName)
  {
    if (GlobalContext.context == null)
    {
      Logger.logErrorAlt(strings[3], "" + methodName + strings[14]);
      return false;
    }
    return true;
  }

  public static boolean checkInitialized(String methodName, BasicCallback callback)
  {
    if (!checkSdkInstance(methodName))
    {
      notifyCallback(callback, 871308, strings[1]);
      return false;
    }
    if (!checkUserId(methodName))
    {
      notifyCallback(callback, 871300, strings[0]);
      return false;
    }
    return true;
  }

  /**
   * Adds local time elapsed since the start time to the stored server time: server 1,000,000,
   * start 400,000 and now 400,500 give 1,000,500.
   */
  public static long getElapsedTime()
  {
    long l1 = DbManager.getServerTime();
    long l2 = DbManager.getStartTime();
    Logger.logDebug(strings[3], strings[9] + l1 + strings[8] + l2);
    return l1 + (System.currentTimeMillis() - l2);
  }
}
