/*
 * Walks the doctor-certification flow. Photo files are written into the camera folder and listed
 * in MediaLibrary.PICTURES, then the certification screen is opened. Missing fields and missing
 * photos are refused, and photos are chosen through the image picker and editor, whose results the
 * test carries back by hand. After sending, the test checks the server store's user and cert
 * records and how the screen looks when opened again. A second test covers a denied user who
 * resends and a certified user who is not let in.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.MediaLibrary;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.upload.activity.ImageEditorActivity;
import com.lanvivio.yixueyingxiang.app.upload.activity.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AuthActivityTest extends StandInAppTest {
    /** The picture files of the device's media library. */

    @Before
    public void pictureLibrary() {
        // Storage is marked mounted before MediaLibrary.install. Each test then adds its own
        // photos through photo().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.install();
    }

    @Test
    public void aDoctorSendsTwoCertificatePhotosFromTheUserTabAndTheReviewIsShownPending() throws Exception {
        // Both photos are 400 by 300; the cert image records are later expected to carry these
        // sizes.
        photo("cert-front.jpg", 400, 300);
        photo("cert-back.jpg", 400, 300);
        // 张敏 never gave her hospital
        server.store.find("users", 2).addProperty("hospital", "");
        signIn("13800000002", "secret456");
        HomeActivity home = launch(HomeActivity.class);
        // Clearing the queue makes the next started activity the one the auth row's tap starts.
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_user).performClick();
        idle(100);
        home.findViewById(R.id.fragment_user_auth).performClick();
        AuthActivity auth = nextScreen(AuthActivity.class);
        idle(300);
        // The name comes from the user record, read through the cell's second text.
        assertEquals("张敏", value(auth, R.id.auth_real_name));

        // The first send fails on the empty hospital before any photo is checked.
        auth.findViewById(R.id.auth).performClick();
        idle(100);
        assertTrue(texts(auth.getWindow().getDecorView()).contains("请填写医院"));
        auth.findViewById(R.id.auth_hospital).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_edt_message)).setText("中心医院");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_confirm).performClick();

        auth.findViewById(R.id.auth_image).performClick();
        pickEveryPhoto(auth);
        // Two picked photos give a count of three, so the grid holds one item beyond the photos.
        assertEquals(3, ((GridView) auth.findViewById(R.id.upload_grid)).getAdapter().getCount());
        auth.findViewById(R.id.auth).performClick();
        idleUntil("the certification to be sent", auth::isFinishing);
        assertEquals("资料已上传成功，请耐心等待审核结果", ShadowToast.getTextOfLatestToast());

        JsonObject user = server.store.find("users", 2);
        // The status is 1 in both tests; what differs is the deny reason. A non-empty reason shows
        // the reason and the form, while an empty one shows the pending tip with the form hidden.
        assertEquals(1, user.get("cert_status").getAsInt());
        assertEquals("中心医院", user.get("hospital").getAsString());
        // The first cert record of user 2 is taken; each test expects only one.
        JsonArray images = server.store.where("certs", c -> c.get("user_id").getAsInt() == 2).get(0).getAsJsonArray("images");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            // Every image key must name stored bytes, proving the photo was uploaded and not just
            // recorded.
            assertTrue(server.store.files.get(image.get("key").getAsString()).length > 0);
            assertEquals(400, image.get("width").getAsInt());
            assertEquals(300, image.get("height").getAsInt());
        }

        // coming back, the screen tells that the photos are being reviewed
        AuthActivity again = launch(AuthActivity.class);
        idle(300);
        assertEquals(View.GONE, again.findViewById(R.id.auth_layout).getVisibility());
        assertEquals(app().getString(R.string.auth_todo_tip), ((TextView) again.findViewById(R.id.auth_tip)).getText().toString());
    }

    @Test
    public void aDeniedDoctorSendsThreePhotosAgainAndACertifiedOneIsNotAsked() throws Exception {
        photo("a.jpg", 300, 200);
        photo("b.jpg", 300, 200);
        photo("c.jpg", 300, 200);
        JsonObject denied = server.store.find("users", 2);
        denied.addProperty("cert_status", 1);
        denied.addProperty("cert_deny_reason", "照片不清晰");
        signIn("13800000002", "secret456");
        AuthActivity auth = launch(AuthActivity.class);
        idle(300);
        // the reason, with the form open to send again
        assertEquals("照片不清晰", ((TextView) auth.findViewById(R.id.auth_tip)).getText().toString());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_layout).getVisibility());
        // no photo yet
        auth.findViewById(R.id.auth).performClick();
        idleUntil("the missing photos to be told", () -> texts(auth.getWindow().getDecorView()).contains("请选择证件照"));

        auth.findViewById(R.id.auth_image).performClick();
        pickEveryPhoto(auth);
        auth.findViewById(R.id.auth).performClick();
        idleUntil("the certification to be sent", auth::isFinishing);
        // Resending clears the deny reason on the same user record the test set it on.
        assertEquals("", denied.get("cert_deny_reason").getAsString());
        assertEquals(3, server.store.where("certs", c -> c.get("user_id").getAsInt() == 2).get(0).getAsJsonArray("images").size());

        // signIn() with no arguments switches to the default user, whose tap on the auth row gives
        // only a toast and starts no screen.
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_user).performClick();
        idle(100);
        home.findViewById(R.id.fragment_user_auth).performClick();
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static String value(Activity screen, int cell) {
        // Index 1 relies on the cell's texts listing the label first and the value second.
        return texts(screen.findViewById(cell)).get(1);
    }

    /** Through the picker that the screen opened and its editor, every photo of the library. */
    private static void pickEveryPhoto(AuthActivity auth) {
        // Takes the picker request the auth screen started for a result; the picker is built from
        // that same intent.
        IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.image_picker_gridView);
        // Photos sit at children 1 to the photo count and child 0 is not clicked. The wait
        // therefore needs more children than photos.
        idleUntil("the library's photos", () -> grid.getChildCount() > MediaLibrary.PICTURES.size());
        for (int i = 1; i <= MediaLibrary.PICTURES.size(); i++) {
            grid.getChildAt(i).findViewById(R.id.grid_item_image).performClick();
        }
        // Confirming the selection makes the picker start the editor for a result.
        picker.findViewById(R.id.id_total_count).performClick();
        IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit.intent).setup().get();
        idle(100);
        editor.findViewById(R.id.image_editor_finish).performClick();
        idleUntil("the editor to be done", editor::isFinishing);
        // Results go back in the reverse order of opening. The editor's result reaches the picker
        // first, and only then is the picker's result delivered to the auth screen.
        shadowOf(picker).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(auth).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(100);
    }

    private static void photo(String name, int width, int height) throws Exception {
        // The file goes under DCIM/Camera of external storage, and its path joins the library list
        // the picker reads.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        MediaLibrary.PICTURES.add(EditUserInfoActivityTest.picture(new File(dir, name), width, height).getPath());
    }
}
