/*
 * Backs the detail list of one post: row 0 is a header with the post's images, labels, counts and
 * action buttons, and each later row shows one comment from cmtData, shifted by one to make room
 * for the header. Animated posts (display_type "1") show one frame at a time in a single
 * ImageView. A Handler preloads the frames in order, and scrolling an overlaid list of blank rows
 * picks the frame to show. Other posts use a ViewPager. The favorite button runs collectImage, and
 * its network callbacks and a one-second delayed message both end in mHandler, which checks
 * msgBean's flag and isCollected to decide what to do. Each header bind stores its views in
 * fields, so mHandler updates the most recently bound header.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.CommentBean_v2;
import com.lanvivio.yixueyingxiang.bean.ImageBean;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.CollectResp;
import com.lanvivio.yixueyingxiang.net.response.CommentResp_v2;
import com.lanvivio.yixueyingxiang.ui.upload.UploadPictureActivity;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.utils.Clickable4Other;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.utils.ImageUtils;
import com.lanvivio.yixueyingxiang.utils.LinkMovementClickMethod;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.utils.TipDialog;
import com.lanvivio.yixueyingxiang.view.ActionSheet;
import com.lanvivio.yixueyingxiang.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListViewAdapter_v2 extends BaseAdapter {
    /**
     * Index of the first visible row in the frame scrubber list; -1 until the first scroll
     * callback. It is shared across header rebinds, so the frame counter keeps its place when the
     * header is rebuilt.
     */
    int currentItem = -1;
    /**
     * Result code of the last favorite request, set by collectImage's callbacks and turned into a
     * tip by mHandler: 1 favorited, -1 favorite failed, 2 unfavorited, -2 unfavorite failed, 3
     * network error, 0 no tip.
     */
    int collectState = 0;
    /**
     * True once a response or error for the current favorite request has been handled;
     * collectImage resets it to false before sending.
     */
    Boolean isCollected = false;
    /**
     * Lets frame preloading start only on the first header bind of an animated post; it is set
     * false when preloading starts and nothing here sets it back.
     */
    Boolean isLoad = true;
    /**
     * Favorite button and its spinner from the latest header bind; collectImage and mHandler
     * toggle between them.
     */
    LinearLayout collect, progress;
    TextView text_admire;
    ImageView icon_admire;
    private LayoutInflater mInflater;
    private List<CommentBean_v2> cmtData;
    private MessageBean msgBean;
    private Context mContext;
    private String mDetailsName;
    private OnClickListener mListener;

    /**
     * Keeps the caller's comment list by reference, so insert appends into that same list.
     */
    public CommentListViewAdapter_v2(Context context, MessageBean msg,
                                     List<CommentBean_v2> CmtBean) {
        msgBean = msg;
        cmtData = CmtBean;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends the next page of comments after the existing rows and redraws, so the header stays
     * at position 0.
     */
    public void insert(CommentResp_v2 commentResp) {
        cmtData.addAll(commentResp.getData());
        notifyDataSetChanged();
    }

    /**
     * One row more than the comment count, for the header; a null comment list still yields the
     * header row alone.
     */
    @Override
    public int getCount() {
        int data = 0;
        if (cmtData != null) {
            data = cmtData.size();
        }
        return data + 1;
    }

    @Override
    public CommentBean_v2 getItem(int position) {
        return cmtData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final List<ImageBean> images = ImageUtils.getImageSet(msgBean);
        View v;
        if (position == 0) {
            v = mInflater.inflate(R.layout.listview_comment_head_gallery, null);
            final LinearLayout lin_lable = (LinearLayout) v.findViewById(R.id.lin_lable);
            LinearLayout lable = (LinearLayout) v.findViewById(R.id.lable);
            final ViewPager mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
            final TextView content = (TextView) v.findViewById(R.id.describe);
            LinearLayout comment = (LinearLayout) v.findViewById(R.id.comment);
            collect = (LinearLayout) v.findViewById(R.id.admire);
            progress = (LinearLayout) v.findViewById(R.id.progress);
            LinearLayout share = (LinearLayout) v.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) v.findViewById(R.id.delete);
            TextView text_comment = (TextView) v.findViewById(R.id.text_comment);
            text_admire = (TextView) v.findViewById(R.id.text_admire);
            icon_admire = (ImageView) v.findViewById(R.id.icon_admire);
            final ImageView smallImage = (ImageView) v.findViewById(R.id.small_image);
            RelativeLayout relGif = (RelativeLayout) v.findViewById(R.id.gif);
            final ImageView gif = (ImageView) v.findViewById(R.id.image);
            final ListView childList = (ListView) v.findViewById(R.id.list);
            final TextView gifNum = (TextView) v.findViewById(R.id.num);
            final ImageView showImage = (ImageView) v.findViewById(R.id.showimage);
            final ProgressBar imageProgress = (ProgressBar) v.findViewById(R.id.image_progress);

            // Preloads frames one after another: each message loads the image at msgBean's cache
            // position into gif, and each completed load advances that position and posts the next
            // message. Progress lives in msgBean, so a new header bind resumes where the last one
            // stopped. A failed or cancelled load leaves the position unchanged and posts nothing,
            // so the chain stops there.
            Handler CacheHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    final int CacheItem = msg.what;
                    final int CachePosition = msgBean.getCachePosition();
                    if (CachePosition < images.size()) {
                        final ImageBean imageBean = images.get(CachePosition);
                        display(imageBean.getUrl(), gif, new ImageLoadingListener() {
                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                System.out.println("完成：" + (CachePosition + 1) + "/" + images.size());
                                msgBean.setCachePosition(CachePosition + 1);
                                // msg.what carries the header position the chain was started with,
                                // so the chain continues only while it stays within one row of
                                // this bind's position.
                                if (Math.abs(CacheItem - position) < 2) {
                                    if (images.size() > CachePosition + 1) {
                                        int nextItem = CacheItem;
                                        sendEmptyMessage(nextItem);
                                    } else {
                                        // After the last frame loads, the view is reset to the
                                        // first frame, and the placeholder and spinner are hidden
                                        // to show that caching has finished.
                                        display(images.get(0).getUrl(), gif);
                                        System.out.println("缓存完成！");
                                        showImage.setVisibility(View.GONE);
                                        imageProgress.setVisibility(View.GONE);
                                    }
                                } else {
                                    System.out.println("不在可视区内,取消缓存");
                                }
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }
                        });

                    }
                }
            };

            // Draws one clickable label button per category, each opening CategoryActivity for its
            // name; with no categories the label row is hidden.
            if (msgBean.getCategory() != null && msgBean.getCategory().size() > 0) {
                List<String> category = msgBean.getCategory();
                lin_lable.setVisibility(View.VISIBLE);
                // The label container is cleared before adding buttons, so it holds only this
                // post's categories.
                lable.removeAllViews();
                for (int i = 0; i < category.size(); i++) {
                    Button lab = new Button(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    params.gravity = Gravity.CENTER;
                    params.leftMargin = DensityUtil.dip2px(mContext, 10);

                    int top = DensityUtil.dip2px(mContext, 1);
                    int bottom = DensityUtil.dip2px(mContext, 1);
                    int left = DensityUtil.dip2px(mContext, 8);
                    int right = DensityUtil.dip2px(mContext, 8);
                    lab.setLayoutParams(params);
                    lab.setTextColor(Color.argb(255, 255, 255, 255));
                    lab.setBackgroundResource(R.drawable.bg_lable);
                    lab.setPadding(left, top, right, bottom);
                    final String lableName = category.get(i);
                    lab.setText(lableName);
                    lab.setTextSize(15);
                    lab.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryActivity.startAction(mContext, lableName);
                        }
                    });
                    lable.addView(lab);
                }
            } else {
                lin_lable.setVisibility(View.GONE);
            }

            if ("1".equals(msgBean.getDisplay_type())) {// 动图
                mViewPager.setVisibility(View.GONE);
                relGif.setVisibility(View.VISIBLE);

                // Fits the frame to the screen width while keeping its aspect ratio, then caps the
                // height at the screen height and scales the width down to match. Example on a
                // 1080x1920 screen with a 500x1000 image: sHeight = 1000/500*1080 = 2160, which is
                // over 1920, so sHeight = 1920 and sWidth = 1920/1000*500 = 960.
                int width = Screen.getWidth(mContext);
                int height = Screen.getHeight(mContext);

                float image_width = msgBean.getImg_width();
                float image_height = msgBean.getImg_height();
                int sHeight = (int) (image_height / image_width * width);
                int sWidth = width;
                if (sHeight > height) {
                    sHeight = height;
                    sWidth = (int) (sHeight / image_height * image_width);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        sWidth, sHeight);
                gif.setLayoutParams(layoutParams);
                showImage.setLayoutParams(new RelativeLayout.LayoutParams(sWidth, sHeight));

                int cacheCount = msgBean.getCachePosition();
                // Preloading starts only while uncached frames remain and only on the first bind;
                // in the meantime the small image is shown as a placeholder with a spinner over
                // the frame view.
                if (cacheCount < images.size() && isLoad) {
                    isLoad = false;
                    System.out.println("cacheCount:" + cacheCount);
                    display(msgBean.getImg_small_url(), showImage);
                    showImage.setVisibility(View.VISIBLE);
                    imageProgress.setVisibility(View.VISIBLE);

                    CacheHandler.sendEmptyMessage(position);
                } else {
                    showImage.setVisibility(View.GONE);
                    imageProgress.setVisibility(View.GONE);
                }

                display(msgBean.getImg_small_url(), gif);
                // On a rebind the counter uses the stored scroll index when it is above 1;
                // otherwise it shows the first frame.
                if (currentItem > 1) {
                    String num = currentItem + "/" + images.size();
                    gifNum.setText(num);
                } else {
                    String num = 1 + "/" + images.size();
                    gifNum.setText(num);
                }
                // The scrubber list holds blank rows only, images.size() plus 17 of them. Its
                // scroll offset, not its content, selects which frame is displayed.
                List<ImageBean> scrollDatas = new ArrayList<>();

                for (int i = 0; i < images.size() + 17; i++) {
                    scrollDatas.add(new ImageBean());
                }

                final ListAdapter scrollAdapter = new ListAdapter(mContext, scrollDatas);
                childList.setAdapter(scrollAdapter);
                childList.setVerticalScrollBarEnabled(true);
                childList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Work is done only when the top row changes, so small scrolls within the
                        // same row cost nothing.
                        if (firstVisibleItem != currentItem) {
                            // Appends one blank row when the rows on screen plus the frame count
                            // exceed the total, so there are always enough rows for every frame
                            // index to reach the top. Example with 10 frames and 27 rows: a row is
                            // added only when more than 17 rows are visible at once.
                            if (visibleItemCount != 0
                                    && images.size() + visibleItemCount > totalItemCount) {
                                ((ListAdapter) childList.getAdapter()).addAll(1);
                            }
                            // Rows past the last frame show no change and leave the last frame in
                            // place.
                            if (firstVisibleItem < images.size()) {
                                display(images.get(firstVisibleItem).getUrl(), gif);
                                String num = (firstVisibleItem + 1) + "/" + images.size();
                                gifNum.setText(num);
                            }
                            // The list is more opaque at the top and at the bottom end, and more
                            // see-through while it is between the two.
                            if (firstVisibleItem == 0 | (totalItemCount - visibleItemCount) == (firstVisibleItem)) {
                                childList.setAlpha(0.9f);
                            } else {
                                childList.setAlpha(0.618f);
                            }

                            currentItem = firstVisibleItem;
                        }
                    }
                });
            } else {
                mViewPager.setVisibility(View.VISIBLE);
                relGif.setVisibility(View.GONE);
                // Non-animated posts size the pager to the screen width and to a height that
                // Util.getMaxHeight derives from that width and the image set.
                int width = Screen.getWidth(mContext);
                int height = Util.getMaxHeight(width, images);
                mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                        width, height));

                display(msgBean.getImg_small_url(), smallImage);
                DetailPagerAdapter imgAdapter = new DetailPagerAdapter(mContext, images, msgBean, position);
                mViewPager.setAdapter(imgAdapter);
            }

            // A zero comment count leaves the layout's own text; a zero favorite count shows the
            // word label instead of a number.
            if (msgBean.getComment_count() != 0) {
                String val = "" + msgBean.getComment_count();
                text_comment.setText(val);
            }
            if (msgBean.getFav_count() != 0) {
                String val = "" + msgBean.getFav_count();
                text_admire.setText(val);
            } else {
                text_admire.setText("收藏");
            }
            if (msgBean.getFav_status() == 0) {
                icon_admire.setImageResource(R.mipmap.icon_admire_normal);
            } else {
                icon_admire.setImageResource(R.mipmap.icon_admire_selected);
            }
            // flag marks a favorite request in flight until its delayed message runs. Rebinding in
            // that time keeps showing the spinner instead of the button.
            if (msgBean.getFlag()) {
                collect.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                collect.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the soft keyboard and sends a DETAIL_UI broadcast with
                    // what=FocusableSend for the hosting screen to handle.
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

                    Intent i = new Intent();
                    i.setAction("DETAIL_UI");
                    i.putExtra("what", "FocusableSend");
                    mContext.sendBroadcast(i);
                }
            });
            collect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in go to login with request code 801 and this row's
                    // position.
                    if (APP.isLogin()) {
                        collectImage(position, true);
                    } else {
                        //传递requestCode＋position
                        LoginActivity.start4Result(mContext, 801, position);
                    }
                }
            });
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ShareDialog shareDialog = new ShareDialog(mContext);
                    shareDialog.setListener(new ShareDialog.ClicksListener() {
                        @Override
                        public void toWxFriend() {
                            // Both WeChat targets first check that WeChat is installed; 0 sends to
                            // a chat and 1 sends to the timeline in wechatShare.
                            if (APP.mWeixinApi.isWXAppInstalled()) {
                                wechatShare(0, msgBean);
                            } else {
                                APP.showTip(mContext, "未安装微信");
                            }
                        }

                        @Override
                        public void toWxCircle() {
                            if (APP.mWeixinApi.isWXAppInstalled()) {
                                wechatShare(1, msgBean);
                            } else {
                                APP.showTip(mContext, "未安装微信");
                            }
                        }

                        @Override
                        public void toWeibo() {
                            String share_title = Constant.share + msgBean.getPid();
                            String text = "我分享了 " + msgBean.getAuthor() + " 在医学影像上的一张图片,描述：" + msgBean.getTitle() + ",链接：" + share_title;
                            APP.shareToWeibo(mContext, text, msgBean.getImg_url());
                        }

                        @Override
                        public void toMore() {
                            String shareTitle = "我分享了 " + msgBean.getAuthor() + " 在 《" + mContext.getResources().getString(R.string.app_name) + "》上的一张图片，"
                                    + Constant.share + msgBean.getPid();
                            Intent intent = new Intent(
                                    Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
                            intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                            // FLAG_ACTIVITY_NEW_TASK is set because mContext may not be an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(Intent.createChooser(intent,
                                    "选择分享类型"));
                        }

                        @Override
                        public void cancel() {
                            shareDialog.dismiss();
                        }
                    });
                    shareDialog.show();
                    shareDialog.setCancelable(true);
                    shareDialog.setCanceledOnTouchOutside(true);

                    // Must run after show(), since the window attributes are changed on the shown
                    // dialog: full screen width, x at 0, and y offset by the screen height.
                    Window dialogWindow = shareDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = Screen.getWidth(mContext); // 宽度
                    lp.x = 0; // 新位置X坐标
                    lp.y = Screen.getHeight(mContext); // 新位置Y坐标
                    dialogWindow.setAttributes(lp);
                }
            });
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The theme is applied to mContext before showActionSheet builds the
                    // ActionSheet from that same context.
                    mContext.setTheme(R.style.ActionSheetStyleIOS7);
                    CommentListViewAdapter_v2.this.showActionSheet(msgBean);
                }
            });
            // mDetailsName keeps the post author's name after this bind; comment rows read it when
            // their name spans are clicked.
            mDetailsName = msgBean.getAuthor();
            // The tab separates the author name from the title inside the built span text.
            String mComment = "\t" + msgBean.getTitle();
            mListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalActivity.startAction(mContext, mDetailsName,
                            msgBean.getAuthor_id(), mDetailsName);
                }
            };
            Spanned spanned = CommentBuilder.getBuilder(mDetailsName, mComment,
                    new Clickable4Author(mListener));
            content.setText(spanned);
            content.setMovementMethod(LinkMovementClickMethod.getInstance());
            AppUtil.resetFont(content, FontManager.Element.DESC);
        } else {
            v = mInflater.inflate(R.layout.listview_comment_item, null);
            TextView comment_item = (TextView) v
                    .findViewById(R.id.comment_item_text);
            // Comment rows start at position 1, so position - 1 indexes cmtData.
            final CommentBean_v2 cBean = cmtData.get(position - 1);
            comment_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replying needs a login and a different user; replies start ReplyActivity_v2
                    // with request code 804 and the comment being answered.
                    if (APP.isLogin()) {
                        if (!APP.isAuthor(cBean.getFrom_user_id())) {
                            // 给该评论者回复
                            ReplyActivity_v2.start4Result(mContext, 804, msgBean.getPid(), cBean);
                        } else {
                            APP.showTip(mContext, "亲，不能回复自己哟");
                        }
                    } else {
                        LoginActivity.startAction(mContext);
                    }
                }
            });
            // A transparent highlight keeps the row from flashing when a name span is tapped.
            comment_item.setHighlightColor(mContext.getResources().getColor(
                    android.R.color.transparent));
            // A comment counts as a reply when replyto_user_id is non-empty. That id must then be
            // a decimal integer string, since Integer.valueOf parses it below.
            Boolean isReply = !cBean.getReplyto_user_id().isEmpty();
            final String fromName = cBean.getFrom_user_name();
            final int from_userId = cBean.getFrom_user_id();
            String desc = cBean.getComment();
            ClickableSpan from_span;
            OnClickListener fromListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalActivity.startAction(mContext, mDetailsName,
                            from_userId, fromName);
                }
            };
            // Names matching the post's author id get the author span style, and every other user
            // gets the other style; the same rule applies to the reply target.
            if (msgBean.getAuthor_id() == from_userId)
                from_span = new Clickable4Author(fromListener);
            else
                from_span = new Clickable4Other(fromListener);
            Spanned spanned;
            if (isReply) {
                final String toName = cBean.getReplyto_user_name();
                final int toUserId = Integer.valueOf(cBean.getReplyto_user_id());
                ClickableSpan to_span;
                OnClickListener toListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalActivity.startAction(mContext, mDetailsName,
                                toUserId, toName);
                    }
                };
                if (msgBean.getAuthor_id() == toUserId)
                    to_span = new Clickable4Author(toListener);
                else
                    to_span = new Clickable4Other(toListener);
                spanned = CommentBuilder.getStringBuilder(fromName, from_span, toName, to_span, desc);

            } else {// 如果非回复，则被回复者userid为空
                // Non-replies pass an empty target name and no target span.
                spanned = CommentBuilder.getStringBuilder(fromName, from_span, "", null, desc);
            }
            comment_item.setText(spanned);
            comment_item.setMovementMethod(LinkMovementClickMethod.getInstance());

            AppUtil.resetFont(comment_item, FontManager.Element.COMMENT);
        }
        return v;
    }

    /**
     * Adapter for the blank scrubber rows; each row is just an inflated list_item, and only the
     * row count and the scroll position matter.
     */
    class ListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        List<ImageBean> imgs = new ArrayList<>();
        ListAdapter.ViewHolder holder;

        public ListAdapter(Context context, List<ImageBean> imgData) {
            imgs = imgData;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {

            return imgs.size();
        }

        public void addItem(ImageBean img) {
            imgs.add(img);
            notifyDataSetChanged();
        }

        /**
         * Appends number blank rows and redraws; onScroll calls it with 1.
         */
        public void addAll(int number) {
            for (int i = 0; i < number; i++) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
            }

            // The holder is kept in the row's tag, so a recycled row skips findViewById.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.num = (View) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            return convertView;
        }

        class ViewHolder {
            View num;
        }
    }

    /**
     * Finishes a favorite action. It runs only once a response has set isCollected. A delayed
     * message that arrives first only clears the flag, and the response's own message then
     * completes the UI.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Print.i("handler");
            if (isCollected) {
                Print.i("if");
                collect.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                msgBean.setFlag(false);
                if (msgBean.getFav_count() > 0) {
                    text_admire.setText("" + msgBean.getFav_count());
                } else {
                    text_admire.setText("收藏");
                }
                if (msgBean.getFav_status() == 0 && icon_admire != null) {
                    icon_admire.setImageResource(R.mipmap.icon_admire_normal);
                } else if (msgBean.getFav_status() == 1 && icon_admire != null) {
                    icon_admire.setImageResource(R.mipmap.icon_admire_selected);
                }
                CacheModel.cachePosts(msgBean);

                String tip = "";
                switch (collectState) {
                    case 0:
                        break;
                    case 1:
                        tip = "收藏成功";
                        break;
                    case -1:
                        tip = "收藏失败";
                        break;
                    case 2:
                        tip = "取消收藏";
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
                if (!"".equals(tip)) {
                    APP.showTip(mContext, tip);
                }
            } else {
                Print.debug("网络访问结果还未返回！");
                msgBean.setFlag(false);
            }
        }
    };

    /**
     * 底部菜单
     * i.e.删除或举报/邀请回答/编辑
     */
    public void showActionSheet(MessageBean bean) {
        int author_id = bean.getAuthor_id();
        final Boolean is_author = APP.isAuthor(author_id);
        final String s = is_author ? "删除" : "举报";
        ActionSheet menuView = new ActionSheet(mContext);
        menuView.setCancelButtonTitle("取消");// before add items
        if (APP.isAuthor(bean.getAuthor_id())) {
            menuView.addItems(s, "邀请回答", "编辑");
        } else {
            menuView.addItems(s, "邀请回答");
        }
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

            @Override
            public void onItemClick(int itemPosition) {

                switch (itemPosition) {
                    case 0:
                        // Deleting asks for confirmation first, while reporting sends its request
                        // at once.
                        if (is_author) {
                            String content = "是否" + s + "该内容";
                            TipDialog.createDialog(mContext, content, "确定",
                                    "取消", new TipDialog.DialogListener() {
                                        @Override
                                        public void PositiveListener() {
                                            deleteImage(bean);
                                        }

                                        @Override
                                        public void NegativeListener() {

                                        }
                                    });
                        } else {
                            spamImage(bean.getPid());
                        }
                        break;
                    case 1:
                        if (APP.isLogin()) {
                            InvitedActivity.startAction(mContext, bean.getPid());
                        } else {
                            LoginActivity.startAction(mContext);
                        }
                        break;
                    case 2:
                        if (APP.isLogin()) {
                            UploadPictureActivity.startAction(mContext, bean, 0);
                        } else {
                            LoginActivity.startAction(mContext);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * Uses the app's shared display options; the listener overload uses the loader's defaults and
     * reports load events instead.
     */
    public void display(String uri, ImageView imageView) {
        APP.getImageLoaderCache().displayImage(uri, imageView,
                APP.getOptions());
    }

    public void display(String uri, ImageView imageView, ImageLoadingListener listener) {
        APP.getImageLoaderCache().displayImage(uri, imageView, listener);
    }

    private void wechatShare(int flag, MessageBean msg) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constant.share + msg.getPid();
        WXMediaMessage msgs = new WXMediaMessage(webpage);
        msgs.title = "标题:医学影像App - 讨论";
        msgs.description = msg.getTitle();

        // The thumbnail is loaded synchronously on the calling thread, so the share waits until
        // the bitmap is ready.
        Bitmap bitmap = APP.sImageLoaderCache.loadImageSync(msg
                .getImg_small_url());
        msgs.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msgs;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        APP.mWeixinApi.sendReq(req);
    }

    /**
     * Posts the image id to the report endpoint; any response shows the receipt tip and any error
     * shows the network tip.
     */
    private void spamImage(String pid) {
        // 举报
        Map<String, String> params = new HashMap<String, String>();
        params.put("imageid", pid);
        MyRequest<BaseResp> req = new MyRequest<>(Request.Method.POST, BaseResp.class, Constant.spamImage,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp baseResp) {
                        Print.i(baseResp.toString());
                        APP.showTip(mContext, "您的举报我们已经收到，我们将对举报内容进行核实");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
            }
        }, params);
        APP.getQueue().add(req);
    }

    /**
     * A successful delete removes the post from the collect, home and upload caches and broadcasts
     * RefreshHomeData. It then closes the screen, which requires mContext to be an Activity.
     */
    private void deleteImage(final MessageBean bean) {
        final String pid = bean.getPid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("imageid", bean.getPid());
        MyRequest<BaseResp> req = new MyRequest<>(Request.Method.POST, BaseResp.class, Constant.deleteImage,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp baseResp) {
                        APP.showTip(mContext, "删除成功");
                        CacheModel.removeCollect(pid);
                        CacheModel.removeHome(pid);
                        CacheModel.removeUpload(pid);
                        Intent i = new Intent();
                        i.setAction("RefreshHomeData");
                        i.putExtra("what", "refreshfromdetail");
                        mContext.sendBroadcast(i);
                        // 移除缓存
                        CacheModel.removeHome(bean.getPid());
                        CacheModel.getHomeData();
                        ((Activity) mContext).finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 0;
                // Errors without a network response count as code 0, a network problem; status 400
                // or higher clears the login instead.
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                if (code >= 400) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                } else {
                    APP.showTip(mContext, "请检查网络");
                }
                error.printStackTrace();
            }
        }, params);
        APP.getQueue().add(req);
    }

    /**
     * Sets flag and shows the spinner, then sends a favorite or unfavorite GET chosen by the
     * current fav_status. position serves only as the logged value and the delayed message's what;
     * mHandler ignores it.
     */
    public void collectImage(int position, Boolean isShowProgress) {
        Print.i("position:" + position);
        msgBean.setFlag(true);
        collect.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (isShowProgress) {
            // sendMessage延迟1s
            mHandler.sendEmptyMessageDelayed(position, 1000);
        }
        // Cleared before the request is queued, so a delayed message that arrives before any
        // response only clears flag.
        isCollected = false;

        String url;
        MyRequest<CollectResp> req = null;
        if (msgBean.getFav_status() == 0) {
            url = Constant.favorite + "?pid=" + msgBean.getPid();
            req = new MyRequest<>(Request.Method.GET, CollectResp.class, url,
                    new Response.Listener<CollectResp>() {
                        @Override
                        public void onResponse(CollectResp collectResp) {
                            // A non-"success" result is reported as a failed favorite.
                            if ("success".equals(collectResp.getResult())) {
                                isCollected = true;
                                collectState = 1;
                                Print.i(collectResp.toString());
                                msgBean.setFav_status(1);
                                // The count comes from the server's total, not from adding one
                                // locally.
                                msgBean.setFav_count(collectResp.getTotal());
                                if (!msgBean.getFlag()) {
                                    mHandler.sendEmptyMessage(0);
                                }
                                CacheModel.loadCollect(msgBean);
                                // Redraws the list; since flag may still be set, the rebuilt
                                // header keeps the spinner until mHandler runs.
                                notifyDataSetChanged();

                            } else {
                                isCollected = true;
                                collectState = -1;
                                if (!msgBean.getFlag()) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    isCollected = true;
                    collectState = -1;
                    if (!msgBean.getFlag()) {
                        mHandler.sendEmptyMessage(0);
                    }

                    notifyDataSetChanged();

                    int code = 0;
                    if (error.networkResponse != null) {
                        code = error.networkResponse.statusCode;
                    }
                    // A status of 400 or higher leaves collectState at -1 and clears the login;
                    // any other error, including one with no response, ends with collectState 3,
                    // the network tip.
                    if (code >= 400) {
                        APP.showTip(mContext, "身份信息失效，请重新登陆");
                        APP.clearLogin();
                    } else {
                        isCollected = true;
                        collectState = 3;
                        if (!msgBean.getFlag()) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    error.printStackTrace();
                }
            }, null);
        } else {
            url = Constant.unfavorite + "?pid=" + msgBean.getPid();
            req = new MyRequest<>(Request.Method.GET, CollectResp.class, url,
                    new Response.Listener<CollectResp>() {
                        @Override
                        public void onResponse(CollectResp collectResp) {
                            if ("success".equals(collectResp.getResult())) {
                                isCollected = true;
                                collectState = 2;
                                msgBean.setFav_status(0);
                                msgBean.setFav_count(collectResp.getTotal());
                                if (!msgBean.getFlag()) {
                                    mHandler.sendEmptyMessage(0);
                                }
                                // A successful unfavorite drops the post from the collect cache,
                                // mirroring loadCollect on a favorite.
                                CacheModel.removeCollect(msgBean.getPid());
                                notifyDataSetChanged();
                            } else {
                                isCollected = true;
                                collectState = -2;
                                if (!msgBean.getFlag()) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unfavorite errors report -2 for every cause and do not check the status
                    // code.
                    isCollected = true;
                    collectState = -2;
                    if (!msgBean.getFlag()) {
                        mHandler.sendEmptyMessage(0);
                    }
                    error.printStackTrace();
                }
            }, null);
        }
        // The request is queued only after the UI and flags are set, so any callback sees a
        // consistent starting state.
        APP.getQueue().add(req);
    }
}
