/*
 * Shows a pull-to-refresh, paged list of challenges, with an optional horizontal strip of topic
 * challenges above it and a two-menu spinner for sort order and category. The first time the
 * fragment becomes visible, each pull-to-refresh and each popup dismissal call fetchChallenge,
 * which rebuilds both lists from offset 0. loadChallenge appends further pages at the current list
 * size. Both requests take their query from the spinner labels through getParams. They are tagged
 * with mCurrentCategory so that replies for an earlier category are dropped. Event-bus messages
 * update participation, share counts or reload after login in place.
 */
package com.lanvivio.yixueyingxiang.app.challenge.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ChallengeBean;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.response.CategoryResp;
import com.lanvivio.yixueyingxiang.app.bean.response.ChallengeListResp;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCollectResp;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeReviewActivity;
import com.lanvivio.yixueyingxiang.app.challenge.adapter.ChallengeRecyclerAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.decoration.VerticalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerPopupWindow;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.SpinnerView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.VpSwipeRefreshLayout;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareChallengeDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChallengeFragment2 extends CommonFragment{

    /**
     * Adapter for the topic strip; stays null until a response first contains topic challenges, so
     * callers check it before notifying.
     */
    private CommonAdapter<ChallengeBean> mTopicAdapter;
    private SpinnerView mSpinnerView;
    private AppBarLayout mAppBarLayout;
    private SpinnerPopupWindow mSpinnerPopup;
    private RecyclerView mRecyclerTopic;
    private RecyclerView mRecyclerChallenge;
    private List<ChallengeBean> mTopicList = new ArrayList<>();
    /**
     * Category labels for the right popup menu; after a successful menu fetch the first entry is
     * the prepended catch-all label.
     */
    private ArrayList<String> filterList = new ArrayList<>();
    private VpSwipeRefreshLayout mRefreshLayout;
    private CommonAdapter<ChallengeBean> mChallengeAdapter;
    private List<ChallengeBean> mChallengeList = new ArrayList<>();
    private LinearLayout mLinTopic;
    /**
     * Category the latest request was tagged with; set only in getParams, and compared against
     * each response's tag to discard stale replies.
     */
    private String mCurrentCategory="";

    /**
     * Pending popup side: 0 none, 1 sort menu, 2 category menu; it is held until the app bar
     * finishes collapsing, then reset to 0.
     */
    private int clickStatus=0;

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onMsgReceived(MessageEvent event) {
        // For challenge events the message is unboxed to an int id. Both lists are scanned without
        // breaking, so every row with that id in either list is updated and redrawn.
        if (event!=null&&event.getType()== MessageEvent.Type.CHALLENGE){
            int id = (int) event.getMsg();
            LogUtil.e(getFlag()+" onMsgReceived"+id);
            for (int i = 0; i < mTopicList.size(); i++) {
                ChallengeBean challengeBean = mTopicList.get(i);
                if (challengeBean.getId() == id) {
                    if (event.getAction()== MessageEvent.Action.PARTICIPATED) {
                        challengeBean.setHas_participated(true);
                        mTopicAdapter.notifyItemChanged(i);
                    }
                    if (event.getAction()== MessageEvent.Action.SHARE) {
                        challengeBean.setShare_count(challengeBean.getShare_count() + 1);
                        mTopicAdapter.notifyItemChanged(i);
                    }
                }
            }
            for (int i = 0; i < mChallengeList.size(); i++) {
                ChallengeBean challengeBean = mChallengeList.get(i);
                if (challengeBean.getId() == id) {
                    if (event.getAction()== MessageEvent.Action.PARTICIPATED) {
                        challengeBean.setHas_participated(true);
                        mChallengeAdapter.notifyItemChanged(i);
                    }
                    if (event.getAction()== MessageEvent.Action.SHARE) {
                        challengeBean.setShare_count(challengeBean.getShare_count() + 1);
                        mChallengeAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        // The null check skips login events that arrive before initChallenge has created the
        // adapter, since fetchChallenge's callbacks use it.
        if (event!=null&&event.getType()== MessageEvent.Type.LOGIN&&mChallengeAdapter!=null){
            fetchChallenge();
        }
        return true;
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    public void initContentViews(View root) {
        MobclickAgent.onEvent(mActivity,"imageChallenge");

        mRefreshLayout = getView(R.id.fragment_challenge_refresh);
        mLinTopic = getView(R.id.fragment_challenge_lin_topic);
        // Height 0 hides the topic strip until fetchChallenge finds topic challenges and switches
        // it to WRAP_CONTENT.
        mLinTopic.getLayoutParams().height = 0;

        mAppBarLayout = getView(R.id.fragment_challenge_appbar);
        mSpinnerView = getView(R.id.fragment_challenge_spinner);
        mRecyclerChallenge = (RecyclerView) getView(R.id.fragment_challenge_challenge);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);

        initSpinner();
        initChallenge();
    }

    @Override
    protected void dealLogicOnFirstVisibleToUser() {
        super.dealLogicOnFirstVisibleToUser();
        // Both lists and the category menu load on first visibility rather than in
        // initContentViews.
        fetchChallenge();
        fetchFilterList();
    }

    @Override
    protected void setListeners() {
        // A refresh reloads from offset 0 and also refreshes the category labels for the popup.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchChallenge();
                fetchFilterList();
            }
        });
        // Relies on initChallenge having already created mChallengeAdapter; otherwise these calls
        // would throw a NullPointerException.
        mChallengeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the next page starting at the number of rows already held.
                loadChallenge();
            }
        },mRecyclerChallenge);

        mChallengeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startAction(mChallengeList.get(position));
            }
        });

    }

    /**
     * Challenges the user has already joined open the review screen, others open the detail
     * screen, both by id.
     */
    private void startAction(ChallengeBean item) {
        if(item.isHas_participated()) {
            ChallengeReviewActivity.startAction(mActivity,item.getId());
        }
        else{
            ChallengeDetailActivity.startAction(mActivity,item.getId());
        }
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_challenge2;
    }

    /**
     * Called lazily from fetchChallenge the first time topics arrive, so the strip's RecyclerView
     * and adapter are built only once (guarded by mRecyclerTopic being null).
     */
    private void initTopic() {
        mRecyclerTopic = (RecyclerView) getView(R.id.fragment_challenge_topic);
        mRecyclerTopic.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // Spacing between topic cards scales with the screen: 20 units times Screen.SCALE, e.g. 40
        // px at a scale of 2.
        mRecyclerTopic.addItemDecoration(new VerticalDividerItemDecoration.Builder(mActivity)
                .size((int) (20 * Screen.SCALE))
                .colorResId(R.color.white)
                .build());

        mTopicAdapter = new CommonAdapter<ChallengeBean>(R.layout.layout_challenge_topic_item,mTopicList) {
            @Override
            protected void convert(final BaseViewHolder helper, final ChallengeBean item) {

                helper.setText(R.id.video_topic_desc,item.getTitle());

                helper.getView(R.id.video_topic_status).setSelected(item.isHas_participated());
                helper.setText(R.id.video_topic_read_count,String.valueOf(item.getNum_participants()));
                helper.getView(R.id.video_topic_collect).setSelected(item.isFavorited());
                helper.setText(R.id.video_topic_collect,String.valueOf(item.getFav_count()));
                helper.setText(R.id.video_topic_shara,String.valueOf(item.getShare_count()));
                helper.setText(R.id.video_topic_date,DateTimeUtil.formatJson(item.getCreate_time()));

                ImageView video_topic_image = helper.getView(R.id.video_topic_image);
                if (TextUtils.isEmpty(item.getImage_url())){
                    video_topic_image.setImageResource(R.mipmap.test_video_detail_background);
                }else {
                    ImageLoader.showImage(item.getImage_url(),video_topic_image);
                }
                helper.setOnClickListener(R.id.video_topic_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Favoriting and sharing both run only after the login check calls back,
                        // so a logged-out tap leads to login first.
                        LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // The tapped view is passed on so collectChallenge can animate it
                                // and write the new count and selected state into it directly.
                                collectChallenge(item,v);
                            }
                        });

                    }
                });
                helper.setOnClickListener(R.id.video_topic_shara, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                shareChallenge(item);
                            }
                        });
                    }
                });
            }
        };
        mRecyclerTopic.setAdapter(mTopicAdapter);

        mTopicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                startAction(mTopicList.get(position));
            }
        });
    }

    private void initChallenge() {
        mRecyclerChallenge.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerChallenge.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.body_divider)
                .size((int) (1 * Screen.SCALE))
                .build());
        ((SimpleItemAnimator)mRecyclerChallenge.getItemAnimator()).setSupportsChangeAnimations(false);

        mChallengeAdapter = new ChallengeRecyclerAdapter(mChallengeList);

        mRecyclerChallenge.setAdapter(mChallengeAdapter);
    }

    /**
     * A tap on either menu does not open the popup directly. It collapses the app bar and records
     * which side was tapped, and the offset listener opens the popup once the bar is fully
     * collapsed.
     */
    private void initSpinner() {
        mSpinnerView.setMenuLeft("综合排序");
        mSpinnerView.setMenuRight("按科室浏览");

        mSpinnerView.setListener(new SpinnerView.OnClickListener() {
            @Override
            public void onClickLeft() {
                mAppBarLayout.setExpanded(false);
                clickStatus=1;
            }

            @Override
            public void onClickRight() {
                mAppBarLayout.setExpanded(false);
                clickStatus=2;
            }

            @Override
            public void onClickAgain() {
                // A second tap on the active menu closes the popup, which through its dismiss
                // listener also triggers a reload.
                if(mSpinnerPopup!=null) {
                    mSpinnerPopup.dismiss();
                }
            }
        });

        //垂直偏移量  // 0 最大值
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (fully expanded) down to minus the total scroll
                // range, so the sum is 0 only when fully collapsed, e.g. range 300 and offset
                // -300.
                boolean b = verticalOffset + appBarLayout.getTotalScrollRange() == 0;
                if(b&&clickStatus!=0) {
                    showPopupWindow();
                    if(clickStatus==1){
                        mSpinnerPopup.showLeft();
                    }
                    if(clickStatus==2){
                        mSpinnerPopup.showRight();
                    }
                    // Resetting here makes each menu tap open the popup only once, not on every
                    // later offset change while collapsed.
                    clickStatus=0;
                }
                // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0),
                // so pulling down while it is partly collapsed scrolls instead of refreshing.
                mRefreshLayout.setEnabled(verticalOffset<0?false:true);
            }
        });
    }

    private void initPopupWindow() {
        mSpinnerPopup = new SpinnerPopupWindow(mActivity);
        final ArrayList<String> timeList = new ArrayList<>();
        timeList.add("最近更新");
        timeList.add("怀旧经典");
        timeList.add("热门程度");
        mSpinnerPopup.setLeftData(timeList);
        // The right menu starts with whatever category labels have been fetched so far;
        // fetchFilterList updates it later if the popup already exists.
        mSpinnerPopup.setRightData(filterList);
        // The popup starts from the spinner's current labels, and they are copied back on dismiss,
        // so the two stay in step.
        mSpinnerPopup.setMenuLeft(mSpinnerView.getMenuLeft());
        mSpinnerPopup.setMenuRight(mSpinnerView.getMenuRight());
        mSpinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 弹窗消失时状态恢复
                mSpinnerView.setCurrentClick(0);
                mSpinnerView.setMenuLeft(mSpinnerPopup.getMenuLeft());
                mSpinnerView.setMenuRight(mSpinnerPopup.getMenuRight());
                // Every dismissal reloads from offset 0, even when the selection did not change;
                // getParams reads the labels copied back just above.
                fetchChallenge();
            }
        });
    }

    /**
     * Builds the popup on first use, then anchors it below the topic strip container.
     */
    private void showPopupWindow() {
        if(mSpinnerPopup==null){
            initPopupWindow();
        }
        mSpinnerPopup.showAsDropDown(mLinTopic);
    }

    private void collectChallenge(final ChallengeBean item, final View mCollectView) {
        String url = Urls.CHALLENGE + "/" + item.getId() + "/favorites";
        // The current favorite state picks the verb: DELETE to remove an existing favorite, PUT to
        // add one.
        final RequestMethod requestMethod = item.isFavorited() ? RequestMethod.DELETE : RequestMethod.PUT;

        // Only adding a favorite animates the button: alpha dips to 0.5 and scale grows to 1.5,
        // both returning to 1 over 1000 ms.
        if (!item.isFavorited()){
            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 1.0f);
            PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 1.0f,1.5f, 1.0f);
            PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.0f);

            ObjectAnimator.ofPropertyValuesHolder(mCollectView, holder1, holder2, holder3).setDuration(1000).start();
        }


        RequestModel requestModel = new RequestModel(url, requestMethod, VideoCollectResp.class, new RequestCallback<VideoCollectResp>() {
            @Override
            public void onSuccess(VideoCollectResp resp) {
                // The new state comes from which verb was sent, and the count is taken from the
                // server response rather than adjusted locally.
                item.setFavorited(requestMethod == RequestMethod.PUT);
                item.setFav_count(resp.getCount());
                mCollectView.setSelected(item.isFavorited());
                ((TextView)mCollectView).setText(String.valueOf(item.getFav_count()));
                ToastUtil.show(item.isFavorited() ? "收藏成功" : "取消收藏");
            }

            @Override
            public void onFailure(String msg) {
                // The item is unchanged on failure, so a favorited item means removal failed and
                // an unfavorited one means adding failed.
                ToastUtil.show(item.isFavorited() ? "取消收藏失败" : "收藏失败");
            }
        });
        RequestSender.sendRequest(requestModel);
    }



    private void fetchFilterList(){
        // getParams is called here only for its query map; as a side effect it may also update
        // mCurrentCategory.
        objectGetRequest(Urls.CHALLENGE_MENU, getParams(0), CategoryResp.class, new RequestCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp resp) {
                ArrayList<String> categories = resp.getCategories();
                // An empty or missing category list keeps the previous labels. Otherwise the
                // catch-all entry is inserted at index 0 before the labels replace filterList.
                if (!CollectionsUtil.isEmpty(categories)) {
                    filterList.clear();
                    categories.add(0, "全部");
                    filterList.addAll(categories);
                    if (mSpinnerPopup != null) {
                        mSpinnerPopup.setRightData(categories);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void fetchChallenge(){
        // Arguments are evaluated left to right, so getParams(0) may set mCurrentCategory before
        // setTag reads it; the request therefore carries the category it actually asked for.
        objectGetRequest(Urls.CHALLENGE_LIST, getParams(0), ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {

            @Override
            public void onSuccess(ChallengeListResp resp) {
                // A reply whose tag differs from the current category belongs to an earlier
                // selection and is ignored.
                if(!mCurrentCategory.equals(getTag())){
                    return;
                }
                List<ChallengeBean> data = resp.getData();
                // The previous rows are always cleared, so an empty page shows an empty list. The
                // adapter is then notified, so the change is redrawn.
                mChallengeList.clear();
                if (!CollectionsUtil.isEmpty(data)) {
                    mChallengeList.addAll(data);
                    // Clearing the background removes any empty or network-error image set by an
                    // earlier response.
                    mRecyclerChallenge.setBackgroundResource(0);
                }
                mChallengeAdapter.notifyDataSetChanged();
                // Ends the load-more state in case a page load was in progress when this reload
                // replaced the list.
                mChallengeAdapter.loadMoreComplete();

                List<ChallengeBean> topic_challenges = resp.getTopic_challenges();
                boolean hasTopic = !CollectionsUtil.isEmpty(topic_challenges);
                mTopicList.clear();
                // The topic strip is shown only when topics are present; otherwise it is collapsed
                // to height 0 while its adapter, if created, is still notified of the cleared
                // list.
                if (hasTopic){
                    if (mRecyclerTopic==null)
                        initTopic();
                    mTopicList.addAll(topic_challenges);
                    mLinTopic.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }else{
                    mLinTopic.getLayoutParams().height = 0;
                }
                if (mTopicAdapter!=null)
                    mTopicAdapter.notifyDataSetChanged();

                // The empty image appears only when both the topics and the main list are empty.
                if (CollectionsUtil.isEmpty(topic_challenges)&&CollectionsUtil.isEmpty(data)){
                    BackgroundUtil.showEmptyBackground(mRecyclerChallenge);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Existing rows stay visible on failure; the network-error background is shown
                // only when there is nothing to display.
                if(CollectionsUtil.isEmpty(mChallengeList)) {
                    BackgroundUtil.showNetworkErrorBackground(mRecyclerChallenge);
                }
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the overlay and the refresh spinner are always
                // cleared.
                dismissBodyOverlay();
                mRefreshLayout.setRefreshing(false);
            }
        }.setTag(mCurrentCategory));
    }

    private void loadChallenge() {
        // The offset equals the rows already loaded, e.g. 20 rows gives offset "20", so the server
        // returns the next page.
        objectGetRequest(Urls.CHALLENGE_LIST, getParams(mChallengeList.size()), ChallengeListResp.class, new RequestCallback<ChallengeListResp>() {

            @Override
            public void onSuccess(ChallengeListResp resp) {
                if(!mCurrentCategory.equals(getTag())){
                    return;
                }
                List<ChallengeBean> data = resp.getData();
                // An empty page signals the end of the list, and the adapter stops offering
                // load-more.
                if (!CollectionsUtil.isEmpty(data)) {
                    mChallengeList.addAll(data);
                    mChallengeAdapter.notifyDataSetChanged();
                    mChallengeAdapter.loadMoreComplete();
                } else {
                    mChallengeAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(String msg) {
                mChallengeAdapter.loadMoreFail();
            }
        }.setTag(mCurrentCategory));

    }

    /**
     * Maps the sort label to order_by: most-recent gives 1, popularity gives 2, and any other
     * label leaves 0. order_by is sent only when the label is not the default, so the default
     * sends none while the classic option sends 0.
     */
    private Map<String, Object> getParams(int offset){
        int order_by=0;
        Map<String, Object> params = new HashMap<>();
        String menuLeft = mSpinnerView.getMenuLeft();
        if(!menuLeft.equals("怀旧经典")) {
            if (menuLeft.equals("最近更新")) {
                order_by = 1;
            } else if (menuLeft.equals("热门程度")) {
                order_by = 2;
            }
        }
        if (!"综合排序".equals(menuLeft))
            params.put("order_by",order_by);
        // offset is sent as a string, while order_by is sent as an int.
        params.put("offset",String.valueOf(offset));
        String menuRight = mSpinnerView.getMenuRight();
        // Any category label other than empty or the default prompt, including the prepended
        // catch-all, is sent as tag and becomes the current category.
        if (!TextUtils.isEmpty(menuRight)&&!"按科室浏览".equals(menuRight)) {
            params.put("tag",menuRight);
            mCurrentCategory=menuRight;
        }

        return params;
    }

    /**
     * Builds a challenge share dialog from the item's id, title and cover image; status messages
     * from the dialog are shown in a snack bar.
     */
    private void shareChallenge(ChallengeBean item) {
        String id = String.valueOf(item.getId());
        String title = item.getTitle();
        String cover_img = item.getImage_url();

        ShareChallengeDialog shareDialog = new ShareChallengeDialog(mActivity, ShareDialog.ShareType.CHALLENGE, "imagechallenge_id", id);
        shareDialog.setShareMsg(title, cover_img, id)
                .setListener(new ShareDialog.CallBack() {
                    @Override
                    public void showMsg(String tag, String msg) {
                        showSnackBar(msg);
                    }
                })
                .show();
    }


}
