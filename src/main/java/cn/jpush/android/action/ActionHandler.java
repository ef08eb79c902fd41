/*
 * Connects the push module to the core framework through the JAction callbacks, which deliver
 * lifecycle events, protocol responses, timeouts and local messages. dispatchMessage parses a raw
 * buffer into a response chosen by sid (3, 27 or 10). It drops most results while push is stopped,
 * then sends results to PushMessageHandler and receipts to ReceiptManager. dispatchTimeOutMessage
 * handles timeouts for two of the same ids, and isSupportedCMD reports exactly those three.
 * handleMessage passes Bundles to ServiceCore and routes Intents by their action string. Most
 * entry points first check JPushUtils.isReady and do nothing if it fails, and all log tags and
 * action names come from the shared strings table.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JResponse;
import cn.jpush.android.JPushUtils;
import cn.jpush.android.api.AppLauncher;
import cn.jpush.android.data.DataHelper;
import cn.jpush.android.data.PushEntity;
import cn.jpush.android.manager.PushController;
import cn.jpush.android.manager.ReceiptManager;
import cn.jpush.android.service.IntentProcessor;
import cn.jpush.android.service.ServiceCore;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.Logger;
import cn.jpush.protocol.PingResponse;
import cn.jpush.protocol.ReceiptResponse;
import cn.jpush.protocol.ResultResponse;

import java.nio.ByteBuffer;

public class ActionHandler implements JAction {

    /**
     * Filled once by the static initializer and read by fixed index everywhere below, so every
     * index used must stay within 0..50; getSdkVersion reads the last slot.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[51];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = decode("");
        }
        strings = decoded;
    }

    // XOR-decodes an embedded string; the first character is always processed
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * The key repeats every five characters, so a character's key depends only on its position mod
     * 5; for example, index 7 gives 7 % 5 = 2, which selects 86.
     */
    private static char keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 19;
            case 1:
                return 24;
            case 2:
                return 86;
            case 3:
                return 89;
            default:
                return 16;
        }
    }

    @Override
    public void onActionRun(Context context, long rId, Bundle data, Object extra) {
        Logger.d(strings[19], strings[48]);
        ServiceCore.getInstance(context).run(data, (Handler) extra);
    }

    @Override
    public void onEvent(final Context context, long rId, int event) {
        if (!JPushUtils.isReady(context)) {
            Logger.warn(strings[19], strings[49]);
            return;
        }
        // Only events 1 and 19 do anything; other event codes fall through silently. For event 1,
        // start runs before initialize, and initialize gets the application context.
        switch (event) {
            case 1:
                PushController.getInstance().start(context);
                PushController.getInstance().initialize(context.getApplicationContext());
                break;
            case 19:
                ServiceCore.getInstance(context).handleEvent();
                break;
        }
    }

    @Override
    public long dispatchMessage(Context context, long rid, int sid, Object extra, ByteBuffer buffer) {
        Logger.verbose(strings[19], strings[44]);
        if (!JPushUtils.isReady(context)) {
            Logger.warn(strings[19], strings[39]);
            return -1;
        }
        JResponse resp = null;
        // An unknown sid leaves resp null, so the dispatch below is skipped and the method ends
        // with -1.
        switch (sid) {
        case 3:
            resp = new ResultResponse(extra, buffer);
            break;
        case 27:
            resp = new ReceiptResponse(extra, buffer);
            break;
        case 10:
            resp = new PingResponse(extra, buffer);
            break;
        default:
            Logger.warn(strings[43], strings[42]);
        }

        // Only ResultResponse objects go through the stopped check; receipt and ping responses
        // carry on even while push is stopped.
        if (ServiceInterface.isPushStopped(context)) {
            Logger.verbose(strings[19], strings[46]);
            // while stopped, only result messages of type 20 are passed on
            if (resp != null && resp instanceof ResultResponse) {
                int progress = ((ResultResponse) resp).getMessageType();
                if (progress != 20) {
                    return -1;
                }
            }
        }

        if (resp != null) {
            Logger.d(strings[19], strings[40] + resp.toString());
            // Dispatch here uses the command the response reports, not the sid that chose the
            // parser.
            switch (resp.getCommand()) {
            case 3:
                // Uses the stored JPushUtils.appContext rather than the context passed in.
                return PushMessageHandler.handle(JPushUtils.appContext, rid, resp);
            case 10:
                Logger.warn(strings[19], strings[45]);
                break;
            case 27:
                // A code of 0 counts as success; any other code is passed on together with the rid
                // as a failure.
                if (resp.code == 0) {
                    ReceiptManager.getInstance().onSuccess(context, resp.getRid());
                } else {
                    ReceiptManager.getInstance().onFailure(context, resp.getRid(), resp.code);
                }
                break;
            default:
                Logger.warn(strings[19], strings[41] + resp.getCommand());
            }
        }
        return resp == null ? -1 : resp.getRid();
    }

    @Override
    public void handleMessage(Context context, long rid, Object extra) {
        if (null == extra) {
            return;
        }
        // A Bundle goes to ServiceCore, an Intent is routed by its action, and any other type is
        // only logged.
        if (extra instanceof Bundle) {
            // The returned instance is discarded; handleBundle is static and is called separately.
            ServiceCore.getInstance(context);
            ServiceCore.handleBundle((Bundle) extra);
        } else if (extra instanceof Intent) {
            // Runs before any check on the intent, so it also runs for intents that are dropped
            // later.
            IntentProcessor.prepare();

            Intent intent = (Intent) extra;
            if (intent == null) {
                Logger.error(strings[15], strings[14]);
                return;
            }
            String action;
            try {
                action = intent.getAction();
                Logger.d(strings[15], strings[27] + action);
            } catch (NullPointerException e) {
                Logger.error(strings[15], strings[9]);
                return;
            }

            // Readiness is checked against the application context, and an intent with no action
            // is ignored.
            if (!JPushUtils.isReady(context.getApplicationContext()) || action == null) {
                return;
            }

            // Branches are tried in order and the first match wins: one exact match, then prefix
            // and equality tests, with a case-insensitive test for the network action.
            if (strings[7].equals(action)) {
                PushController.getInstance().handleAction(context);
                return;
            }
            if (action.startsWith(strings[20])) {
                if (ServiceInterface.isReconnectDisabled(context)) {
                    Logger.warn(strings[15], strings[1]);
                    return;
                }
                // Defaults to 0 when the extra is missing and is only logged.
                int count = intent.getIntExtra(strings[12], 0);

                Logger.verbose(strings[15], strings[31] + count);
                String stringExtra = intent.getStringExtra(strings[37]);
                // The message payload is required; without it nothing is parsed. A parsed entity
                // is marked isLocal before MessageHelper.process sees it.
                if (!TextUtils.isEmpty(stringExtra)) {
                    String otherExtra = intent.getStringExtra(strings[5]);
                    PushEntity entity = MessageHelper.parse(context, stringExtra,
                            intent.getStringExtra(strings[33]),
                            otherExtra,
                            intent.getStringExtra(strings[34]));
                    if (entity != null) {
                        entity.isLocal = true;
                        MessageHelper.process(context, entity);
                    } else {
                        Logger.warn(strings[15], strings[6]);
                    }
                } else {
                    Logger.error(strings[15], strings[2]);
                }
                return;

            } else if (action.equals(strings[28])) {
                String dataString = intent.getDataString();
                if (dataString == null) {
                    Logger.error(strings[15], action + strings[4]);
                    return;
                }
                // Length is checked on the trimmed string, but the substring below cuts the first
                // 8 characters of the untrimmed one; for example, a 12-character value leaves 4
                // characters for the lookup.
                if (dataString.trim().length() <= 8 || !dataString.startsWith(strings[8])) {
                    Logger.error(strings[15], strings[24] + dataString);
                    return;
                }
                dataString = dataString.substring(8);

                String ext = DataHelper.query(context, dataString);
                try {
                    if (TextUtils.isEmpty(ext)) {
                        return;
                    }

                    // The first element is reported and also serves as the fallback launch target;
                    // a third element, if present, is launched in its place.
                    String[] temp = ext.split("");
                    if (temp.length <= 0) {
                        return;
                    }
                    String packageName = temp[0];
                    // The 1002 report is sent before the launch, so it happens even if the launch
                    // then throws.
                    ActionReporter.report(packageName, 1002, null, context);
                    String intent2 = "";

                    if (temp.length >= 3) {
                        intent2 = temp[2];
                    }

                    Logger.i(strings[15], intent2);
                    if (TextUtils.isEmpty(intent2))
                        intent2 = packageName;
                    AppLauncher.launch(context, intent2);
                } catch (Exception e) {
                    Logger.i(strings[15], e.getMessage());
                }
                return;
            } else if (action.equalsIgnoreCase(strings[36])) {
                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(strings[26]);

                if (info != null) {
                    Logger.verbose(strings[15], strings[35] + info.toString());

                    // Every branch in this chain only logs; network types 2 and 3 are picked out
                    // before the boolean extra and the connection state are looked at.
                    if (2 == info.getType() || 3 == info.getType()) {
                        Logger.verbose(strings[15], strings[10]);
                    } else if (intent.getBooleanExtra(strings[13], false)) {
                        Logger.verbose(strings[15], strings[11]);
                    } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                        Logger.verbose(strings[15], strings[21]);
                    } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                        Logger.verbose(strings[15], strings[30]);
                    } else {
                        Logger.verbose(strings[15], strings[25] + info.getState() + strings[23]);
                    }
                } else {
                    Logger.warn(strings[15], strings[32]);
                }

                return;
            } else if (action.startsWith(strings[17])) {
                IntentProcessor.process(context, intent);
                return;
            } else if (action.startsWith(strings[29])) {
                Logger.e(strings[15], strings[16] + intent.getExtras().getString(strings[38]));
                // forward the extras as a broadcast restricted to the app's own permission
                try {
                    // The forwarded intent copies every extra, gets the app's package name as its
                    // category, and needs a permission made from the package name plus a fixed
                    // suffix.
                    Intent forward = new Intent(strings[3]);
                    forward.putExtras(intent.getExtras());
                    forward.addCategory(context.getPackageName());
                    context.sendBroadcast(forward, context.getPackageName() + strings[0]);
                } catch (Throwable t) {
                    Logger.error(strings[15], strings[22] + t.getMessage());
                }
            }
        } else {
            Logger.d(strings[19], strings[18]);
        }
    }

    @Override
    public void dispatchTimeOutMessage(Context context, long localRid, long timeoutRid, int sid) {
        // Timeouts are matched by the timed-out rid, not the local one. Sid 3 has no timeout
        // handling and ends in the default log.
        switch (sid) {
        case 27:
            ReceiptManager.getInstance().onTimeout(context, timeoutRid);
            break;
        case 10:
            PingManager.getInstance(context).onTimeout(timeoutRid);
            break;
        default:
            Logger.verbose(strings[19], strings[47]);
        }
    }

    @Override
    public boolean isSupportedCMD(int sid) {
        switch (sid) {
        case 27:
            return true;
        case 10:
            return true;
        case 3:
            return true;
        default:
            return false;
        }
    }

    @Override
    public String getSdkVersion() {
        return strings[50];
    }

    @Override
    public IBinder getBinderByType(String type) {
        // The type argument is ignored. The binder is created on the first call, stored in the
        // static ServiceCore.binder and returned to every later caller.
        if (ServiceCore.binder == null) {
            ServiceCore.binder = new ActionBinder();
        }
        return ServiceCore.binder;
    }
}
