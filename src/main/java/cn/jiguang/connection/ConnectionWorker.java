/*
 * Runs one push connection on a background thread. start hands this Runnable to a new
 * single-thread executor, and run then does the whole sequence: it opens a native handle, copies
 * stored connection info into CoreConfig, connects and logs in with limited retries, then receives
 * packets and dispatches them until stopped or a receive fails, and finally closes the handle. The
 * handle and the closing flag are static, so every instance shares them. stop may be called from
 * another thread and only sets flags; the worker thread notices them at its next loop check.
 */
package cn.jiguang.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.common.RegistrationHelper;
import cn.jiguang.core.GlobalState;
import cn.jiguang.core.config.CoreConfig;
import cn.jiguang.core.packet.push.inbound.PacketDispatcher;
import cn.jiguang.core.session.ConnectionHelper;
import cn.jiguang.core.session.EntryParser;
import cn.jiguang.core.session.SessionManager;
import cn.jiguang.core.util.CoreInitializer;
import cn.jiguang.core.util.ExecutorHelper;
import cn.jiguang.log.Logger;
import cn.jiguang.service.Protocol;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

//连接核心类，创建socket连接等操作
public final class ConnectionWorker implements Runnable {
	private Context context;
	private ExecutorService executor;
	/**
	 * Set true by the constructor and cleared by stop or closeConnection, so start does nothing
	 * once a connection has closed.
	 */
	private boolean running;
	private Handler handler;
	/**
	 * Volatile because stop writes it from the caller's thread while the loops in run and
	 * connectWithRetry read it on the worker thread.
	 */
	private volatile boolean stopped = false;
	/**
	 * Zero means no native connection is open. Every call into Protocol is passed the value read
	 * here at that moment.
	 */
	public static AtomicLong connectHandle = new AtomicLong(0);
	public static AtomicBoolean closing = new AtomicBoolean(false);

	public ConnectionWorker(Context ctx, Handler mainHandler) {
		context = ctx;
		handler = mainHandler;
		running = true;
	}

