/*
 * Feeds a ListView from a HomeResp. Each MessageBean becomes a row built from one of two layouts:
 * a gallery row that pages its images in a ViewPager, or a frame row that shows one image at a
 * time, picked by a scrolling placeholder list. getView binds the row and wires click handlers
 * that open screens, dialogs and Volley requests. The request callbacks change homeData or the
 * bean and then call notifyDataSetChanged, so the list rebinds. When flag is 0, row 0 also carries
 * the navigation bar, category picker and banner slider. Favoriting runs through collectImage and
 * collectHandler, which share isCollected and collectState to choose the tip shown when the row's
 * spinner clears.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.BannerBean;
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.bean.ImageBean;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.CollectResp;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.ui.FragmentHome;
import com.lanvivio.yixueyingxiang.ui.MainActivity;
import com.lanvivio.yixueyingxiang.ui.upload.UploadPictureActivity;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.utils.ImageUtils;
import com.lanvivio.yixueyingxiang.utils.OprateDialog;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.view.ActionSheet;
import com.lanvivio.yixueyingxiang.view.CategoryPopupwindow;
import com.lanvivio.yixueyingxiang.view.ShareDialog;
import com.lanvivio.yixueyingxiang.view.SlideViewPagerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * View type ids. ListView recycles views only within one type, so every value getItemViewType
	 * returns must lie in 0..TYPE_COUNT-1.
	 */
	private static final int TYPE_GALLERY = 0;
	private static final int TYPE_GIF =1;
	private static final int TYPE_COUNT = 2;
	/**
	 * Source of all rows. getCount tolerates a null data list and returns 0, but every other
	 * method indexes getData() directly, so they rely on getCount having returned a positive count
	 * first.
	 */
	private HomeResp homeData;
	private List<BannerBean> bannerList;
	private LayoutInflater mInflater;
	private Context mContext;
	int selectedPosition;
	/**
	 * Last first-visible index seen by any frame row's scroll listener; it is one field for the
	 * whole adapter. Starting at -1 makes the first onScroll call always pass its change check.
	 */
	int currentItem = -1;
	/**
	 * Timestamp fed to Util.isDoubleClick; the comment button and the frame image of every row
	 * share it, so one guard covers them all.
	 */
	long lastClickTime = System.currentTimeMillis();
	/**
	 * Result code that collectHandler maps to a tip: 1 favorited, 2 unfavorited, -1 favorite
	 * failed, -2 unfavorite failed, 3 network error; any other value shows no tip.
	 */
	int collectState = 0;//收藏状态
	/**
	 * collectImage resets this to false when a request starts, and callbacks set it true once a
	 * result exists; collectHandler does nothing while it is false.
	 */
	Boolean isCollected = false;//判断是否已收藏
	/**
	 * 0 enables the header on row 0 and is also handed on to UploadPictureActivity when editing.
	 */
	int flag = 0;
	/**
	 * 
	 * @param data ：加载的数据源
	 */
	public ListViewAdapter(int flag,Context mContext, HomeResp data) {
		// data must be non-null, because getCount calls data.getData() right away.
		this.flag = flag;
		this.homeData = data;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	/**
	 * Replaces the whole response rather than merging, then rebinds every visible row from the new
	 * data.
	 */
	public void updateData(HomeResp homeData){
		this.homeData = homeData;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return homeData.getData()!=null?homeData.getData().size():0;
	}
	@Override
	public int getItemViewType(int position) {
		// "1" selects the frame layout; any other value, null included, falls back to the gallery
		// layout. Calling equals on the literal keeps a null display type from throwing.
		String type = homeData.getData().get(position).getDisplay_type();
        return "1".equals(type)? TYPE_GIF : TYPE_GALLERY;
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public MessageBean getItem(int position) {
		return homeData.getData().get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as its id; ids are not stable across updateData or deletions.
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent){
		selectedPosition = position;
		// Each call rebuilds all per-row state from the bean. The scroll list and its adapter are
		// created fresh on every bind, so a recycled frame row never keeps the previous item's
		// placeholders.
		final MessageBean bean = homeData.getData().get(position);
		bannerList = homeData.getBanner();
		// Images for this message as ImageUtils assembles them; both layouts read from this list.
		final List<ImageBean> images = ImageUtils.getImageSet(bean);
		final List<ImageBean> scrollDatas = new ArrayList<ImageBean>();
		final ListAdapter scrollAdapter = new ListAdapter(mContext,scrollDatas);
		int type = getItemViewType(position);
		ViewHolder holder;
		// Both layouts use the same ids for the shared views, so the code below works on either
		// holder. Views found only in the gallery layout (viewPager, smallImage) stay null in a
		// frame holder, and the reverse holds as well. Reuse within one view type keeps a recycled
		// holder matching its layout.
		if(view == null){
			holder = new ViewHolder();
			switch (type){
				case TYPE_GALLERY:
					view = mInflater.inflate(R.layout.home_listview_adapter_item_gallery, null);
					holder.navigation = (RelativeLayout) view.findViewById(R.id.navigation);
					holder.discover = (Button) view.findViewById(R.id.discover);
					holder.category = (RelativeLayout)view.findViewById(R.id.category);
					holder.categoryName = (TextView) view.findViewById(R.id.text_category);
					holder.arrows = (ImageView)view.findViewById(R.id.category_arrows);
					holder.search = (TextView) view.findViewById(R.id.search);
					holder.slide = (SlideViewPagerView) view.findViewById(R.id.slide);
					holder.lin_lable = (LinearLayout)view.findViewById(R.id.lin_lable);
					holder.lable = (LinearLayout)view.findViewById(R.id.lable);
					holder.posts = (RelativeLayout) view.findViewById(R.id.posts);
					holder.describe = (TextView) view.findViewById(R.id.describe);
					holder.comment = (LinearLayout) view.findViewById(R.id.comment);
					holder.collect = (LinearLayout) view.findViewById(R.id.admire);
					holder.share = (LinearLayout) view.findViewById(R.id.share);
					holder.more = (LinearLayout) view.findViewById(R.id.lin_delete);
					holder.comment_num = (TextView) view.findViewById(R.id.text_comment);
					holder.collect_num = (TextView) view.findViewById(R.id.text_admire);
					holder.collect_icon = (ImageView) view.findViewById(R.id.icon_admire);
					holder.collect_loading = (LinearLayout) view.findViewById(R.id.progress);
					holder.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
					holder.smallImage = (ImageView) view.findViewById(R.id.small_image);
					break;
				case TYPE_GIF:
					view = mInflater.inflate(R.layout.home_listview_adapter_item_gif, null);
					holder.navigation = (RelativeLayout) view.findViewById(R.id.navigation);
					holder.discover = (Button) view.findViewById(R.id.discover);
					holder.category = (RelativeLayout)view.findViewById(R.id.category);
					holder.categoryName = (TextView) view.findViewById(R.id.text_category);
					holder.search = (TextView) view.findViewById(R.id.search);
					holder.arrows = (ImageView)view.findViewById(R.id.category_arrows);
					holder.slide = (SlideViewPagerView) view.findViewById(R.id.slide);
					holder.lin_lable = (LinearLayout)view.findViewById(R.id.lin_lable);
					holder.lable = (LinearLayout)view.findViewById(R.id.lable);
					holder.posts = (RelativeLayout) view.findViewById(R.id.posts);
					holder.describe = (TextView) view.findViewById(R.id.describe);
					holder.comment = (LinearLayout) view.findViewById(R.id.comment);
					holder.collect = (LinearLayout) view.findViewById(R.id.admire);
					holder.share = (LinearLayout) view.findViewById(R.id.share);
					holder.more = (LinearLayout) view.findViewById(R.id.lin_delete);
					holder.comment_num = (TextView) view.findViewById(R.id.text_comment);
					holder.collect_num = (TextView) view.findViewById(R.id.text_admire);
					holder.collect_icon = (ImageView) view.findViewById(R.id.icon_admire);
					holder.collect_loading = (LinearLayout) view.findViewById(R.id.progress);
					holder.image = (ImageView) view.findViewById(R.id.image);
					holder.showImage = (ImageView) view.findViewById(R.id.showimage);
					holder.imageProgress = (ProgressBar) view.findViewById(R.id.image_progress);
					holder.num = (TextView) view.findViewById(R.id.num);
					holder.scroll = (ListView) view.findViewById(R.id.list);
					break;
			}
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}	
		// Records which position this recycled row now shows. CacheHandler compares it to the
		// position it was started for, to learn whether the row has been reused for another item.
		holder.boundPosition = position;
		final ViewHolder holder1 = holder;

		// Loads the frames of a GIF item one after another while its row view still shows this item
		Handler CacheHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what carries the adapter position the chain was started for, so every step of
				// the chain compares against that same value.
				final int CacheItem = msg.what;//msg.what是我们自定义的整型值
				// Progress lives in the bean rather than in the row, so a chain cut short by
				// recycling resumes from the same frame on the next bind.
				final int CachePosition = bean.getCachePosition();
				// Loads frame CachePosition and stops once every frame has been loaded.
				if (CachePosition<images.size()){
					display(images.get(CachePosition).getUrl(),holder1.image, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							System.out.println("完成："+(CachePosition+1)+"/"+images.size());
							// Advances before the row check, so progress counts even when the row
							// has moved to another item. Example with 3 images: 0 loads and
							// becomes 1, 1 becomes 2, 2 becomes 3, and because 3 is not below 3
							// the chain shows frame 0 again and hides the thumbnail and progress
							// bar.
							bean.setCachePosition(CachePosition+1);
							// Continues only while the row still shows the starting position;
							// otherwise the chain stops and resumes on a later bind.
							if (holder1.boundPosition == CacheItem){
								if (images.size() > CachePosition + 1) {
									sendEmptyMessage(CacheItem);
								} else {
									display(images.get(0).getUrl(), holder1.image);
									System.out.println("缓存完成！");
									holder1.showImage.setVisibility(View.GONE);
									holder1.imageProgress.setVisibility(View.GONE);
								}
							}else {
								System.out.println("不在可视区内,取消缓存");
							}

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
			}
		};

		// Header content appears only on row 0 of the list built with flag 0. Every other bind
		// hides the navigation bar and slider, because a recycled row-0 view can come back at any
		// position.
		if (position == 0 && flag == 0) {
			holder.categoryName.setText(APP.categoryName);
			holder.navigation.setVisibility(View.VISIBLE);
			holder.category.setVisibility(View.VISIBLE);
			holder.search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchActivity.startAction(mContext);
				}
			});
			holder.category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow turns 180 degrees when the popup opens and runs the 360 animation
					// when it is dismissed.
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.arrows_rotating_180);
					animation.setInterpolator(new AccelerateInterpolator());
					holder1.arrows.clearAnimation();
					holder1.arrows.setAnimation(animation);
					holder1.arrows.startAnimation(animation);
					CategoryPopupwindow morePopWindow = new CategoryPopupwindow(mContext);
					morePopWindow.setData(CacheModel.getCategoryData());
					morePopWindow.setListener(new CategoryPopupwindow.ClicksListener() {
						@Override
						public void onClickSpecialty(int position, List<CategoryBean> list) {
							String name =list.get(position).getName();
							// The specialty list passes 1 and the anatomy list passes 0;
							// updateCategory uses this value to pick which selection CacheModel
							// records.
							updateCategory(1,position, name, holder1.categoryName);
						}

						@Override
						public void onClickAnatomy(int position, List<CategoryBean> list) {
							String  name =list.get(position).getName();
							updateCategory(0,position, name, holder1.categoryName);
						}

					});
					morePopWindow.showPopupWindow(holder1.navigation);
					morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.arrows_rotating_360);
							animation.setInterpolator(new AccelerateInterpolator());
							holder1.arrows.setAnimation(animation);
							holder1.arrows.startAnimation(animation);
						}
					});


				}
			});
			int screenWidth = Screen.getWidth(mContext);
			// The slider height is 32% of the screen width; a 1080 px wide screen gives
			// (int)(1080*0.32) = 345 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,(int) (screenWidth * 0.32));
			holder.slide.setLayoutParams(params);
			// Shows a placeholder while a banner loads and nothing on failure or an empty uri,
			// caching in memory and on disk.
			final DisplayImageOptions sOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.image_slide_viewpager_unloaded)
					.showImageOnFail(null)
					.showImageForEmptyUri(null)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

			// The slider is shown only for a non-empty banner list. Each banner image opens
			// DiscoverActivity with that banner's target url.
			if (bannerList != null && bannerList.size() > 0){
				holder.slide.setVisibility(View.VISIBLE);
				holder.slide.setLoadListener(new SlideViewPagerView.loadListener() {
					@Override
					public void displayImage(ImageView imageView, String url, final String intentUrl) {
						APP.getImageLoaderCache().displayImage(url, imageView, sOptions);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DiscoverActivity.startAction(mContext, intentUrl);
							}
						});
					}
				});
				holder.slide.setPoit(R.mipmap.icon_point_selected);
				holder.slide.setPrePoit(R.mipmap.icon_point_normal);
				// Passes 3000 ms as the slider's delay, then hands over the banners.
				holder.slide.setDelayedTime(3000);
				holder.slide.setData(bannerList);
			}else {
				holder.slide.setVisibility(View.GONE);
			}
			holder.discover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiscoverActivity.startAction(mContext,Constant.news);
				}
			});
		}else {
			holder.navigation.setVisibility(View.GONE);
			holder.slide.setVisibility(View.GONE);
		}
		if (bean.getCategory() !=null && bean.getCategory().size()>0){
			final List<String > category = bean.getCategory();
			holder.lin_lable.setVisibility(View.VISIBLE);
			// Clears the old buttons first so that a recycled row does not pile up labels from
			// earlier items.
			holder.lable.removeAllViews();
			for (int i = 0; i <category.size() ; i++) {
				Button lable = new Button(mContext);
				// Buttons wrap their text and fill the bar's height, with a 10dp left margin and
				// 8dp/1dp padding converted to pixels.
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.leftMargin = DensityUtil.dip2px(mContext,10);
				int top = DensityUtil.dip2px(mContext,1);
				int bottom = DensityUtil.dip2px(mContext,1);
				int left = DensityUtil.dip2px(mContext,8);
				int right = DensityUtil.dip2px(mContext,8);
				lable.setLayoutParams(params);
				lable.setTextColor(Color.argb(255,255,255,255));
				lable.setBackgroundResource(R.drawable.bg_lable);
				lable.setPadding(left,top,right,bottom);
				final String lableName = category.get(i);
				lable.setText(lableName);
				lable.setTextSize(15);
				lable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A label opens CategoryActivity for that category name.
						CategoryActivity.startAction(mContext,lableName);
					}
				});
				holder.lable.addView(lable);
			}
			// The post area gets 3dp top padding below a label bar and 7dp when no labels are
			// shown.
			holder.posts.setPadding(0, DensityUtil.dip2px(mContext,3), 0, 0);
		}else {
			holder.lin_lable.setVisibility(View.GONE);
			holder.posts.setPadding(0, DensityUtil.dip2px(mContext,7), 0, 0);
		}
		
		// A zero count shows the word "评论" instead of the number; the favorite count below does
		// the same with "收藏".
		if(bean.getComment_count() != 0){
			holder.comment_num.setText(bean.getComment_count()+"");
		}else{
			holder.comment_num.setText("评论");
		}
		
		if(bean.getFav_count() != 0){
			holder.collect_num.setText(bean.getFav_count()+"");
		}else{
			holder.collect_num.setText("收藏");
		}
		
		// fav_status 0 means not favorited, and any other value shows the selected icon.
		if(bean.getFav_status() == 0){
			holder.collect_icon.setImageResource(R.mipmap.icon_admire_normal);
		}else{
			holder.collect_icon.setImageResource(R.mipmap.icon_admire_selected);
		}
		
		// The bean's flag is true while a favorite request is in flight: the button hides and the
		// spinner shows until collectHandler clears the flag.
		if(bean.getFlag()){
			holder.collect.setVisibility(View.GONE);
			holder.collect_loading.setVisibility(View.VISIBLE);
		}else{
			holder.collect.setVisibility(View.VISIBLE);
			holder.collect_loading.setVisibility(View.GONE);
		}
	
		// Tapping the author's name opens the author's page, passing "首页" as the source label
		// along with the author's id and name.
		OnClickListener mListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalActivity.startAction(mContext, "首页", bean.getAuthor_id(),
						bean.getAuthor());
			}
		};
				
		// Builds the title with a clickable author span. LinkMovementMethod is what lets the span
		// receive taps, and the transparent highlight color stops the pressed span from being
		// tinted.
		holder.describe.setText(CommentBuilder.getBuilder(bean.getAuthor(),bean.getTitle(),new Clickable4Author(mListener)));			
		holder.describe.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
		holder.describe.setMovementMethod(LinkMovementMethod.getInstance());
		AppUtil.resetFont(holder.describe, FontManager.Element.DESC);
		switch (type){
			case TYPE_GALLERY:
				int screenWidth = Screen.getWidth(mContext);
				// The pager is the screen width wide and as tall as Util.getMaxHeight computes for
				// this image set, so pages of different heights share one box.
				int maxHeight = Util.getMaxHeight(screenWidth,images);
				APP.sImageLoaderCache.displayImage(bean.getImg_small_url(), holder.smallImage);
				holder.viewPager.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, maxHeight));
				// A new pager adapter is made on every bind, holding this item's images and pid.
				ListViewPagerAdapter viewPagerAdapter =  new ListViewPagerAdapter(mContext, images, bean.getPid());
				holder.viewPager.setAdapter(viewPagerAdapter);
				break;
			case TYPE_GIF:
				
				// The frame row sizes itself from the first image, so it expects a non-empty image
				// set.
				ImageBean image = images.get(0);
				scrollDatas.clear();
				
				int width = Screen.getWidth(mContext);
				int height = Screen.getHeight(mContext);
				float image_width = image.getWidth();
				float image_height = image.getHeight();
				// Fits the image to the screen width, and if the result is taller than the screen,
				// caps the height and scales the width down instead. Example on a 1080x1920 screen
				// with a 500x1000 image: height 2160 exceeds 1920, so it becomes 1920 and the
				// width becomes 1920/1000*500 = 960.
				int sHeight = (int) (image_height / image_width * width);
				int sWidth = width;
				if (sHeight > height) {
					sHeight = height;
					sWidth = (int) (sHeight / image_height * image_width);
				}
				
				holder.showImage.setLayoutParams(new RelativeLayout.LayoutParams(sWidth, sHeight));
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(sWidth, sHeight));
				// The small image sits over the frame view as a thumbnail while frames load.
				display(bean.getImg_small_url(),holder.showImage);

				int cacheCount = bean.getCachePosition();
				// Starts or resumes the frame-loading chain for this position only when frames
				// remain; a fully loaded item hides the thumbnail and progress bar at once.
				if (cacheCount<images.size())
				{
					holder.showImage.setVisibility(View.VISIBLE);
					holder.imageProgress.setVisibility(View.VISIBLE);
					CacheHandler.sendEmptyMessage(position);
				}else {
					holder.showImage.setVisibility(View.GONE);
					holder.imageProgress.setVisibility(View.GONE);
				}
				// scrollDatas is a new empty list on each bind, so this fills it whenever images
				// is non-empty. It adds images.size()+15 empty beans, so 10 images give 25 rows,
				// and the extra rows let the last frame index reach the top of the list.
				if (scrollDatas.size()<images.size())
				{
					scrollDatas.clear();
					for (int i = 0; i < images.size()+15; i++) {
						scrollDatas.add(new ImageBean());
					}
					scrollAdapter.notifyDataSetChanged();
				}

				// The counter is 1-based: frame index i shows as i+1 over the total.
				holder.num.setText(1+"/"+images.size());
				holder.scroll.setSelection(0);
				holder.scroll.setAdapter(scrollAdapter);
				holder.scroll.setVerticalScrollBarEnabled(true);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores a second tap that Util.isDoubleClick flags relative to
						// lastClickTime, and stamps the time only on an accepted tap.
						if(!Util.isDoubleClick(lastClickTime)){
							DetailsActivity_v2.start4Pid(mContext, bean.getPid(), true,false);
							lastClickTime = System.currentTimeMillis();	
						}	
					}
				});
				
				holder.scroll.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// The first visible placeholder index chooses the frame. Example with 10
						// images: index 3 shows frame 3, writes 3 into the bean's cachePosition so
						// any running load chain jumps there, and sets the counter to "4/10".
						if (firstVisibleItem != currentItem) {
							// When the list is scrolled to its end while still inside the frame
							// range, one more placeholder is added so scrolling can continue.
							if (firstVisibleItem < images.size()&&firstVisibleItem + visibleItemCount == totalItemCount){
								ImageBean image = new ImageBean();
								scrollAdapter.addItem(image);
							}
							if (firstVisibleItem<images.size()){
								display(images.get(firstVisibleItem).getUrl(),holder1.image);
								bean.setCachePosition(firstVisibleItem);
								holder1.num.setText(firstVisibleItem+1+"/"+images.size());
							}
							// At the top or the bottom the list is drawn more opaque (0.9), and in
							// between at 0.618.
							boolean isBottom = (totalItemCount-visibleItemCount == firstVisibleItem);
							boolean isTop = (firstVisibleItem == 0);
							if(isBottom | isTop) {
								holder1.scroll.setAlpha(0.9f);
							} else {
								holder1.scroll.setAlpha(0.618f);
							}
							currentItem = firstVisibleItem;
						}
					}
				});
				break;
		}
		
		holder.comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isDoubleClick(lastClickTime)){
					// Same target as the frame image tap, except that the last argument is true.
					DetailsActivity_v2.start4Pid(mContext, bean.getPid(), true,true);
					lastClickTime = System.currentTimeMillis();
				}	
			}
		});
		
		holder.collect.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Marks the row busy and rebinds to show the spinner, queues a handler message for
				// this position 1000 ms ahead, then sends the request. The delayed message holds
				// the spinner for at least a second when the response comes back sooner. Without
				// login, LoginActivity is started with request code 802 and the row position.
				if(APP.isLogin()){
					homeData.getData().get(position).setFlag(true);
					notifyDataSetChanged();
					collectHandler.sendEmptyMessageDelayed(position, 1000);
					collectImage(position);
				}else{
					LoginActivity.start4Result(mContext, 802, position);
				}
			}
		});
		
		holder.share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final ShareDialog shareDialog = new ShareDialog(mContext);
				shareDialog.setListener(new ShareDialog.ClicksListener() {
					
					@Override
					public void toWxFriend() {
						// Both WeChat targets check that the app is installed first; 0 sends to a
						// chat and 1 to the timeline in wechatShare.
						if(APP.mWeixinApi.isWXAppInstalled()){
							wechatShare(0,bean);
						}else{
							APP.showTip(mContext, "未安装微信");
						}
					}
					
					@Override
					public void toWxCircle() {
						if(APP.mWeixinApi.isWXAppInstalled()){
							wechatShare(1,bean);
						}else{
							APP.showTip(mContext, "未安装微信");
						}
					}
					
					@Override
					public void toWeibo() {
						// The share url is Constant.share followed by the pid; the same url is
						// built for the other share targets.
						String shareUrl = Constant.share+bean.getPid();
						String text = "我分享了 "+bean.getAuthor()+" 在医学影像上的一张图片,描述："+ bean.getTitle()+",链接："+shareUrl;
						APP.shareToWeibo(mContext,text,bean.getImg_url());
					}
					
					@Override
					public void toMore() {
						String str = "我分享了 " + bean.getAuthor() + " 在 《"
								+ mContext.getResources().getString(R.string.app_name) 
								+ "》上的一张图片，"+Constant.share+bean.getPid();
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
						intent.putExtra(Intent.EXTRA_TEXT, str);
						// FLAG_ACTIVITY_NEW_TASK is needed if mContext is not an Activity, because
						// starting an activity from such a context requires it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(Intent.createChooser(intent, "选择分享类型"));
					}
					
					@Override
					public void cancel() {
						shareDialog.dismiss();
					}
				});
				shareDialog.show();
				shareDialog.setCancelable(true);
				shareDialog.setCanceledOnTouchOutside(true);
				// After show, the dialog window is widened to the full screen width and its y
				// offset is set to the screen height.
				Window dialogWindow = shareDialog.getWindow();                          
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = Screen.getWidth(mContext);
				lp.x = 0; // 新位置X坐标  
			    lp.y = Screen.getHeight(mContext); // 新位置Y坐标
				dialogWindow.setAttributes(lp);                      
			}
		});
		
		holder.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the sheet's style on the context before the ActionSheet is built from it.
				mContext.setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet(bean);
			}
		});
		
		return view;
	}
	public void showActionSheet(final MessageBean bean) {
		// The author sees delete, invite and edit; anyone else sees report and invite. Index 0 is
		// therefore delete or report, and index 2 (edit) exists only for the author.
		final int author_id = bean.getAuthor_id();
		Boolean is_author = APP.isAuthor(author_id);
		final String oprate;
		if(is_author){
			oprate="删除";
		}else{
			oprate = "举报";
		}
		ActionSheet menuView = new ActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		if (APP.isAuthor(bean.getAuthor_id())) {
			menuView.addItems(oprate,"邀请回答","编辑");
		}else {//不是自己
			menuView.addItems(oprate,"邀请回答");
		}

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				switch (itemPosition) {
					case 0:// 删除 举报
						// Deleting asks for confirmation through TipDialog first, while reporting
						// is sent at once.
						if (is_author){
							String content = "是否"+oprate+"该内容";
							TipDialog.createDialog(mContext, content, "确定", "取消", new TipDialog.DialogListener() {
								@Override
								public void PositiveListener() {
									deleteImage(bean);
								}
								@Override
								public void NegativeListener() {
								}
							});
						}else {
							spamImage(bean.getPid());
						}

						break;
					case 1:// 邀请回答
						if(APP.isLogin()){
							InvitedActivity.startAction(mContext,bean.getPid());
						}else{
							LoginActivity.startAction(mContext);
						}
						break;
					case 2:// 编辑
						if(APP.isLogin()){
							UploadPictureActivity.startAction(mContext,bean,flag);
						}else{
							LoginActivity.startAction(mContext);
						}
						break;
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void spamImage(String pid){
		Map<String, String> params = new HashMap<String, String>();
		// Posts the pid as imageid. The response body is not inspected: any successful response
		// shows the received tip, and any error shows the network tip.
		params.put("imageid", pid);
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(
				Method.POST, 
				BaseResp.class, 
				Constant.spamImage, 
				new Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						MainActivity.hideDialog();
						APP.showTip(mContext, "您的举报我们已经收到，我们将对举报内容进行核实");
		            }
		        }, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						MainActivity.hideDialog();
						APP.showTip(mContext, "请检查网络");
					}
				}, 
				params);
		APP.getQueue().add(req);
	}
	
	private void deleteImage(final MessageBean bean){
		Map<String, String> params = new HashMap<String, String>();
		params.put("imageid", bean.getPid());
		// Shows the shared progress dialog, and both callbacks hide it.
		MainActivity.showDialog();
		MyRequest<BaseResp> req = new MyRequest<BaseResp>(
				Method.POST, 
				BaseResp.class, 
				Constant.deleteImage, 
				new Listener<BaseResp>() {
					@Override
					public void onResponse(BaseResp resp) {
						MainActivity.hideDialog();
						APP.showTip(mContext, "删除成功");
						// On success the bean is removed from the list and from CacheModel's home
						// cache, then the list rebinds, so rows below shift up one position.
						homeData.getData().remove(bean);
						CacheModel.removeHome(bean.getPid());
						notifyDataSetChanged();
		            }
		        }, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						OprateDialog.dismiss();
						MainActivity.hideDialog();
						// With no network response the code stays 0 and shows the network tip. A
						// status of 400 or more is treated as an expired login, which clears the
						// stored login.
						int code = 0;
	            		if(error.networkResponse != null){
	            			code = error.networkResponse.statusCode;
		            	}
						if(code >= 400){
							APP.showTip(mContext, "身份信息失效，请重新登陆");
							APP.clearLogin();
						}else{
							APP.showTip(mContext, "请检查网络");
						}
					}
				}, 
				params);
		APP.getQueue().add(req);
	}

	
	/**
	 * A field, so one handler serves every row; msg.what is the row position.
	 */
	Handler collectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Acts only once a result exists. A delayed message that fires before the response
			// arrives is ignored, and the spinner stays until a callback posts again.
			if(isCollected){
				// Clearing the flag swaps the spinner back to the button when notifyDataSetChanged
				// rebinds the row.
				homeData.getData().get(msg.what).setFlag(false);
				String tip = "";
				switch (collectState) {
		        case 1:
		        	tip = "收藏成功";
		            break;
		        case 2:
		        	tip = "取消收藏";
		            break;
		        case -1:
		        	tip = "收藏失败";
		            break;
		        case -2:
		        	tip = "取消收藏失败";
		            break;
		        case 3:
		        	tip = "请检查网络";
		            break;
		        default:
		        	break;
		        }

		        // Unknown states leave tip empty, so no tip is shown but the row still rebinds.
		        if(!"".equals(tip)) APP.showTip(mContext, tip);
		        notifyDataSetChanged();
			}
		}
	};
	
	public void collectImage(final int position){
		// fav_status 0 sends a favorite request and anything else an unfavorite request, each a
		// GET with the pid in the query string. position must still index the same bean when
		// callbacks run, because collectHandler looks the item up by position.
		final MessageBean bean = homeData.getData().get(position);
		MyRequest<CollectResp> req; 
		if(bean.getFav_status() == 0){
			//收藏
			Print.i("点赞");
			// Cleared before sending so the 1000 ms message queued by the click does nothing until
			// this request has a result.
			isCollected = false;
			req = new MyRequest<CollectResp>(
					Method.GET,
					CollectResp.class,
					Constant.favorite+"?pid="+bean.getPid(),
					new Listener<CollectResp>() {
						@Override
						public void onResponse(CollectResp resp) {
				            if("success".equals(resp.getResult())){
				            	isCollected = true;
				            	collectState = 1;
								// The callback posts to the handler itself only when no delayed
								// message for the row is still pending. Otherwise the pending
								// delayed message shows the result.
								if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);
								// On success the bean takes its new status and the server's total
								// count, and CacheModel is updated to match.
								bean.setFav_status(1);
				            	bean.setFav_count(resp.getTotal());
				            	CacheModel.loadCollect(bean);
								notifyDataSetChanged();
				            }else{
				            	isCollected = true;
				            	collectState = -1;
								if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);
				            }
				        }
				    },
					new ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	error.printStackTrace();
			            	MainActivity.hideDialog();
							isCollected = true;
							// Records a failed favorite and posts if nothing is pending for this
							// row. Because the handler runs only after this callback returns, a
							// status below 400 overwrites the state to 3 first, and the queued
							// message then shows the network tip.
							collectState = -1;
							if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);

			            	int code = 0;
							if(error.networkResponse != null){
								code = error.networkResponse.statusCode;
			            	}
							if(code >= 400){
								APP.showTip(mContext, "身份信息失效，请重新登陆");
								APP.clearLogin();
							}else{
								isCollected = true;
								collectState = 3;
								// This extra send happens only if the row's flag is already false,
								// i.e. a handler message has already cleared it.
								if (!bean.getFlag()) collectHandler.sendEmptyMessage(position);
							}
			            }
			        },null
			);
	
		}else{
			//取消收藏
			Print.i("取消赞");
			isCollected = false;
			req = new MyRequest<CollectResp>(
					Method.GET, 
					CollectResp.class, 
					Constant.unfavorite+"?pid="+bean.getPid(),
			        new Listener<CollectResp>() {
			            @Override
			            public void onResponse(CollectResp resp) {
			            	if("success".equals(resp.getResult())){
			            		isCollected = true;	
			            		collectState = 2;
								if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);
			            		// After a successful unfavorite, the pid is dropped from
			            		// CacheModel's favorites and the bean is reset to status 0 with
			            		// the server's count.
			            		CacheModel.removeCollect(bean.getPid());
								bean.setFav_status(0);
			            		bean.setFav_count(resp.getTotal());
								notifyDataSetChanged();
			            	}else{
			            		isCollected = true;
			            		collectState = -2;
								if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);
			            	}
			            }
			        }, 
			        new ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	error.printStackTrace();
			            	MainActivity.hideDialog();
			            	isCollected = true;
							// Same order as the favorite error path: -2 is recorded and posted
							// first, then for a status below 400 it is replaced by 3 before the
							// queued message runs.
							collectState = -2;
							if (!collectHandler.hasMessages(position)) collectHandler.sendEmptyMessage(position);

			            	int code = 0;
							if(error.networkResponse != null){
								code = error.networkResponse.statusCode;
			            	}
							if(code >= 400){
								APP.showTip(mContext, "身份信息失效，请重新登陆");
								APP.clearLogin();
							}else{
								isCollected = true;
								collectState = 3;
								if (!bean.getFlag()) collectHandler.sendEmptyMessage(position);
							}
			            }
			        }, 
			        null);
		}
		APP.getQueue().add(req);
	}

	public void display(String uri, ImageView imageView) {
		// Uses the app-wide display options, which the listener variant below does not pass.
		APP.getImageLoaderCache().displayImage(uri, imageView,APP.getOptions());
	}

	public void display(String uri, ImageView imageView, ImageLoadingListener listener) {
		APP.getImageLoaderCache().displayImage(uri, imageView, listener);
	}


	@SuppressWarnings("static-access")
	private void wechatShare(int flag,MessageBean bean){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl =  Constant.share+bean.getPid();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "标题:医学影像App - 讨论";
		msg.description = bean.getTitle();
		Bitmap bitmap = APP.sImageLoaderCache.loadImageSync(bean.getImg_small_url());
		if(bitmap!=null){
			msg.setThumbImage(bitmap);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		APP.mWeixinApi.sendReq(req);
	}

	/**
	 * One holder type covers both layouts, so the views that one layout lacks stay null in its
	 * holders.
	 */
	class  ViewHolder{
		ImageView arrows,image,showImage,smallImage;
		public TextView GridView;
		TextView num,categoryName;
		ProgressBar imageProgress;
		ListView scroll;
		LinearLayout more,lin_lable,lable;
		RelativeLayout navigation,category,posts;
		TextView comment_num,collect_num,search;
		ImageView collect_icon;
		/**
		 * The position this row was last bound to, read by the frame-loading chain to detect
		 * reuse.
		 */
		int boundPosition;
		LinearLayout comment,collect,share,collect_loading;
		TextView describe;
		ViewPager viewPager;
		Button discover;
		SlideViewPagerView slide;
	}
	/**
	 * Backs the scroll list of a frame row with empty placeholders: rows inflate list_item and
	 * bind no data, and getItem returns null. Only the item count matters, because onScroll maps
	 * the first visible index to a frame. All the mutators change the list passed in (getView's
	 * scrollDatas) and then call notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		 
	     private Context mContext;
	     private LayoutInflater mInflater;
	     List<ImageBean> imgs;
	     ViewHolder holder;

	    public ListAdapter(Context mContext,List<ImageBean> imgs) {
	         this.imgs = imgs;
	         this.mContext = mContext;
	         this.mInflater = LayoutInflater.from(this.mContext);
	     }
	    @Override
	    public int getCount() {
	        return imgs.size();
	     }
	    //添加一个元素
	     public void addItem(ImageBean bean) {
	    	 this.imgs.add(bean);
	    	 notifyDataSetChanged();
	     }
	     //删除一个元素
	     public void reduceItem() {
	    	 // Removes the head of the list, so an empty list throws.
	    	 this.imgs.remove(0);
	    	 notifyDataSetChanged();
	     }
	     //填充数据
	     public void addAll(int num) {
	    	 for (int i = 0; i < num; i++) {
	    		 imgs.add(new ImageBean());
	    	 }
	    	 notifyDataSetChanged();
	     }
	     @Override
	     public Object getItem(int position) {
	         return null;
	     }
	     @Override
	     public long getItemId(int position) {
	         return position;
	     }
	     @Override
	     public View getView(int position, View view, ViewGroup parent) {
	         if (view == null) {
	             view = mInflater.inflate(R.layout.list_item, null);
	         }
	         // The tag is read on every call, and a holder is created only for a newly inflated
	         // view.
	         holder = (ViewHolder) view.getTag();
	         if (holder == null) {
	             holder = new ViewHolder();
	                 holder.num = view.findViewById(R.id.text);
	                 view.setTag(holder);
	         }
	         return view;
	     }
	     class ViewHolder {
	         View num;
	     }
	 }
	
	/**
	 * Encodes the chosen name as UTF-8 for the query. "全部" loads the plain home feed with no
	 * category parameter. If encoding fails, the parameter stays empty.
	 */
	private void updateCategory(final int what,final int position,final String name, final TextView categoryName){
		
		String xmlUTF8 = "";
		try {
			xmlUTF8 = URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url;
		if("全部".equals(name)){
			url = Constant.getHomeData;
		}else {
			url  = Constant.getCategoryFeed + "?category=" + xmlUTF8;
		}
		final String newUrl = url;
		MyRequest<HomeResp> req = new MyRequest<HomeResp>(
				Method.GET,
				HomeResp.class,
				newUrl,
				new Listener<HomeResp>() {
					@Override
					public void onResponse(HomeResp response) {
						// Commits only when data comes back: it records the feed url, resets the
						// category data, shows at most 3 characters of the name (a 5-character
						// name shows its first 3), marks the anatomy or specialty selection by
						// what, and reloads CacheModel's home data. An empty result changes
						// nothing and shows a tip.
						if (response.getData().size() > 0){
							FragmentHome.feedUrl = newUrl;
							CacheModel.resetCategoryData();
							String showName = name;
							if (showName.length()>3){
								showName = showName.substring(0,3);
							}
							APP.categoryName = showName;
							categoryName.setText(showName);
							if (what == 0){
								CacheModel.SelectedAnatomy(position);
							}else {
								CacheModel.SelectedSpecialty(position);
							}
							CacheModel.reloadHomeData(response);
							notifyDataSetChanged();
						}else {
							APP.showTip(mContext,"未搜索到内容");
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						APP.showTip(mContext, "请检查网络");
					}
				},
				null);
		APP.getQueue().add(req);
	}
}
