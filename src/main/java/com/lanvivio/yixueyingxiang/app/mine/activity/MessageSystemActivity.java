/*
 * Shows a paged list of system notices, and tapping a notice that carries a URL opens it in the
 * in-app browser. The first page is fetched once the views are ready and again on each
 * pull-to-refresh, and it replaces the list contents. Further pages are appended when the list
 * asks for more, following the "next" URL the server returned. mMsgSystemList is shared between
 * the adapter and the request callbacks, so each change to it is followed by notifyDataSetChanged.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SystemNoticeBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:系统消息
 */

public class MessageSystemActivity extends CommonActivity {

    private RefreshListView mMsgSystemLv;
    private SwipeRefreshLayout mMsgSystemRefresh;
    private CommonAdapter mMsgSystemAdapter;
    /**
     * The adapter is built on this same list instance, so the callbacks change it in place rather
     * than assigning a new list.
     */
    private List<SystemNoticeBean> mMsgSystemList = new ArrayList<>();
    /**
     * Holds the URL of the following page from the last successful response, or null or empty when
     * there are no more pages.
     */
    private String mNextPageUrl;
    private TextView mSelectedTextView;

    /**
     * Starts this screen from any context; it takes no extras.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, MessageSystemActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);

        setTitle("系统消息");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_comment;
    }

    /**
     * Sets up the refresh layout and the adapter here because dealLogicAfterInitViews sends the
     * first request, and its callbacks use both.
     */
    @Override
    public void initBodyViews(View rootView) {
        mMsgSystemLv = getView(R.id.comment_lv);
        mMsgSystemRefresh = getView(R.id.comment_refresh);
        initSwipeLayout(mMsgSystemRefresh);

        setAdapter();

    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();

        // The loading view shown here is removed by dismissBodyOverlay in the first-page request's
        // onFinish.
        showLoadingView();
        initMsgComment();
    }

    /**
     * 初始化Adapter
     */
    private void setAdapter() {
        // Each row shows a notice's title, its formatted creation time and its content.
        mMsgSystemAdapter = new CommonAdapter<SystemNoticeBean>(
                mContext, mMsgSystemList, R.layout.listview_message_system_item) {
            @Override
            public void convert(ViewHolder helper, SystemNoticeBean item) {

                TextView tvMsgTitle = helper.getView(R.id.msg_title);

                //让TextView获得焦点才会自动滚动
                tvMsgTitle.requestFocus();
                tvMsgTitle.setSelected(true);

                helper.setText(R.id.msg_title, item.getTitle());
                helper.setText(R.id.msg_time, DateTimeUtil.formatIso(item.getCreate_time()));
                helper.setText(R.id.msg_content, item.getContent());


            }
        };
        mMsgSystemLv.setAdapter(mMsgSystemAdapter);
    }


    private void initSwipeLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        // A pull-to-refresh runs the same first-page request, so it also resets mNextPageUrl and
        // replaces the whole list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initMsgComment();
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {

    }

    @Override
    protected void setListeners() {
        // Called when the list asks for the next page; loadMoreMsgComment decides from
        // mNextPageUrl whether a request is made.
        mMsgSystemLv.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                loadMoreMsgComment();

            }
        });

        mMsgSystemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is used directly as an index into mMsgSystemList, which
                // assumes list rows and data items line up one to one.
                String url = mMsgSystemList.get(position).getUrl();
                String title = mMsgSystemList.get(position).getTitle();

                if (!TextUtils.isEmpty(url)) {

                    // The stored URL is passed through RestUrlBuilder.formatUrl before it is
                    // opened; notices with a null or empty URL do nothing on click.
                    url = RestUrlBuilder.formatUrl(url);

                    BrowserActivity.startAction(mContext, url, title);

                }

            }
        });
    }

    /**
     * 获取系统消息通知
     */
    private void initMsgComment() {
        // An anonymous TypeToken subclass keeps the generic type RestListBean<SystemNoticeBean> so
        // the response can be parsed into that exact type.
        Type type = new TypeToken<RestListBean<SystemNoticeBean>>() {
        }.getType();

        objectGetRequest(Urls.SYSTEM_NOTICES, type, new RequestCallback<RestListBean<SystemNoticeBean>>() {
                    @Override
                    public void onSuccess(RestListBean<SystemNoticeBean> entity) {
                        // The next-page URL is stored before the list changes, so a later
                        // load-more follows the page this response points to.
                        setNextPageUrl(entity.getNext());
                        // The white empty background is set first and is replaced below only when
                        // the first page has no items.
                        BackgroundUtil.showWhiteEmptyBackground(mMsgSystemLv);


                        List<SystemNoticeBean> data = entity.getResults();
                        // Refresh replaces the list with the first page; an empty first page
                        // empties it and swaps the background.
                        mMsgSystemList.clear();
                        if (!CollectionsUtil.isEmpty(data)) {
                            mMsgSystemList.addAll(data);

                            mMsgSystemAdapter.notifyDataSetChanged();
                            mMsgSystemLv.setHasMore(true);

                        } else {
                            mMsgSystemAdapter.notifyDataSetChanged();
                            BackgroundUtil.showSystemNoticeEmptyBackground(mMsgSystemLv);
                            mMsgSystemLv.setHasMore(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure leaves any list already shown in place; the network-error
                        // background appears only when there is nothing to show.
                        if (CollectionsUtil.isEmpty(mMsgSystemList)) {
                            BackgroundUtil.showNetworkErrorBackground(mMsgSystemLv);
                        }
                        showSnackBar("获取数据失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Stops the pull-to-refresh spinner and removes the initial loading
                        // overlay.
                        mMsgSystemRefresh.setRefreshing(false);
                        dismissBodyOverlay();

                    }
                }
        );
    }

    private void loadMoreMsgComment() {
        // With no next URL there is nothing to fetch, so the list is told there are no more pages
        // and no request is sent.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            mMsgSystemLv.setHasMore(false);
            return;
        }

        // The formatted URL is stored back, so a retry after a failure reuses it.
        mNextPageUrl = RestUrlBuilder.formatUrl(mNextPageUrl);

        Type type = new TypeToken<RestListBean<SystemNoticeBean>>() {
        }.getType();
        objectGetRequest(mNextPageUrl, type, new RequestCallback<RestListBean<SystemNoticeBean>>() {

            @Override
            public void onSuccess(RestListBean<SystemNoticeBean> entity) {

                setNextPageUrl(entity.getNext());

                List<SystemNoticeBean> data = entity.getResults();
                if (!CollectionsUtil.isEmpty(data)) {
                    // Results are appended after the items already shown; the list is not cleared
                    // here.
                    mMsgSystemList.addAll(data);

                    mMsgSystemAdapter.notifyDataSetChanged();
                    mMsgSystemLv.setHasMore(true);
                } else {
                    mMsgSystemLv.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                // mNextPageUrl is left as it was, so the next load-more asks for the same page
                // again.
                mMsgSystemLv.setLoadingFailure();
            }

            @Override
            public void onFinish() {
                mMsgSystemLv.setLoadingComplete();
            }
        });
    }

    /**
     * Records the next page and sets the list's has-more flag from it: a null or empty value turns
     * it off, and any other value turns it on.
     */
    private void setNextPageUrl(String nextPageUrl) {
        this.mNextPageUrl = nextPageUrl;
        if (TextUtils.isEmpty(nextPageUrl)) {
            mMsgSystemLv.setHasMore(false);
        } else {
            mMsgSystemLv.setHasMore(true);
        }
    }
}
