package com.lanvivio.yixueyingxiang.app.framework.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.bean.rest.NoticeCountBean;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.exception.AppUncaughtExceptionHandler;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Error reports: what the app sends to the server's crash log, and what it keeps of a crash. */
public class CrashReportTest extends StandInAppTest {
    @Test
    public void aServerErrorOnAScreenIsReportedToTheCrashLog() {
        // a post that the server can't show (no pictures list) breaks the feed
        JsonObject broken = server.store.find("posts", 2).deepCopy();
        // deepCopy leaves the stored post 2 as it is; only the inserted copy lacks its images.
        broken.remove("images");
        server.store.insert("posts", broken);
        launch(HomeActivity.class);
        idleUntil("a crash report", () -> !reports().isEmpty());
        // Reports are tagged with module "android"; the stack begins with the status code and the
        // URL of the failing request.
        assertEquals("android", server.store.all("crashes").get(0).get("module").getAsString());
        assertTrue(reports().toString(), reports().stream()
                .anyMatch(stack -> stack.startsWith("Unexpected response code 500 for " + Urls.ROOT + "/banners_feed")));
    }

    @Test
    public void anAnswerThatIsNotTheExpectedJsonIsReportedAndFailsTheCall() {
        // A string where the bean expects a number makes Gson throw a JsonSyntaxException while
        // parsing NoticeCountBean.
        server.route("GET", "/j17/statuses", call -> call.json("{\"total_count\": \"many\"}"));
        // A one-element array lets the anonymous callback pass the message out, since a lambda or
        // inner class can only capture effectively final locals.
        String[] failure = new String[1];
        RequestSender.objectGetRequest(Urls.ROOT + "/j17/statuses", NoticeCountBean.class, new RequestCallback<NoticeCountBean>() {
            @Override
            public void onSuccess(NoticeCountBean bean) {
            }

            @Override
            public void onFailure(String errorInfo) {
                failure[0] = errorInfo;
            }
        });
        idleUntil("a crash report", () -> !reports().isEmpty());
        // The failure callback receives the raw answer body as its message.
        assertEquals("{\"total_count\": \"many\"}", failure[0]);
        String stack = reports().get(0);
        assertTrue(stack, stack.contains("class = " + NoticeCountBean.class.getName())
                && stack.contains("response = {\"total_count\": \"many\"}") && stack.contains("JsonSyntaxException"));
    }

    @Test
    public void anUncaughtErrorIsWrittenToTheDaysLogAndTheAppCloses() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        // Launching the app has installed its handler as the process-wide default.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppUncaughtExceptionHandler);
        // Calling the handler directly runs its logging and shutdown on the test thread without
        // actually throwing.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("读片时出错"));

        // The log file is named after today's date. When Config.DEBUG is false its content is
        // Base64, so it is decoded before the search.
        File log = new File(FileUtil.getStoreLogDirectoryPath(app()), "log_" + DateTimeUtil.formatCurrentTime("yyyy-MM-dd") + ".txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        if (!Config.DEBUG) {
            text = new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("java.lang.IllegalStateException: 读片时出错"));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Maps each stored crash record to its stack text, in store order.
     */
    private static List<String> reports() {
        return server.store.all("crashes").stream().map(c -> c.get("stack").getAsString()).collect(Collectors.toList());
    }
}
