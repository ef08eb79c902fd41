package com.lanvivio.yixueyingxiang.app.upload.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvivio.yixueyingxiang.MediaLibrary;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.StandInAppTest;
import com.lanvivio.yixueyingxiang.app.common.activity.CategoryActivity2;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.upload.activity.editor.CameraSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.Render;

/**
 * Drives the upload screen together with the picker, editor, crop and category screens it opens,
 * and checks what reaches the test server's store. Each result goes back through returnResult in
 * the order the system would deliver it.
 */
public class UploadPictureActivityTest extends StandInAppTest {
    /** The picture files of the device's media library. */
    private ImagePickerActivity mPicker;

    @Before
    public void pictureLibrary() {
        // Storage is reported mounted before the library is installed, and picture() writes into
        // the public Pictures folder on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.install();
    }

    @Test
    public void postsAnAnnotatedCroppedCaseFromTheHomeTab() throws IOException {
        // Pictures must be written before the picker opens, because openEditor picks exactly the
        // entries of MediaLibrary.PICTURES.
        picture("ct-1.jpg", 400, 300, false);
        // a file named as some cameras name theirs: listed by the picker all the same
        picture("CT-2.JPG", 400, 300, false);
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.home_tab_upload).performClick();
        idle(100);
        // getNextStartedActivity takes the home tab's intent off the queue. That way openUpload's
        // peek finds the picker that the upload screen starts.
        UploadPictureActivity upload = openUpload(shadowOf(app()).getNextStartedActivity());

        // both pictures; the first gets a red arrow, then is cropped
        ImageEditorActivity editor = openEditor();
        ViewGroup pager = editor.findViewById(R.id.image_editor_viewpager);
        idleUntil("the editor's pages", () -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the system reports each page's surface as created
            editor.surfaceCreated(((CameraSurfaceView) pager.getChildAt(i).findViewById(R.id.image_edit_surfaceview)).getHolder());
        }
        CameraSurfaceView surface = pager.getChildAt(0).findViewById(R.id.image_edit_surfaceview);
        editor.findViewById(R.id.image_editor_btn_arrow).performClick();
        // This is a drag from (100, 100) to (200, 160) in the surface's own coordinates.
        touch(surface, MotionEvent.ACTION_DOWN, 100, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 180, 150);
        touch(surface, MotionEvent.ACTION_UP, 200, 160);
        // (Robolectric's legacy graphics keep no drawn pixels: the arrow is checked here)
        assertTrue(surface.isEdited());
        editor.findViewById(R.id.image_editor_confirm).performClick();
        editor.findViewById(R.id.image_editor_btn_cut).performClick();
        idle(100);
        ImageCropActivity crop = next(ImageCropActivity.class);
        crop.findViewById(R.id.header_rightview).performClick();
        returnResult(editor, crop);
        finishEditing(upload, editor);

        // a harmless mistake first: an age the form refuses
        fillIn(upload, "150");
        publish(upload);
        snack(upload, "年龄0-120岁");
        // The age check runs before any upload token is asked for.
        assertTrue(server.store.all("uploads").isEmpty());

        ((EditText) upload.findViewById(R.id.upload_age)).setText("45");
        publish(upload);
        idleUntil("the post to be published", upload::isFinishing);

        // fillIn types this text into the description field, and the post stores it as its title.
        JsonObject post = server.store.where("posts", p -> "右肺下叶实变".equals(Render.text(p, "title"))).get(0);
        assertEquals(1, post.get("author_id").getAsInt());
        assertEquals("[\"胸部\"]", post.get("category").toString());
        assertEquals("咳嗽两周", Render.text(post, "chief_complaint"));
        assertEquals("45", Render.text(post, "age"));
        JsonArray images = post.getAsJsonArray("images");
        // These are both library pictures, in the order they were picked.
        assertEquals(2, images.size());
        // the edited picture went up cropped (narrower than the editor's frame), the other one as it was
        assertTrue(stored(images.get(0).getAsString()).getWidth() < pager.getWidth());
        // 400 is the width the file was written with.
        assertEquals(400, stored(images.get(1).getAsString()).getWidth());

