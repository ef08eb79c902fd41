/*
 * Binds post items into feed rows of two layouts: type 0 shows the post's images in a horizontal
 * gallery, and type 1 shows them in a fixed-size SlideImage. For each row, convert rebuilds the
 * category labels, the author block, the image area and the action bar, and wires click listeners
 * that capture the bound item. Those listeners lead to the favorite and unfavorite requests, the
 * share dialog, and the more-operations menu, whose choices go through operatePost to edit,
 * delete, report or invite. The adapter-wide state is read on every bind: the load-image flag, the
 * label flag, one divider decoration shared by all galleries, and the edit listener.
 */
package com.lanvivio.yixueyingxiang.app.posts.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ImageBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageBean;
import com.lanvivio.yixueyingxiang.app.bean.QuestionImageBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CollectResp;
import com.lanvivio.yixueyingxiang.app.common.activity.CategoryPostsActivity2;
import com.lanvivio.yixueyingxiang.app.common.activity.OperateImageActivity2;
import com.lanvivio.yixueyingxiang.app.common.utils.ImageUrl;
import com.lanvivio.yixueyingxiang.app.framework.activity.NormalActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.image.ImageHandleImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.VerticalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.FlowLayout;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SlideImage;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.UserInfoView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.CommonDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.OperateDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.InvitedActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostsRecyclerAdapter extends BaseMultiItemQuickAdapter<MessageBean, BaseViewHolder> {
    public static final int REQUEST_EDIT_POSTS = 17;//编辑帖子的请求code

    /**
     * Set through setPostEditListener and read only by the EDIT branch of operatePost; while it is
     * null, choosing edit does nothing.
     */
    private OnPostEditListener mEditListener;

    /**
     * Read each time an inner gallery cell is bound. When it is false, a cell shows only a bitmap
     * already in the memory cache and starts no load.
     */
    private boolean mIsLoadImage = true;//是否加载图片
    /**
     * Fixed at construction; convert combines it with a non-empty category list to decide whether
     * the label row is visible.
     */
    private boolean mIsShowLabels = true;//是否要展示标签

    /**
     * Created lazily on the first gallery bind and then shared by every gallery row, so its
     * divider size comes from that first bind.
     */
    private VerticalDividerItemDecoration mDecorationPic;

    /**
     * Registers item types 0 and 1 with their layouts; the switch in convert relies on the same
     * two numbers.
     */
    public PostsRecyclerAdapter(List<MessageBean> data) {
        super(data);
        addItemType(0, R.layout.fragment_home_listview_posts_gallery);
        addItemType(1, R.layout.fragment_home_listview_posts_serialize);
    }

    /**
     * Same as the one-argument constructor, but lets a screen hide the label row for every post.
     */
    public PostsRecyclerAdapter(List<MessageBean> data, boolean isShowPostsLabels) {
        this(data);
        mIsShowLabels = isShowPostsLabels;
    }

    public boolean isLoadImage() {
        return mIsLoadImage;
    }

    /**
     * Does not notify the adapter, so rows that are already bound keep their images until they are
     * bound again.
     */
    public void setIsLoadImage(boolean isLoadImage) {
        mIsLoadImage = isLoadImage;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return super.getDefItemViewType(position);
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final MessageBean item) {
        System.out.println("convert" + viewHolder.getLayoutPosition() + "-->" + item.getAuthor());

        //标签
        final List<String> category = item.getCategory();
        boolean hasLabels = !CollectionsUtil.isEmpty(category) && mIsShowLabels;
        // In this adapter library, setGone(id, true) makes the view visible and setGone(id, false)
        // hides it with GONE.
        viewHolder.setGone(R.id.home_post_rel_label, hasLabels);

        if (hasLabels) {
            FlowLayout labelLayout = viewHolder.getView(R.id.home_post_flow_layout);
            // Collapsing the layout and removing its children first keeps a recycled row from
            // carrying over the previous post's labels or expansion; the item's own open state is
            // restored after the labels are added.
            labelLayout.setImMultiLines(false);
            labelLayout.removeAllViews();
            int mHorizontalSpacing = labelLayout.getHorizontalSpacing();
            // Holds the text width of each label plus the layout spacing, without the label
            // padding. For example, labels measuring 60, 80 and 40 px with 10 px spacing give 210.
            int sumWidth = 0;//所有字数总宽度
            //添加标签
            for (final String name : category) {
                TextView labelView = new TextView(mContext);
                labelView.setPadding(18, 5, 18, 5);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelView.setText(name);
                labelView.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                labelView.setBackgroundResource(R.drawable.bg_post_label);
                labelView.setGravity(Gravity.CENTER);
                labelView.setLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                // Tapping a label opens the category post list for that label's name.
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryPostsActivity2.startAction(mContext, name);
                    }
                });

                labelLayout.addView(labelView);

                //计算宽度和
                Rect bounds = new Rect();
                TextPaint paint = labelView.getPaint();
                paint.getTextBounds(name, 0, name.length(), bounds);
                // The bounds come from the label's own paint, so the 12sp text size set above is
                // already applied when the text is measured.
                sumWidth += bounds.width() + mHorizontalSpacing;
            }

            {
                // The expanded or collapsed state is kept on the item so it survives rebinding and
                // scrolling.
                boolean isMultiLines = item.isCategoryIsOpen();
                labelLayout.setImMultiLines(isMultiLines);
                final ImageButton labelMore = viewHolder.getView(R.id.home_post_flow_label_more);
                labelMore.setSelected(isMultiLines);

                int padding = DensityUtil.dp2px(12);
                // The more button is shown only when the labels would not fit on one line. For
                // example, with a screen width of 1080, 12dp = 36 px and sumWidth = 1100, the
                // total 1136 is greater than 1080, so the button is visible.
                viewHolder.setGone(R.id.home_post_flow_label_more, padding + sumWidth > Screen.WIDTH);
                labelMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle runs only when the layout reports that it can expand. The new
                        // state is read back from the layout and stored on the item, so the
                        // button's selected state matches it.
                        if (labelLayout.isCanOpen()) {
                            labelLayout.toggleMultiLines();
                            item.setCategoryIsOpen(labelLayout.isMultiLines());
                            labelMore.setSelected(item.isCategoryIsOpen());
                        }
                    }
                });
            }
        }

        UserInfoView userInfo = viewHolder.getView(R.id.home_post_user_info);

        if (item.getAvatar() != null) {
            userInfo.setAvatar(item.getAvatar().getAvatar_url());
        }

        // The author is marked VIP only when the certification status equals CERT_STATUS_OK.
        userInfo.setVip(item.getCert_status() == Constants.CERT_STATUS_OK);
        userInfo.setName(item.getAuthor());
        userInfo.setFlags(item.getFlags());
        userInfo.setDate(DateTimeUtil.formatIso(item.getCreate_time()));

        // A recycled view still holds the previous post's titles. Titles are then added in the
        // order hospital, department, job title, with a certification fallback last.
        userInfo.clearTitle();

        String hospital = item.getHospital();
        if (!TextUtils.isEmpty(hospital)) {
            userInfo.addTitle(hospital);
        }

        String department = item.getDepartment();
        // Department text is expected as "group name" separated by a space; only the second part
        // is shown. With no space, or an empty second part such as "a ", the whole string is used.
        // A null department adds no title.
        String[] ds = department == null ? new String[0] : department.split(" ");
        if (ds.length >= 2 && !TextUtils.isEmpty(ds[1])) {
            userInfo.addTitle(ds[1]);
        } else if (department != null) {
            userInfo.addTitle(department);
        }

        String jobTitle = item.getJob_title();
        if (!TextUtils.isEmpty(jobTitle)) {
            userInfo.addTitle(jobTitle);
        }

        // The fallback certification text depends only on hospital and job title, not on
        // department. For example, an empty hospital and an empty job title give " ", which trims
        // to empty, so "已认证" or "未认证" is added.
        if (TextUtils.isEmpty((hospital + " " + jobTitle).trim())) {
            userInfo.addTitle(item.getCert_status() == Constants.CERT_STATUS_OK ? "已认证" : "未认证");
        }

        // Tapping the avatar opens the author's personal page, using the author id and name.
        userInfo.setOnClickAvatarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalActivity.startAction(mContext, item.getAuthor_id(), item.getAuthor());
            }
        });

        viewHolder.setText(R.id.home_post_desc, item.getTitle());
        viewHolder.setOnClickListener(R.id.home_post_desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title opens the detail page with the whole item, while the comment button
                // passes the pid, the item and true.
                PostsDetailsActivity.startAction(mContext, item);
            }
        });

        //图片集为空时用单张图片补上
        ArrayList<ImageBean> img_url_set = item.getImg_url_set();
        // Both layouts need at least one entry, so an empty set gets one ImageBean built from the
        // post's main image URL and size.
        if (CollectionsUtil.isEmpty(img_url_set)) {
            img_url_set.add(new ImageBean(item.getImg_url(), item.getImg_width(), item.getImg_height()));
        }

        //图片
        final int type = viewHolder.getItemViewType();
        switch (type) {
            case 0://横向滑动
                RecyclerView gallery = viewHolder.getView(R.id.home_post_gallery);
                // The layout manager and the inner adapter are created again on every bind, so the
                // gallery always shows the current post's images.
                gallery.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                gallery.setAdapter(new CommonAdapter<ImageBean>(R.layout.layout_post_pic_item, img_url_set) {
                    @Override
                    protected void convert(final BaseViewHolder holder, final ImageBean imgBean) {
                        ImageView picImage = holder.getView(R.id.post_pic_image);
                        String formatAvatar = ImageUrl.formatAvatar(imgBean.getUrl());
                        // Both paths use the URL after ImageUrl.formatAvatar, so a cache hit in
                        // the else branch depends on an earlier load of that same formatted URL.
                        if (mIsLoadImage) {
                            ImageLoader.showImage(formatAvatar, picImage);
                        } else {
                            // The key combines the URL with a 100×80 dp target size, so it only
                            // matches a bitmap cached under that size. On a miss, nothing is set
                            // on the view.
                            String key = MemoryCacheUtils.generateKey(formatAvatar, new ImageSize(DensityUtil.dp2px(100), DensityUtil.dp2px(80)));
                            Bitmap load = ImageHandleImageLoader.getInstance().getMemoryCache().get(key);
                            if (load != null) {
                                picImage.setImageBitmap(load);
                            }
                        }

                        //图片浏览
                        picImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets the getUrl_normal values from getImageSet for
                                // the whole post, and it opens at this cell's adapter position.
                                ArrayList<String> imageSet = new ArrayList<>();
                                for (QuestionImageBean questionImageBean : getImageSet(item)) {
                                    imageSet.add(questionImageBean.getUrl_normal());
                                }
                                OperateImageActivity2.startAction(mContext, imageSet, holder.getAdapterPosition(), v);
                            }
                        });
                        // getItemCount here is the inner gallery's count, so the second of three
                        // images reads "2/3". The index is hidden when the post has only one
                        // image.
                        holder.setText(R.id.post_pic_index, holder.getLayoutPosition() + 1 + "/" + getItemCount());
                        holder.setGone(R.id.post_pic_index, getItemCount() > 1);
                    }
                });

                // For example, a Screen.SCALE of 3 gives a 45 px white divider.
                int size = (int) (Screen.SCALE * 15);
                if (mDecorationPic == null) {
                    mDecorationPic = new VerticalDividerItemDecoration.Builder(mContext).size(size).colorResId(R.color.white).build();
                }

                // Removing the decoration before adding it again keeps a recycled gallery from
                // getting the same decoration twice, which would double the spacing.
                gallery.removeItemDecoration(mDecorationPic);
                gallery.addItemDecoration(mDecorationPic);
                break;
            case 1://系列

                SlideImage serialize = viewHolder.getView(R.id.home_post_serialize);

                // The slider keeps the main image's aspect ratio. For example, with a screen width
                // of 1080 and a scale of 3, the width is 990; an 800×600 image then gives a height
                // of 990 × 600 / 800 = 742.5, which is truncated to 742.
                int width = (int) (Screen.WIDTH - Screen.SCALE * 30);
                int height = (int) (1f * width * item.getImg_height() / item.getImg_width());
                ViewGroup.LayoutParams layoutParams = serialize.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;
                serialize.setLayoutParams(layoutParams);

                // The slider shows the raw getUrl values, while a tap opens the viewer with the
                // getUrl_normal values from getImageSet.
                ArrayList<String> imageSet = new ArrayList<>();
                for (int i = 0; i < img_url_set.size(); i++) {
                    imageSet.add(img_url_set.get(i).getUrl());
                }
                serialize.bindData(imageSet);
                serialize.setOnClickListener(new SlideImage.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        ArrayList<String> imageUrl = new ArrayList<>();
                        for (QuestionImageBean questionImageBean : getImageSet(item)) {
                            imageUrl.add(questionImageBean.getUrl_normal());
                        }
                        OperateImageActivity2.startAction(mContext, imageUrl, position, view);
                    }
                });
                break;
        }

        View collect = viewHolder.getView(R.id.operation_post_collect);
        // A fav_status of 1 shows the collect button as selected, and the text shows the favorite
        // count.
        collect.setSelected(item.getFav_status() == 1);
        viewHolder.setText(R.id.operation_post_collect, String.valueOf(item.getFav_count()));
        viewHolder.setText(R.id.operation_post_comment, String.valueOf(item.getComment_count()));
        //收藏
        viewHolder.setOnClickListener(R.id.operation_post_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs only in onLogin, after the login check passes.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        final View v = viewHolder.getView(R.id.operation_post_collect);
                        // Only a status of 0 counts as not favorited and leads to the 1-second
                        // pulse (alpha dips to 0.5, scale to 1.5x) and the favorite request; any
                        // other value sends the unfavorite request.
                        if (item.getFav_status() == 0) {//当前状态未收藏
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 1f),                                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f));
                            animator.setDuration(1000);
                            animator.start();

                            favoritePosts(v, item);
                        } else {
                            unFavoritePosts(v, item);
                        }
                    }
                });
            }
        });

        viewHolder.setOnClickListener(R.id.operation_post_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostsDetailsActivity.startAction(mContext, item.getPid(), item, true);
            }
        });
        viewHolder.setOnClickListener(R.id.operation_post_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShare(item);
            }
        });
        viewHolder.setOnClickListener(R.id.operation_post_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is taken at tap time and later passed to deleteImage for
                // notifyItemRemoved.
                toOperateMore(item, viewHolder.getLayoutPosition());
            }
        });
    }

    /**
     * Sends a GET request with the post's pid. Only a result of "success" updates the item: status
     * becomes 1 and the count becomes the server's total. Any other result leaves everything
     * unchanged and shows no message. notifyDataSetChanged rebinds every row so the new count is
     * shown.
     */
    private void favoritePosts(final View btn, final MessageBean item) {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", item.getPid());

        RequestSender.objectGetRequest(Urls.FAVORITE, params, CollectResp.class, new RequestCallback<CollectResp>() {
            @Override
            public void onSuccess(CollectResp response) {
                if ("success".equals(response.getResult())) {

                    LogUtil.e(response.toString());
                    item.setFav_status(1);
                    item.setFav_count(response.getTotal());
                    btn.setSelected(true);

                    notifyDataSetChanged();
                    ToastUtil.show("收藏成功");
                    MobclickAgent.onEvent(mContext, "favoriteCase");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.show("收藏失败");
            }
        });
    }

    /**
     * Mirrors favoritePosts against the unfavorite URL: on a "success" result, status becomes 0,
     * the count becomes the server's total, and all rows are rebound.
     */
    private void unFavoritePosts(final View btn, final MessageBean item) {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", item.getPid());

        RequestSender.objectGetRequest(Urls.UNFAVORITE, params, CollectResp.class, new RequestCallback<CollectResp>() {
            @Override
            public void onSuccess(CollectResp response) {
                if ("success".equals(response.getResult())) {

                    item.setFav_status(0);
                    item.setFav_count(response.getTotal());
                    btn.setSelected(false);

                    notifyDataSetChanged();

                    ToastUtil.show("取消收藏");
                    MobclickAgent.onEvent(mContext, "unfavoriteCase");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.show("取消失败");
            }
        });
    }

    /**
     * The analytics event is sent before the request, so it is counted even when the report fails.
     * The caller passes the post's pid as the imageid parameter.
     */
    private void spamImage(String id) {
        MobclickAgent.onEvent(mContext, "reportCase");
        Map<String, Object> params = new HashMap<>();
        params.put("imageid", id);
        RequestSender.objectPostRequest(Urls.SPAM_IMAGE, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                if ("success".equals(response.getResult())) {
                    ToastUtil.show("您的举报我们已收到，核实后会处理");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.show("举报失败");
            }
        });
    }

    /**
     * The post's pid is sent as imageid. On a "success" result, the item is marked disabled before
     * it is removed from the data list.
     */
    private void deleteImage(final MessageBean item, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("imageid", item.getPid());
        RequestSender.objectPostRequest(Urls.DELETE_IMAGE, params, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                if ("success".equals(response.getResult())) {
                    item.setEnabled(0);
                    // The item leaves the data list with its row. The position was captured when
                    // the dialog opened, so it can be stale if the list changed meanwhile.
                    mData.remove(item);
                    notifyItemRemoved(position);

                    ToastUtil.show("删除成功");
                    MobclickAgent.onEvent(mContext, "deleteCase");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.show("删除失败");
            }
        });
    }

    /**
     * The owner gets EDIT only for display type 0, and gets DELETE for any type; every user gets
     * SPAM. For example, the owner of a display-type-1 post gets DELETE and SPAM.
     */
    private void toOperateMore(final MessageBean item, final int position) {
        OperateDialog operateDialog = new OperateDialog(mContext);
        Boolean isOwner = LoginUserProvider.isAuthor(item.getAuthor_id());
        if (isOwner) {
            if (item.getDisplay_type() == 0) {
                operateDialog.addItem(OperateDialog.Operate.EDIT);
            }
            operateDialog.addItem(OperateDialog.Operate.DELETE);
        }

        operateDialog.addItem(OperateDialog.Operate.SPAM);
        operateDialog.setListener(new OperateDialog.ClicksListener() {
            @Override
            public void onItemClick(OperateDialog.Operate operate) {
                operatePost(operate, item, position);
            }
        });
    }

    /**
     * Sends each operation chosen in the menu to its action; the position is used only by DELETE.
     */
    private void operatePost(OperateDialog.Operate v, final MessageBean item, final int position) {
        switch (v) {
            case INVITE://邀请
                // Inviting requires login; the invite page receives only the pid.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        InvitedActivity.startAction(mContext, item.getPid());
                    }
                });
                break;
            case EDIT://编辑
                if (mEditListener != null) {
                    mEditListener.onEditClick(item.getPid());
                }
                break;
            case DELETE://删除
                // The delete request is sent only from the dialog's confirm button, so closing the
                // dialog deletes nothing.
                new CommonDialog(mContext).buildMessageDialog().setTitle("提示").setMessage("是否删除该内容").setConfirmBtnOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImage(item, position);
                    }
                });
                break;
            case SPAM://举报
                spamImage(item.getPid());
                break;
        }
    }

    /**
     * Sharing requires login. The default share content is built from the post's author, title and
     * small image, plus a link made from Urls.SHARE and the pid.
     */
    private void toShare(MessageBean post) {
        LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
            @Override
            public void onLogin() {
                MobclickAgent.onEvent(mContext, "shareCase");
                String pid = post.getPid();
                ShareMessage message = new ShareMessage();

                ShareBean defaults = new ShareBean();
                // For example, a pid of "42" gives Urls.SHARE + "?pid=42"; the same link is used
                // in the text and as the URL.
                String link = Urls.SHARE + "?pid=" + post.getPid();

                defaults.title = "标题:医学影像App - 讨论";
                defaults.text = "我分享了 " + post.getAuthor() + " 在《医学影像》上的一张图片,描述：" + post.getTitle() + ",链接: " + link;
                defaults.image = post.getImg_small_url();
                defaults.url = link;

                message.setDefaults(defaults);
                new ShareDialog(mContext, ShareDialog.ShareType.POSTS, "pid", pid)
                        .setShareMsg(message)
                        .setListener(new ShareDialog.CallBack() {
                            @Override
                            public void showMsg(String operateType, String msg) {
                                // Messages from the share dialog appear as a snackbar only when
                                // the context is a NormalActivity; otherwise they are not shown.
                                if (mContext instanceof NormalActivity) {
                                    ((NormalActivity) mContext).showSnackBar(msg);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Builds the viewer's image list. For a non-empty set, each URL gets "-index" appended unless
     * it is empty or already ends in "-index" or "-avatar", and the unchanged URL is also passed.
     * For example, "a.jpg" becomes "a.jpg-index", while "b-avatar" stays the same. For an empty
     * set, one entry is built from the main image; its last argument has every "-index" removed,
     * so "p.jpg-index" gives "p.jpg".
     */
    private ArrayList<QuestionImageBean> getImageSet(MessageBean post) {
        ArrayList<QuestionImageBean> urlSet = new ArrayList<>();

        ArrayList<ImageBean> imgSet = post.getImg_url_set();
        if (!CollectionsUtil.isEmpty(imgSet)) {
            for (ImageBean bean : imgSet) {
                String url = bean.getUrl();
                if (!TextUtils.isEmpty(url) && !url.endsWith("-index") && !url.endsWith("-avatar")) {
                    url = url + "-index";
                }
                urlSet.add(new QuestionImageBean(bean.getWidth(), bean.getHeight(), url, bean.getUrl()));
            }
        } else {
            String url = post.getImg_url();
            if (!TextUtils.isEmpty(url) && url.endsWith("-index")) {
                url = url.replace("-index", "");
            }
            urlSet.add(new QuestionImageBean(post.getImg_width(), post.getImg_height(), post.getImg_url(), url));
        }
        return urlSet;
    }


    /**
     * Implemented by the host screen to handle edit choices; it receives the post's pid.
     */
    public interface OnPostEditListener {
        void onEditClick(String pid);
    }

    /**
     * Replaces any earlier listener; passing null turns edit clicks off.
     */
    public void setPostEditListener(OnPostEditListener listener) {
        mEditListener = listener;
    }
}
