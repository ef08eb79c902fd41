/*
 * Full-screen image viewer fragment: it loads one image URL into an ImageView, shows a progress
 * bar while loading, and toasts a message when loading fails. Only after a successful load is a
 * PhotoViewAttacher created for zoom and pan; a tap on the photo closes the hosting activity, with
 * the shared-element transition on Lollipop and later. newInstance puts the URL and a transition
 * flag into the arguments, and onCreateView reads them back before loading starts.
 */
package com.lanvivio.yixueyingxiang.app.common.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.common.utils.ImageUrl;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class OperateImageFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreateView reads back.
     */
    private static final String KEY_URL = "url";
    private static final String TRANSITION = "transition";
    private String mImageUrl;
    private ProgressBar progressBar;
    private PhotoViewAttacher mPhotoAttach;
    private ImageView mImageView;

    public static OperateImageFragment newInstance(String url, boolean transition) {
        OperateImageFragment fragment = new OperateImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putBoolean(TRANSITION, transition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the inflated view gets no layout params from a container.
        View v = inflater.inflate(R.layout.image_detail_fragment, null);
        // Without arguments the URL becomes an empty string; it is then passed through
        // ImageUrl.format before loading.
        mImageUrl = getArguments() != null ? getArguments().getString(KEY_URL) : "";
        mImageUrl = ImageUrl.format(mImageUrl);
        boolean transition = getArguments().getBoolean(TRANSITION);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // The transition name is set only when the caller asked for one and the API supports it,
        // so the opening activity can match this ImageView as its shared element.
        if (transition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImageView.setTransitionName(getString(R.string.operate_image));
        }
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        ImageLoader.showImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                // The default covers any failure type the switch does not list.
                String message = "未知的错误";
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                ToastUtil.show(message);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Posting with zero delay runs initPhotoAttach on a later turn of the main looper,
                // after this loader callback returns.
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initPhotoAttach();
                    }
                }, 0);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called only after a successful load, so mPhotoAttach stays null if the image never arrives;
     * onDestroy checks for that.
     */
    private void initPhotoAttach() {
        mPhotoAttach = new PhotoViewAttacher(mImageView);
        mPhotoAttach.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The tap can arrive after the fragment is detached, so a null activity means the
                // tap is ignored.
                if (getActivity() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later the attacher is released before
                        // finishAfterTransition so the exit transition runs on the plain
                        // ImageView.
                        mPhotoAttach.cleanup();
                        getActivity().finishAfterTransition();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
        // update makes the new attacher take its measurements from the current state of the
        // ImageView.
        mPhotoAttach.update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher's hold on the ImageView; it is null when loading failed or never
        // finished.
        if (mPhotoAttach != null) {
            mPhotoAttach.cleanup();
        }
    }
}
