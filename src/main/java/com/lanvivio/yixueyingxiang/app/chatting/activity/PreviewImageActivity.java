/*
 * Shows a swipeable full-screen preview of the image paths passed in the launching intent. It lets
 * the user toggle which images are selected, up to a maximum count, and sends the selected ones as
 * image messages in a chat conversation. The pager, selection flag and bottom bar are kept in step
 * by the page-change and click listeners. Sending logs in to IM, looks up the group or single
 * conversation, then converts each selected file asynchronously. Once every conversion callback
 * has run, a handler returns the created message ids with result code 13 and finishes; backing out
 * instead returns the current selection with result code 8.
 */
package com.lanvivio.yixueyingxiang.app.chatting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.chatting.chat.utils.BitmapLoader;
import com.lanvivio.yixueyingxiang.app.chatting.chat.utils.HandleResponseCode;
import com.lanvivio.yixueyingxiang.app.common.fragment.OperateImageFragment;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.IgnoreEViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片，用户在这里对照片更改操作后，此界面也有权回传数据，
 * 回传数据的code 为8
 */
public class PreviewImageActivity extends CommonActivity {

	/**
	 * Handler message code, posted once the last image conversion callback has been counted.
	 */
	private static final int SEND_PICTURE = 200;
	private TextView indicator;
	private IgnoreEViewPager mPager;
	private ArrayList<String> mShowImages;
	private ArrayList<String> mSelectedImages;
	private TextView mSendBtn;
	/**
	 * Ids of the messages created for the selected images, written in the order the callbacks run;
	 * a failed conversion leaves -1 in its slot.
	 */
	private int[] mMsgIds;
	private boolean mIsGroup = false;
	private Conversation mConversation;
	private long mGroupId;
	private String mTargetId, mTargetAppKey;
	private int mMaxPickCount;
	private TextView mSelectedCountView;

	private TextView mRightView;

	private TextView mBackView;
	/**
	 * Page to show first; it comes from the saved state or from the "position" extra, and is
	 * applied at the end of setListeners.
	 */
	private int pagerPosition;
	private static final String STATE_POSITION = "STATE_POSITION";
	private final MyHandler myHandler = new MyHandler(this);
	/**
	 * Number of conversion callbacks finished in the current send; it is also the slot the next
	 * callback writes its id into.
	 */
	private int mIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the page that was showing when the state was saved.
		if( savedInstanceState != null ) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page so onCreate can read it back under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	protected void dealLogicBeforeInitViews() {
		super.dealLogicBeforeInitViews();
		mImmersionBar.reset().init();
		setIsContainFragment(true);
		// A group id of 0 means no group, so initConversation falls back to a single chat built
		// from targetId and targetAppKey.
		mGroupId = getIntent().getLongExtra("groupId", 0);
		// Login reports back through a callback, and the conversation is looked up only on
		// success; a failure is ignored here because sending logs in again.
		LoginUserProvider.loginIM(
				new LoginUserProvider.IMLoginCallback() {
					@Override
					public void onLoginIM() {
						initConversation();
					}

					@Override
					public void onLoginFailure() {
					}
				}
		);
		// mShowImages feeds the pager, while mSelectedImages is edited in place and handed back on
		// back press.
		mShowImages = (ArrayList<String>) getIntent().getSerializableExtra("operate_images");
		mSelectedImages = (ArrayList<String>) getIntent().getSerializableExtra("selected_list");
		// With the default of 0, the size check in the flag listener never passes, so the flag can
		// only deselect.
		mMaxPickCount = getIntent().getIntExtra("max_select_count", 0);
		pagerPosition = getIntent().getIntExtra("position", 0);
	}

	private void initConversation() {
		// The conversation is looked up once, and later calls from the send path reuse it.
		if (mConversation == null) {
			if (mGroupId != 0) {
				mIsGroup = true;
				mConversation = JMessageClient.getGroupConversation(mGroupId);
			} else {
				mTargetId = getIntent().getStringExtra("targetId");
				mTargetAppKey = getIntent().getStringExtra("targetAppKey");
				mConversation = JMessageClient.getSingleConversation(mTargetId, mTargetAppKey);
			}
		}
	}

	public int getContentViewId() {
		return R.layout.jmui_activity_preview_image;
	}

	public int getHeadViewId() {
		return 0;
	}


