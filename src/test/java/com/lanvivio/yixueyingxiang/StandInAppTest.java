package com.lanvivio.yixueyingxiang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.core.dao.DaoGreendao;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkVolley;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the app runs in Robolectric against the stand-in server, which starts
 * once at the address of the setting app.server and goes back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInAppTest {
    /**
     * Static, so one server serves every test in the JVM.
     */
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Started on the port of app.server, so it answers at the address the app calls.
            server = StandInServer.start(StandInServer.portOf(System.getProperty("app.server")));
        } else {
            // Later tests reuse the running server with its data back at the seed.
            server.store.reset();
        }
        // the permissions that the app asks for, granted as a user would
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The screens of a test are never destroyed: they leave the app's event bus, their requests
     * under way are dropped and the message they still show is forgotten (it would hold up the next
     * test's first one), so that none of them acts in the next test. The next test's app has fresh
     * files: DaoGreendao opens its database again.
     */
    @After
    public void leaveScreens() throws ClassNotFoundException {
        // A null default instance makes the next EventBus.getDefault() build a new bus, so this
        // test's screens get no more events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The filter matches every request.
        NetworkVolley.getInstance().getRequestQueue().cancelAll(request -> true);
        // Clears the snackbar manager singleton, with the message it still holds.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // The next DaoGreendao use opens a new session on the fresh files.
        ReflectionHelpers.setStaticField(DaoGreendao.class, "sDaoSession", null);
    }

    /** Signs in through the app's own login screen, as a user would; returns when the app keeps the user. */
    protected static void signIn(String account, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user)).setText(account);
        ((EditText) login.findViewById(R.id.psw)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Done only once the user is kept and the login screen is finishing.
        idleUntil("the sign-in of " + account, () -> LoginUserProvider.isLogin() && login.isFinishing());
    }

    /** Signs in as the seeded user 李伟 (id 1). */
    protected static void signIn() {
        // The seeded account of user 1.
        signIn("13800000001", "secret123");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with the network and the other threads, for the given time. */
    protected static void idle(long millis) {
        // Wall-clock time, so the network threads run meanwhile.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper's tasks already due.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep leaves the other threads time to run.
            sleep(10);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            // Advancing the looper clock 50 ms per round brings delayed posts due, as a timed
            // welcome screen needs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the server has answered the app's requests under way, as a user lets a screen load. */
    protected static void idleUntilLoaded() {
        // Volley's own set of requests under way, read by reflection; Volley locks on this set
        // when it adds or finishes a request, so it is read under the same lock.
        Set<Request<?>> requests = ReflectionHelpers.getField(NetworkVolley.getInstance().getRequestQueue(), "mCurrentRequests");
        idleUntil("the app's requests", () -> {
            synchronized (requests) {
                // An empty set passes at once; a cancelled request counts as answered.
                return requests.stream().allMatch(Request::isCanceled);
            }
        });
    }

    private static View sLastTapped;
    private static long sLastTapTime;

    /** A tap on the view; a second tap on the same view comes a second later, as the screens drop a faster one. */
    protected static void tap(View view) {
        if (view == sLastTapped) {
            // Waits out the rest of 1050 ms since the last tap: a tap 300 ms ago idles 750 ms
            // more; after 1050 ms or more it does not wait.
            idle(Math.max(0, 1050 - (System.currentTimeMillis() - sLastTapTime)));
        }
        sLastTapped = view;
        sLastTapTime = System.currentTimeMillis();
        view.performClick();
    }

    /** Waits until the screen shows the text (a message, a tip, a row). */
    protected static void shows(Activity screen, String text) {
        idleUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                () -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    /**
     * Waits until the screen shows the message in a snackbar, then until it goes, as a user reads it
     * before going on. (A message that comes while another one shows waits for its turn, held only
     * weakly by the snackbar library: the JVM's collector may drop it.)
     */
    protected static void snack(Activity screen, String text) {
        shows(screen, text);
        idleUntil("\"" + text + "\" to go", () -> !texts(screen.getWindow().getDecorView()).contains(text));
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        // setup runs the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen that the app started, created and shown; fails if the app started none. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A nextScreen(Class<A> expected) {
        // Takes the intent off the queue, unlike peekNextStartedActivity, so each started screen
        // is built once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started; expected " + expected.getSimpleName());
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        // Built from the started intent, so the screen gets its extras.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of the visible text views under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView too, so typed text is collected.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, children in index order, which gives the order of the returned
                // list.
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
