/*
 * Shows a list of image strings full-screen in a pager, one OperateImageFragment per page,
 * starting at a chosen position with a current-of-total indicator. startAction puts the list and
 * position in the intent and, on Lollipop and later, runs a shared-element transition from the
 * tapped view. The delete button and back press close with finishAfterTransition on those versions
 * and plain finish before them.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.common.fragment.OperateImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图，使用ViewPager组织
 */
public class OperateImageActivity2 extends AppCompatActivity {
    private TextView mIndicator;
    private ViewPager mViewPager;

    private int mPosition;
    private ArrayList<String> mImageList;

    public static void startAction(Context context, ArrayList<String> operateImages, int position, View sharedView) {
        Intent intent = new Intent(context, OperateImageActivity2.class);
        intent.putExtra("operate_images", operateImages);
        intent.putExtra("position", position);
        // The scene transition needs the caller's context to be an Activity, and sharedView gets
        // the shared transition name so both screens can match it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = context.getString(R.string.operate_image);
            sharedView.setTransitionName(transitionName);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(((Activity) context), sharedView, transitionName);
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature and fullscreen flags are set before setContentView, which
        // requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If the list extra is missing, mImageList is null and the adapter reports 0 pages.
        mImageList = (ArrayList<String>) getIntent().getSerializableExtra("operate_images");
        mPosition = getIntent().getIntExtra("position", 0);

        setContentView(R.layout.activity_oprate_viewpager);
        mViewPager = (ViewPager) this.findViewById(R.id.pager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageList);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(mPosition);

        mIndicator = (TextView) findViewById(R.id.indicator);
        // The indicator is 1-based: opening at position 2 of 5 images formats 3 and 5 through
        // viewpager_indicator.
        CharSequence text = getString(R.string.viewpager_indicator, mPosition + 1, mViewPager.getAdapter().getCount());
        mIndicator.setText(text);

        findViewById(R.id.image_operate_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition();
                else
                    finish();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mViewPager.getAdapter().getCount());
                mIndicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float v, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
        super.onBackPressed();
    }

    /**
     * FragmentStatePagerAdapter may destroy pages that are far from view, keeping only their saved
     * state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<String> images;

        public ImagePagerAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The flag is true only for the starting position: opened at 2, page 2 gets true and
            // pages 1 and 3 get false.
            return OperateImageFragment.newInstance(images.get(position), mPosition == position);
        }
    }
}