	@Override
	public void initBodyViews(View view) {
		mBackView = findViewById(R.id.image_picker_tv_back);
		mRightView = findViewById(R.id.id_selected_flag);
		mPager = findViewById(R.id.pager);
		indicator = findViewById(R.id.indicator);
		mSelectedCountView = findViewById(R.id.id_selected_count);
		mSendBtn = findViewById(R.id.id_send);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), mShowImages);
		mPager.setAdapter(adapter);
		// The indicator starts at page 1; onPageSelected updates it from then on.
		String text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// Only the count text is set here; its visibility and the send button state change in
		// updateBottomViews.
		mSelectedCountView.setText(mSelectedImages.size() + "");
	}

	@Override
	protected void onClickEvent(int id, View view) {
	}

	@Override
	protected void setListeners() {
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		mRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the current image. Adding is refused once the selection already holds
				// mMaxPickCount entries; with a maximum of 9 and 9 selected, a tenth tap shows the
				// limit message.
				int position = mPager.getCurrentItem();
				String pickImg = mShowImages.get(position);
				if (mSelectedImages.contains(pickImg)) {
					mSelectedImages.remove(pickImg);
					mRightView.setBackgroundResource(R.mipmap.image_picker_picture_unselected);
				} else {
					if (mSelectedImages.size() < mMaxPickCount) {
						mSelectedImages.add(pickImg);
						mRightView.setBackgroundResource(R.mipmap.image_picker_picture_selected);
					} else {
						showSnackBar("数量已到上限！");
					}
				}
				updateBottomViews();
			}
		});
		
		// 发送
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLoadingDialog("正在发送...");
				// Logs in again before sending, so the conversation exists even if the first login
				// had not finished or had failed.
				LoginUserProvider.loginIM(
						new LoginUserProvider.IMLoginCallback() {
							@Override
							public void onLoginIM() {
								initConversation();
								getThumbnailPictures();
							}

							@Override
							public void onLoginFailure() {
								dismissLoadingDialog();
								showSnackBar("发送失败");
							}
						}
				);
			}
		});

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// Pages are 0-based, so the indicator shows i + 1 of the total; page 0 of 5 reads
				// as 1 of 5.
				String text = getString(R.string.viewpager_indicator, i + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				// Matches the flag icon to whether this page's path is in the selection.
				if (mSelectedImages.contains(mShowImages.get(i))) {
					mRightView.setBackgroundResource(R.mipmap.image_picker_picture_selected);
				} else {
					mRightView.setBackgroundResource(R.mipmap.image_picker_picture_unselected);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		// Called after the listener is attached, so moving to a different start page fires
		// onPageSelected and sets the indicator and flag.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("selected_list", mSelectedImages);
		// Result code 8 returns the possibly edited selection under the same key it arrived with.
		setResult(8, intent);
		super.onBackPressed();
	}

	private void updateBottomViews() {
		mSelectedCountView.setText(mSelectedImages.size() + "");
		// Send is enabled only while at least one image is selected.
		if (mSelectedImages.size() > 0) {
			mSelectedCountView.setVisibility(View.VISIBLE);
			mSendBtn.setTextColor(getResources().getColor(R.color.theme_color));
			mSendBtn.setEnabled(true);
		} else {
			mSelectedCountView.setVisibility(View.INVISIBLE);
			mSendBtn.setTextColor(0xff666666);
			mSendBtn.setEnabled(false);
		}
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * once the activity is collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PreviewImageActivity> mActivity;
		public MyHandler(PreviewImageActivity activity) {
			mActivity = new WeakReference<PreviewImageActivity>(activity);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PreviewImageActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case SEND_PICTURE:
						Intent intent = new Intent();
						// Result 13 returns the created message ids in callback order, with -1 for
						// each failed conversion.
						intent.putExtra("msgIDs", activity.mMsgIds);
						activity.setResult(13, intent);
						activity.finish();
						break;
					default:
						break;
				}
			}
		}
	}

	private void getThumbnailPictures() {
		// With nothing selected, the method only closes the loading dialog.
		if (CollectionsUtil.isEmpty(mSelectedImages)){
			dismissLoadingDialog();
			return;
		}
		// Disabled so a second tap cannot start another send while callbacks are pending.
		mSendBtn.setEnabled(false);
		mSendBtn.setTextColor(0xff666666);
		mMsgIds = new int[mSelectedImages.size()];
		mIndex = 0;
		for (int i = 0; i < mSelectedImages.size(); i++) {
			// Files that pass verifyPictureSize are converted straight from the file; the others
			// are first decoded through getBitmapFromFile with the arguments 720 and 1280.
			if (BitmapLoader.verifyPictureSize(mSelectedImages.get(i))) {
				ImageContent.createImageContentAsync(new File(mSelectedImages.get(i)),
						new ImageContent.CreateImageContentCallback() {
							@Override
							public void gotResult(int responseCode, String responseDesc, ImageContent imageContent) {
								// On success the callback creates a send message and records its
								// id; on failure it records -1 and reports the code. Each callback
								// advances mIndex, and the one that brings it to the selection
								// size closes the dialog and posts SEND_PICTURE; with 3 images,
								// that happens after the third callback, when mIndex reaches 3.
								Message msg;
								if (responseCode == 0) {
									msg = mConversation.createSendMessage(imageContent);
									mMsgIds[mIndex] = msg.getId();
								} else {
									mMsgIds[mIndex] = -1;
									//转码失败,发不了图片
									HandleResponseCode.onHandle(PreviewImageActivity.this, responseCode, false);
								}
								mIndex++;
								if (mIndex >= mSelectedImages.size()) {
									dismissLoadingDialog();
									myHandler.sendEmptyMessage(SEND_PICTURE);
								}
							}
						});
			} else {
				ImageContent.createImageContentAsync(
						BitmapLoader.getBitmapFromFile(mSelectedImages.get(i), 720, 1280),
						new ImageContent.CreateImageContentCallback() {
							@Override
							public void gotResult(int responseCode, String responseDesc, ImageContent imageContent) {
								// Handled the same way as in the file-based branch above.
								Message msg;
								if (responseCode == 0) {
									msg = mConversation.createSendMessage(imageContent);
									mMsgIds[mIndex] = msg.getId();
								} else {
									//转码失败,发不了图片
									mMsgIds[mIndex] = -1;
									HandleResponseCode.onHandle(PreviewImageActivity.this, responseCode, false);
								}
								mIndex++;
								if (mIndex >= mSelectedImages.size()) {
									dismissLoadingDialog();
									myHandler.sendEmptyMessage(SEND_PICTURE);
								}
							}
						});
			}
		}
	}
	
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<String> images;

		public ImagePagerAdapter(FragmentManager fm, List<String> images) {
			super(fm);
			this.images = images;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return images == null ? 0 : images.size();
		}

		@Override
		public Fragment getItem(int position) {
			return OperateImageFragment.newInstance("file://" + images.get(position), false);
		}
	}
}
