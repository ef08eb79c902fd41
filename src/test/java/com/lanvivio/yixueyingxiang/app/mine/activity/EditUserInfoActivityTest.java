/*
 * Edits a profile on EditUserInfoActivity through its dialogs. Text fields use a message dialog,
 * sex a selection dialog, and job title and department wheel dialogs. The avatar goes through the
 * album pick and crop requests, whose results the test delivers by hand. The nickname reaches the
 * server at once and the other fields on save; the test then reads the server's user record and,
 * in the first test, the home screen's user tab after resume. picture is also used by
 * AuthActivityTest to write photo files.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CelLabel;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class EditUserInfoActivityTest extends StandInAppTest {
    @Test
    public void aProfileEditedFromTheUserTabIsSavedWithItsNewAvatarAndShownAgain() throws Exception {
        signIn();
        // A controller is kept so the home screen can be paused while the edit screen is on top
        // and resumed afterwards.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        shadowOf(app()).clearNextStartedActivities();
        home.findViewById(R.id.home_tab_user).performClick();
        idle(100);
        home.findViewById(R.id.fragment_user_info).performClick();
        EditUserInfoActivity screen = nextScreen(EditUserInfoActivity.class);
        homeScreen.pause();
        idle(300);

        // the nickname is saved at once; an empty one is refused first
        screen.findViewById(R.id.edit_info_cel_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Setting the text alone updates the tip and disables confirm, with no click needed.
        input(dialog, "");
        assertEquals("昵称不能为空", ((TextView) dialog.findViewById(R.id.custom_dialog_tv_tip)).getText().toString());
        assertFalse(dialog.findViewById(R.id.custom_dialog_btn_confirm).isEnabled());
        confirm(dialog, "李医生");
        // Only the nickname is sent right away, so its cell changes before any save.
        idleUntil("the new nickname", () -> "李医生".equals(notice(screen, R.id.edit_info_cel_nickname)));

        screen.findViewById(R.id.edit_info_cel_real_name).performClick();
        confirm(ShadowDialog.getLatestDialog(), "李伟明");
        screen.findViewById(R.id.edit_info_cel_hospital).performClick();
        confirm(ShadowDialog.getLatestDialog(), "协和医院");
        screen.findViewById(R.id.edit_info_cel_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_select_btn_female).performClick();
        screen.findViewById(R.id.edit_info_cel_job_title).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_address_province)).setCurrentItem(1);
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        // the department of the raw list: 外科, then its second entry
        screen.findViewById(R.id.edit_info_cel_department).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_address_province)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.wv_address_city)).setCurrentItem(1);
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();

        // the avatar: a picture from the album, cropped square
        screen.findViewById(R.id.edit_info_avatar).performClick();
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.m_lv_operate);
        // Position 1 is the album source, as the ACTION_PICK check below confirms.
        sources.performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 600 by 400 picture is returned as the album's result through its file URI.
        File photo = picture(new File(app().getExternalFilesDir(null), "me.jpg"), 600, 400);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // The crop request carries the picked URI as data and an output path in EXTRA_OUTPUT. The
        // test writes a 300 by 300 cropped picture at that path itself.
        File cropped = picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
        // The bytes are read now, because the file is gone after the save.
        byte[] croppedBytes = Files.readAllBytes(cropped.toPath());
        // The crop result carries an empty intent, so the app must take the picture from the
        // output path it chose.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        screen.findViewById(R.id.edit_user_info_btn_save).performClick();
        idleUntil("the save", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject user = server.store.find("users", 1);
        assertEquals("李医生", user.get("user_name").getAsString());
        assertEquals("李伟明", user.get("real_name").getAsString());
        assertEquals("女", user.get("gender").getAsString());
        assertEquals("协和医院", user.get("hospital").getAsString());
        assertEquals("副主任医师", user.get("job_title").getAsString());
        assertEquals("外科 骨科", user.get("department").getAsString());
        String avatar = user.get("avatar").getAsString();
        assertTrue(server.store.files.get(avatar).length > 0);
        // The saved width is the crop's 300, not the original 600.
        assertEquals(300, user.get("avatar_width").getAsInt());
        // the cropped file was uploaded, then removed from the device
        assertFalse(cropped.exists());
        assertTrue(croppedBytes.length > 0);

        // back on the user tab, the profile as the server gives it now
        homeScreen.resume();
        idle(200);
        assertTrue(LoginUserProvider.loadLocalUserInfo().getAvatar().endsWith("/media/" + avatar));
        // The user tab shows the department's second part followed by the job title.
        assertEquals("骨科 副主任医师", ((TextView) home.findViewById(R.id.fragment_user_title)).getText().toString());
        assertEquals("协和医院", ((TextView) home.findViewById(R.id.fragment_user_hospital)).getText().toString());
        assertEquals("李医生", ((TextView) home.findViewById(R.id.fragment_user_name)).getText().toString());
    }

    @Test
    public void aTakenNicknameAndAShortHospitalAreRefusedAndASaveWithoutAvatarKeepsTheOldOne() {
        signIn();
        EditUserInfoActivity screen = launch(EditUserInfoActivity.class);
        idle(300);
        screen.findViewById(R.id.edit_info_cel_nickname).performClick();
        // Another user already has this nickname, so both the cell and the server keep the old
        // one.
        confirm(ShadowDialog.getLatestDialog(), "张敏");
        idleUntil("the refusal", () -> texts(screen.getWindow().getDecorView()).contains("昵称已存在"));
        assertEquals("李伟", notice(screen, R.id.edit_info_cel_nickname));
        assertEquals("李伟", server.store.find("users", 1).get("user_name").getAsString());

        screen.findViewById(R.id.edit_info_cel_hospital).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A one-character hospital is refused with the full-name tip, and confirm stays disabled.
        input(dialog, "协");
        assertEquals("请填写完整医院名称", ((TextView) dialog.findViewById(R.id.custom_dialog_tv_tip)).getText().toString());
        assertFalse(dialog.findViewById(R.id.custom_dialog_btn_confirm).isEnabled());
        dialog.dismiss();
        // nothing changed yet: the save button is off
        assertFalse(screen.findViewById(R.id.edit_user_info_btn_save).isEnabled());

        screen.findViewById(R.id.edit_info_cel_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_select_btn_female).performClick();
        // A single change to the sex enables save.
        assertTrue(screen.findViewById(R.id.edit_user_info_btn_save).isEnabled());
        // With an unsaved change, back asks whether to discard instead of finishing the screen.
        screen.onBackPressed();
        assertEquals("是否放弃保存？", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_edt_message)).getText().toString());
        assertFalse(screen.isFinishing());

        // Saving without a new avatar keeps the stored avatar key and the old hospital.
        screen.findViewById(R.id.edit_user_info_btn_save).performClick();
        idleUntil("the save", screen::isFinishing);
        JsonObject user = server.store.find("users", 1);
        assertEquals("女", user.get("gender").getAsString());
        assertEquals("avatar-1", user.get("avatar").getAsString());
        assertEquals("第一人民医院", user.get("hospital").getAsString());
    }

    private static String notice(Activity screen, int id) {
        // Reads the cell's notice text, where the current value is asserted.
        return ((CelLabel) screen.findViewById(id)).getCelNoticeText().toString();
    }

    private static void input(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.custom_dialog_edt_message)).setText(text);
    }

    private static void confirm(Dialog dialog, String text) {
        // Types, confirms and dismisses the dialog, then idles 50 ms before the next step.
        input(dialog, text);
        dialog.findViewById(R.id.custom_dialog_btn_confirm).performClick();
        dialog.dismiss();
        idle(50);
    }

    /** A picture file as a camera or a crop would leave it. */
    static File picture(File file, int width, int height) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so the image can be written as JPEG.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        // A centred rectangle half the size of the picture: for 400 by 300 it starts at (100, 75)
        // and is 200 by 150.
        image.getGraphics().fillRect(width / 4, height / 4, width / 2, height / 2);
        // The parent folder is created because the camera folder or the crop output folder may not
        // exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
