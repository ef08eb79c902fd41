/*
 * Walks the app's first run as a user would: the welcome screen hands over to the guide, the guide
 * is paged to its last page and its visible enter button tapped, and the welcome screen shows
 * again and opens the home screen. Each screen's visible texts are printed, and once the home feed
 * has loaded, the screen is drawn into a bitmap and saved as a PNG. nextScreen takes the next
 * started intent, so each wait for a started screen must come before it.
 */
package com.lanvivio.yixueyingxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.app.common.activity.GuideActivity;
import com.lanvivio.yixueyingxiang.app.common.activity.HomeActivity;
import com.lanvivio.yixueyingxiang.app.common.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app in Robolectric, its host, from the launcher as on a first run, against the
 * stand-in server. Prints each screen reached with its visible texts and writes a picture of the home
 * screen to target/start/home.png. Not part of the test run: README gives its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends StandInAppTest {
    @Test
    public void start() throws IOException {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        print(welcome);
        // Runs the looper until the welcome screen has started another screen.
        idleUntil("the guide", () -> shadowOf(app()).peekNextStartedActivity() != null);

        GuideActivity guide = nextScreen(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // count - 1 is the last page's index; for 4 pages that is 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle(200);
        print(guide);
        View enter = pager.findViewWithTag(null) == null ? null : guide.findViewById(R.id.guide_btn_enter);
        // Each page's view is searched, and the last visible enter button found is the one tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_btn_enter);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                enter = button;
            }
        }
        enter.performClick();

        WelcomeActivity again = nextScreen(WelcomeActivity.class);
        print(again);
        idleUntil("the home screen", () -> shadowOf(app()).peekNextStartedActivity() != null);

        HomeActivity home = nextScreen(HomeActivity.class);
        // More than 20 visible texts is taken as the feed showing posts; the extra 1.5 s lets the
        // screen settle before it is printed.
        idleUntil("the feed's posts", () -> texts(home.getWindow().getDecorView()).size() > 20);
        idle(1500);
        print(home);
        File picture = new File("target/start/home.png");
        picture.getParentFile().mkdirs();
        View root = home.getWindow().getDecorView();
        // Sized to the decor view, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + picture.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
    }
}