	/**
	 * Only a login state of 108 uses up a try: registration is cleared and login is attempted
	 * again. With the 2 passed from run, that means at most two logins, and a third pass returns
	 * false. A network failure, any other nonzero state, or a false from onLogin returns false at
	 * once.
	 */
	private boolean connectWithRetry(int triesLeft) {
		while (!stopped) {
			if (triesLeft <= 0) {
				Logger.detail(strings[11], strings[27]);
				return false;
			}
			Logger.debug(strings[11], strings[25] + triesLeft);
			boolean networkOK = true;
			if (!CoreConfig.isCheckSkipped()) {
				if (!ConnectionHelper.checkNetwork(context, connectHandle.get())) {
					if (CoreConfig.shouldNotifyOffline()) {
						Logger.verbose(strings[11], strings[24]);
						handler.sendEmptyMessageDelayed(1001, 100);
					} else {
						Logger.verbose(strings[11], strings[22]);
					}

					// On a failed network check the handle is closed here, and the loop then falls
					// through to the final return false.
					closeConnection();
					networkOK = false;
				} else {
					if (ConnectionHelper.needsReset()) {
						ConnectionHelper.reset();
						handler.sendEmptyMessageDelayed(1031, 100);
					}
				}
			}

			if (networkOK) {
				int state = ConnectionHelper.login(context, connectHandle.get());
				// A negative state ends the attempt without messaging the handler. Positive states
				// send 7306 first.
				if (state < 0) {
					return false;
				} else if (state > 0) {
					long hd = connectHandle.get();
					Logger.verbose(strings[11], strings[26] + state);
					ConnectionHelper.sendMessage(Message.obtain(handler, 7306), hd);
					if (state == 108) {
						RegistrationHelper.clearRegistration(context);
						triesLeft -= 1;
						continue;
					}
					if (state == 102) {
						CoreConfig.onLoginRejected();
						handler.sendEmptyMessageDelayed(1003, 100);
					}
					return false;
				}
				// A state of 0 counts as success only if the handle is still nonzero when read
				// again.
				if (0 != connectHandle.get()) {
					long hd = connectHandle.get();
					Logger.info(strings[11], strings[23] + hd);
					ConnectionHelper.sendMessage(Message.obtain(handler, 7304), hd);

					if (!SessionManager.getInstance().onLogin(context)) {
						Logger.detail(strings[11], strings[21]);
						return false;
					}
					return true;
				}
				Logger.error(strings[11], strings[28]);
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * The handle is replaced with whatever Protocol.Close returns. running is cleared even when
	 * Close throws. The 7301 message is sent only when SessionManager asks for it.
	 */
	private void closeConnection() {
		Logger.detail(strings[11], strings[20] + connectHandle.get());
		if (0 != connectHandle.get()) {
			try {
				closing.set(true);
				connectHandle.set(Protocol.Close(connectHandle.get()));
				Logger.detail(strings[11], strings[17] + connectHandle.get());
				closing.set(false);
			} catch (Exception e) {
				Logger.debug(strings[11], strings[19], e);
			}

			running = false;

			if (SessionManager.getInstance().shouldNotifyClosed()) {
				ConnectionHelper.sendMessage(Message.obtain(handler, 7301), connectHandle.get());
			}
		} else {
			Logger.debug(strings[11], strings[18]);
		}
	}

	/**
	 * The handle is not closed here. run closes it once its loop sees stopped.
	 */
	public final void stop() {
		Logger.detail(strings[11], strings[30] + connectHandle.get());
		stopped = true;
		running = false;
		if (connectHandle.get() != 0) {
			Protocol.Stop(connectHandle.get());
		}
	}

	/**
	 * Each call while running builds a fresh executor and overwrites the field. If the submission
	 * is rejected, the worker is stopped.
	 */
	public final synchronized void start() {
		if (running) {
			executor = Executors.newSingleThreadExecutor();
			try {
				executor.execute(this);
			} catch (RejectedExecutionException e) {
				Logger.severe(strings[11], strings[29] + e);
				stop();
			}
		}
	}

	/**
	 * stop runs first, so the worker's loops can see stopped before the executor is shut down.
	 */
	public final synchronized void shutdown() {
		stop();
		ExecutorHelper.reset();
		ExecutorHelper.shutdown(executor);
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final boolean isRunning() {
		return running;
	}

	@Override
	public final void run() {
		Logger.warn(strings[11], strings[10] + Thread.currentThread().getId());
		CoreInitializer.getInstance().init(context);
		try {
			connectHandle.set(Protocol.InitConn());
			Logger.debug(strings[11], strings[6] + connectHandle.get());
		}
		catch (UnsatisfiedLinkError e) {
			Logger.warn(strings[11], strings[8], e);
			return;
		}

		// Item 1 supplies first and second, and item 2 supplies the entry. For example, with two
		// items the header, first and second are set, and the missing entry is logged.
		ConnectionInfo info = ConnectionHelper.loadConnectionInfo(context);
		if (info != null) {
			int count = info.items.size();
			if (count != 0) {
				CoreConfig.setHeader(info.header);

				if (count > 1) {
					try {
						ParsedItem pkey = new ParsedItem(info.items.get(1));
						CoreConfig.setFirst(pkey.first);
						CoreConfig.setSecond(pkey.second);
					} catch (Exception e) {
						Logger.detail(strings[9], strings[14], e);
					}
				} else {
					Logger.severe(strings[9], strings[16]);
				}

				if (count > 2) {
					EntryParser.parse(info.items.get(2));
					CoreConfig.setEntry(info.items.get(2));
				} else {
					Logger.severe(strings[9], strings[5]);
				}

				if (info.extra != null) {
					CoreConfig.setExtra(info.extra);
				}
			}
		}

		if (stopped) {
			Logger.error(strings[11], strings[7]);
			closeConnection();
			return;
		}

		// info may be null here if nothing was loaded.
		if (!ConnectionHelper.connect(this, connectHandle.get(), info)) {
			closeConnection();
			return;
		}

		boolean connected = connectWithRetry(2);
		if (!connected) {
			closeConnection();
			return;
		}

		// The buffer is reused for every receive. Each packet is copied into an array of exactly
		// recvbytes, so dispatch never sees bytes left over from the next read.
		int recvBufSize = 8192;
		byte[] recvbuf = new byte[recvBufSize];

		while (!stopped) {
			Logger.detail(strings[11], strings[0]);
			int recvbytes = Protocol.RecvPush(connectHandle.get(), recvbuf, 86400);

			Logger.detail(strings[11], strings[15] + recvbytes +
					strings[4] + connectHandle.get() + strings[12] + GlobalState.status);

			// If the handle was zeroed during the receive, the method returns without calling
			// closeConnection.
			if (0 == connectHandle.get()) {
				Logger.severe(strings[11], strings[3]);
				return;
			}

			if (recvbytes > 0) {
				byte[] recvBuffer = new byte[recvbytes];
				System.arraycopy(recvbuf, 0, recvBuffer, 0, recvbytes);
				PacketDispatcher.dispatch(context, recvBuffer);
			} else if (recvbytes == -994) { // -994 时继续接收
				Logger.debug(strings[11], strings[2]);
			} else {
				Logger.detail(strings[11], strings[1] + recvbytes);
				break;
			}
		}

		if (stopped) {
            Logger.detail(strings[11], strings[13] + connectHandle.get());
		}

		closeConnection();
	}

	private static final String[] strings;

	// 解码字符串表：每个字符按位置与五个数轮流异或
	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				""
		};
		// Holds 31 entries, matching indexes 0 to 30 used throughout the class.
		String[] decoded = new String[31];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int keyIndex = pos % 5;
				chars[pos] = (char) (chars[pos] ^ (keyIndex == 0 ? 34
						: keyIndex == 1 ? 107
						: keyIndex == 2 ? 45
						: keyIndex == 3 ? 116
						: 95));
			}
			// Each decoded string is interned once when the class is initialized.
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
