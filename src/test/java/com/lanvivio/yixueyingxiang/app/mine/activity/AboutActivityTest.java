/*
 * Drives the app's update path end to end. A newer version record is published in the test
 * server's store, and the update dialog is accepted. The download service is then run by hand, and
 * the test checks what the app hands to the installer; for a damaged or absent package it checks
 * instead that no file is left and nothing is installed. The helpers read the application's
 * started-services and started-activities queues, so they must follow the app's own order: accept
 * the dialog, take the started service, then look for the installer intent.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.common.service.UpdateService;
import com.lanvivio.yixueyingxiang.app.framework.utils.FileUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class AboutActivityTest extends StandInAppTest {
    /**
     * The same name is the key of the package bytes in the server store and the file name the
     * download is expected under. Publishing, damaging and removing the package, and the final
     * byte comparison, all depend on it.
     */
    private static final String APK = "app-350000.apk";

    /** A newer version than the app's (340000) on the server. */
    private static void publishNewVersion() {
        JsonObject version = new JsonObject();
        // The detail text is what acceptUpdate waits for in the dialog, so the two must be changed
        // together.
        version.addProperty("version", 350000);
        version.addProperty("detail", "新增病例收藏夹");
        version.addProperty("apk", APK);
        server.store.insert("versions", version);
    }

    private static void network(int type) {
        // The active network is reported as connected with the given type. The first test uses
        // TYPE_MOBILE to get the not-on-WiFi warning; the second uses TYPE_WIFI and handles no
        // warning dialog.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Accepts the update that the dialog offers (a tap clicks the button and closes the dialog). */
    private static void acceptUpdate() {
        // Matching on this version's detail text keeps another MessageDialog, such as the network
        // warning, from being taken for the update offer.
        idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新增病例收藏夹"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_btn_confirm).performClick();
        dialog.dismiss();
    }

    /** Runs the download service that the app started. */
    private static void runUpdateService() {
        // getNextStartedService removes the entry from the queue, so each accepted update must be
        // followed by exactly one call. The class check makes a wrong service fail here rather
        // than inside buildService.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as for a first
        // start.
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /** A tap on "检查更新" a moment after the last one (taps within a second are ignored). */
    private static void checkAgain(AboutActivity about) {
        // 1100 ms clears the one-second window with 100 ms to spare.
        idle(1100);
        about.findViewById(R.id.about_check_update).performClick();
    }

    private static File downloaded() {
        // Used after a success to compare the downloaded bytes, and after each failure to check
        // that no file remains.
        return new File(FileUtil.getStoreDownloadDirectoryPath(app()), APK);
    }

    private static List<String> texts(AboutActivity about) {
        return texts(about.getWindow().getDecorView());
    }

    @Test
    public void theHomeScreenOffersANewVersionAndHandsItsCheckedPackageToTheInstaller() throws Exception {
        publishNewVersion();
        network(ConnectivityManager.TYPE_MOBILE);
        launch(HomeActivity.class);
        acceptUpdate();
        // not on WiFi: the app warns, and the user downloads all the same
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains("您当前使用的不是WiFi"));
        warning.findViewById(R.id.custom_dialog_btn_cancel).performClick();
        // The download goes on in the about screen, which must be the next started activity.
        AboutActivity about = nextScreen(AboutActivity.class);
        runUpdateService();
        idleUntil("the download", () -> texts(about).contains("下载完成"));
        idleUntil("the installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // The installer intent must view an APK through a content URI whose authority is the app's
        // package name, not a file URI.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app().getPackageName(), install.getData().getAuthority());
        // Byte equality shows the package was stored exactly as the server holds it.
        assertArrayEquals(server.store.files.get(APK), Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void aPackageThatArrivesDamagedOrNotAtAllIsNeverInstalled() {
        network(ConnectivityManager.TYPE_WIFI);
        AboutActivity about = launch(AboutActivity.class);
        assertTrue(texts(about).contains("版本 3.4"));
        about.findViewById(R.id.about_check_update).performClick();
        // The first check runs while the server has no newer version, so the up-to-date message is
        // expected.
        idleUntil("the answer", () -> texts(about).contains("已是最新版本"));

        publishNewVersion();
        checkAgain(about);
        acceptUpdate();
        // the package changes after the server gave its MD5
        server.store.files.put(APK, "damaged".getBytes());
        // The service now downloads bytes that no longer match the server's checksum. The app must
        // report the check failure, delete the file and start no installer.
        runUpdateService();
        idleUntil("the check", () -> texts(about).contains("文件校验失败"));
        assertFalse(downloaded().exists());
        assertNull(shadowOf(app()).getNextStartedActivity());

        checkAgain(about);
        acceptUpdate();
        // The package is removed only after the offer is accepted, so the version record still
        // exists but the download itself fails.
        server.store.files.remove(APK);
        runUpdateService();
        idleUntil("the failure", () -> texts(about).contains("版本更新失败"));
        assertFalse(downloaded().exists());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theDownloadNotificationsScreenShowsHowToReachUs() {
        // the screen UpdateService's notification opens
        ContactUsActivity contact = launch(ContactUsActivity.class, new Intent(app(), ContactUsActivity.class));
        assertTrue(texts(contact.getWindow().getDecorView()).containsAll(List.of("联系我们", "官方微博")));
        // The test has no assertion after this tap; it only requires the tap not to throw.
        contact.findViewById(R.id.about_weibo).performClick();
    }
}