        returnResult(home, upload);
        shows(home, home.getString(R.string.upload_posts_tip_cert_ok));
        // the next time the home screen opens, the new post comes first in the feed
        HomeActivity again = launch(HomeActivity.class);
        idleUntil("the new post in the feed", () -> texts(again.getWindow().getDecorView()).contains("右肺下叶实变"));
    }

    @Test
    public void editsOwnPostFromTheFeedWithASupplementAndAPicture() throws IOException {
        picture("mri.jpg", 300, 400, false);
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.fragment_home_high_posts);
        // There must be more than two items, so that position 2 exists before the feed scrolls to
        // it.
        idleUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 2);
        // 李伟's post comes second: "more", then "edit"
        feed.scrollToPosition(2);
        idle(100);
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (texts(feed.getChildAt(i)).contains("胫骨平台骨折CT重建")) {
                feed.getChildAt(i).findViewById(R.id.operation_post_more).performClick();
            }
        }
        idle(100);
        ListView operations = ShadowDialog.getLatestDialog().findViewById(R.id.m_lv_operate);
        for (int i = 0; i < operations.getChildCount(); i++) {
            if (texts(operations.getChildAt(i)).contains("编辑")) {
                // The child index serves as both position and id. This holds while the list shows
                // its first item at the top.
                operations.performItemClick(operations.getChildAt(i), i, i);
            }
        }
        idle(50);
        UploadPictureActivity upload = next(UploadPictureActivity.class);
        shows(upload, "胫骨平台骨折CT重建");

        // nothing added yet: refused
        publish(upload);
        snack(upload, "请添加补充或图片");
        // the picker left with nothing chosen: the edit stays open (paused under the picker, as on a device)
        GridView grid = upload.findViewById(R.id.upload_picture);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        ImagePickerActivity picker = next(ImagePickerActivity.class);
        picker.findViewById(R.id.image_picker_tv_back).performClick();
        returnResult(upload, picker);
        assertFalse(upload.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(upload);
        ((EditText) upload.findViewById(R.id.supplement)).setText("术后复查：内固定在位");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        finishEditing(upload, openEditor());
        publish(upload);
        idleUntil("the edit to be saved", upload::isFinishing);

        // Post 4 is the one opened from the feed.
        JsonObject post = server.store.find("posts", 4);
        assertEquals("术后复查：内固定在位", Render.text(post, "supplements"));
        JsonArray images = post.getAsJsonArray("images");
        // The post's earlier picture comes first, then the one from mri.jpg, whose width was
        // written as 300.
        assertEquals(2, images.size());
        assertEquals(300, stored(images.get(1).getAsString()).getWidth());

        // back on the home screen, its feed reloads
        returnResult(home, upload);
        shows(home, "编辑完成");
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsUploaded() throws IOException {
        picture("ct-1.jpg", 400, 300, false);
        signIn();
        // backing out of the picker with nothing entered closes the upload screen
        UploadPictureActivity upload = openUpload(null);
        ImagePickerActivity picker = next(ImagePickerActivity.class);
        picker.findViewById(R.id.image_picker_tv_back).performClick();
        returnResult(upload, picker);
        assertTrue(upload.isFinishing());

        upload = openUpload(null);
        finishEditing(upload, openEditor());
        publish(upload);
        snack(upload, "请选择患者性别");
        upload.findViewById(R.id.upload_female).performClick();
        publish(upload);
        snack(upload, "请填写患者年龄");
        ((EditText) upload.findViewById(R.id.upload_age)).setText("0");
        publish(upload);
        snack(upload, "年龄0-120岁");
        ((EditText) upload.findViewById(R.id.upload_age)).setText("30");
        ((EditText) upload.findViewById(R.id.edit_complaint)).setText("   ");
        publish(upload);
        snack(upload, "请填写主诉");
        ((EditText) upload.findViewById(R.id.edit_complaint)).setText("头痛三天");
        publish(upload);
        snack(upload, "请添加分类");
        chooseCategory(upload, "神经");

        // the picture is taken out again: no picture
        GridView grid = upload.findViewById(R.id.upload_picture);
        // Taking a picture out asks for confirmation in a dialog first.
        grid.getChildAt(0).findViewById(R.id.grid_item_tip_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_confirm).performClick();
        idle(50);
        publish(upload);
        shows(upload, "请添加图片");
        assertTrue(server.store.all("uploads").isEmpty());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void failedUploadsLeaveNoPostAndLetTheUserPublishAgain() throws IOException {
        // a picture above the upload service's size limit (a PNG is sent without compression)
        picture("screen.png", 640, 960, true);
        signIn();
        UploadPictureActivity upload = openUpload(null);
        finishEditing(upload, openEditor());
        fillIn(upload, "60");
        View publish = upload.findViewById(R.id.upload_publish);
        publish(upload);
        // The button is enabled again once the refusal is handled, so it marks the end of the
        // attempt.
        idleUntil("the upload to be refused", publish::isEnabled);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        // one token, and no picture stored under its key
        assertEquals(1, server.store.all("uploads").size());
        assertFalse(server.store.files.containsKey(Render.text(server.store.all("uploads").get(0), "key")));
        // The five posts the store held before the test are all there is; none was added.
        assertEquals(5, server.store.all("posts").size());

        // the session ended on the server: no upload token, told as a failed upload
        server.store.sessions.clear();
        publish(upload);
        shows(upload, "上传失败");
        assertTrue(publish.isEnabled());
        assertEquals(5, server.store.all("posts").size());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void aFullBatchGoesOnWithMorePicturesForTheSamePost() throws IOException {
        // There are MAX_PICK_COUNT pictures, so a single pick fills a whole batch.
        for (int i = 1; i <= UploadPictureActivity.MAX_PICK_COUNT; i++) {
            picture("ct-" + i + ".jpg", 200, 150, false);
        }
        signIn();
        UploadPictureActivity upload = openUpload(null);
        finishEditing(upload, openEditor());
        fillIn(upload, "45");
        publish(upload);
        // five pictures, the most at a time: "continue uploading" opens the picker for the same post
        idleUntil("the offer to go on", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("继续上传"));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_confirm).performClick();
        idle(50);
        // The picker picks every library picture again, which gives five more for the same post.
        finishEditing(upload, openEditor());
        publish(upload);
        JsonObject post = server.store.where("posts", p -> "右肺下叶实变".equals(Render.text(p, "title"))).get(0);
        // The condition re-reads this same JsonObject, so it holds only once the store's own entry
        // gains the second batch.
        idleUntil("ten pictures on the post", () -> post.getAsJsonArray("images").size() == 10);
        // This is the five earlier posts plus this one; the second batch made no new post.
        assertEquals(6, server.store.all("posts").size());
    }

    /** From the picker that the upload screen opened: picks every picture of the library and goes on to the editor. */
    private ImageEditorActivity openEditor() {
        // The picker is kept in a field because finishEditing hands the editor's result back
        // through it.
        mPicker = next(ImagePickerActivity.class);
        GridView grid = mPicker.findViewById(R.id.image_picker_gridView);
        // Grid child 0 is not a library picture, so the pictures sit at 1..size. The grid must
        // therefore hold more children than there are pictures.
        idleUntil("the library's pictures", () -> grid.getChildCount() > MediaLibrary.PICTURES.size());
        for (int i = 1; i <= MediaLibrary.PICTURES.size(); i++) {
            grid.getChildAt(i).findViewById(R.id.grid_item_image).performClick();
        }
        mPicker.findViewById(R.id.id_total_count).performClick();
        idle(50);
        return next(ImageEditorActivity.class);
    }

    /** "Done" in the editor: its pictures go back through the picker to the upload screen. */
    private void finishEditing(UploadPictureActivity upload, ImageEditorActivity editor) {
        editor.findViewById(R.id.image_editor_finish).performClick();
        idleUntil("the edited pictures", editor::isFinishing);
        // returnResult(upload, mPicker) asserts that the picker is finishing, so the editor's
        // result has to reach it first.
        returnResult(mPicker, editor);
        returnResult(upload, mPicker);
    }

    private static void publish(UploadPictureActivity upload) {
        tap(upload.findViewById(R.id.upload_publish));
    }

    private static void fillIn(UploadPictureActivity upload, String age) {
        upload.findViewById(R.id.upload_male).performClick();
        ((EditText) upload.findViewById(R.id.upload_age)).setText(age);
        ((EditText) upload.findViewById(R.id.edit_complaint)).setText("咳嗽两周");
        ((EditText) upload.findViewById(R.id.description)).setText("右肺下叶实变");
        chooseCategory(upload, "胸部");
    }

    private static void chooseCategory(UploadPictureActivity upload, String name) {
        upload.findViewById(R.id.upload_picture_rel_category).performClick();
        CategoryActivity2 categories = next(CategoryActivity2.class);
        RecyclerView list = categories.findViewById(R.id.category_list);
        idleUntil("the categories", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                // Every row that holds the name is clicked, not only the first.
                list.getChildAt(i).performClick();
            }
        }
        returnResult(upload, categories);
    }

    /**
     * Opens the upload screen (from the intent that started it, or as a new screen). The picker
     * that it starts while it is created gets its extras as on a device: marshalled at the start,
     * not shared with the screen, which changes its list right after.
     */
    private static UploadPictureActivity openUpload(Intent intent) {
        ActivityController<UploadPictureActivity> controller = Robolectric.buildActivity(UploadPictureActivity.class, intent).create();
        // The extras are marshalled after create, once the picker's intent is queued, and before
        // start.
        marshalExtras(shadowOf(app()).peekNextStartedActivity());
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The next screen that the app started, given its extras as the system hands them on: marshalled, not shared. */
    private static <A extends Activity> A next(Class<A> type) {
        // The intent is peeked, not taken, so nextScreen still finds the same one.
        marshalExtras(shadowOf(app()).peekNextStartedActivity());
        return nextScreen(type);
    }

    private static void marshalExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(intent.getExtras());
            // The parcel is rewound before reading back, since writing left its position at the
            // end of the data.
            parcel.setDataPosition(0);
            // The test's class loader resolves the app's Parcelable extras.
            intent.replaceExtras(parcel.readBundle(UploadPictureActivityTest.class.getClassLoader()));
            parcel.recycle();
        }
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        // A screen that hasn't finished has no result to hand on.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is passed as the request that started it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle(50);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time equals the event time, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A picture file in the device's Pictures folder, in the media library: a blue-grey gradient, or noise. */
    private static void picture(String name, int width, int height, boolean noise) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise on every run.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red is 60 throughout. Green runs from 80 at the top to 179 at the bottom, and
                // blue from 120 at the left to 219 at the right. At (200, 150) of a 400 × 300
                // picture, green is 80 + 50 = 130 and blue is 120 + 50 = 170. Noise takes any
                // 24-bit colour.
                image.setRGB(x, y, noise ? random.nextInt(0x1000000) : (60 << 16) | ((80 + y * 100 / height) << 8) | (120 + x * 100 / width));
            }
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // The format follows the name, and only a lowercase ".png" ending gives PNG. "CT-2.JPG",
        // like every other name, is written as JPEG.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        MediaLibrary.PICTURES.add(file.getPath());
    }

    private static BufferedImage stored(String key) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(server.store.files.get(key)));
    }
}
