/*
 * Shows the videos related to one post in a pull-to-refresh list and opens the one the user taps.
 * The post id arrives in the "posts_id" extra, which startAction sets and dealLogicBeforeInitViews
 * reads before the views exist, so every request path built later includes it. fetchVideo loads
 * the first page on start and on each pull, replacing the contents of mVideoList. loadVideo
 * appends further pages when the adapter asks for more, using the current list size as the offset.
 * The adapter is built around that same list instance, so both requests change it in place and
 * then notify the adapter.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.VideoDetailActivity;
import com.lanvivio.yixueyingxiang.app.video.adapter.VideoRecyclerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
* 说明： 帖子相关视频
*/

public class PostVideoActivity extends CommonActivity{
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private String mPid;
    /**
     * Backing list owned by this activity and shared by reference with the adapter. It is cleared
     * and refilled rather than reassigned, because a new list object would not be seen by the
     * adapter.
     */
    private List<VideoBean> mVideoList = new ArrayList<>();
    private CommonAdapter mAdapter;

    /**
     * Launches the screen for the given post id. A null pid would end up as the text "null" inside
     * the request paths.
     */
    public static void startAction(Context context, String pid){
        Intent intent = new Intent(context, PostVideoActivity.class);
        intent.putExtra("posts_id", pid);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mPid = getIntent().getStringExtra("posts_id");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_recycler;
    }

    @Override
    public void initBodyViews(View parentView) {
        mRefreshLayout = (SwipeRefreshLayout) getView(R.id.recycler_refresh);
        mRecyclerView = (RecyclerView) getView(R.id.recycler);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.body_divider).build());
        // The adapter wraps mVideoList itself, which is why later updates change that list and
        // then call notifyDataSetChanged.
        mAdapter = new VideoRecyclerAdapter(mVideoList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row each time the screen comes back to the foreground. The null check
        // guards against an adapter that has not been created.
        if (mAdapter!=null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListeners() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVideo();
            }
        });

        // The listener is bound to mRecyclerView so the adapter can call loadVideo when the user
        // scrolls near the end of the list.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideo();
            }
        },mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mVideoList directly, since the adapter shows exactly that list.
                // Videos flagged for an iframe player open as a web page at ROOT + "/video/" + id,
                // so id 42 gives ROOT/video/42. All other videos open in the native detail screen.
                final VideoBean video = mVideoList.get(position);
                if(video.isIframe_player()){
                    BrowserActivity.startAction(mContext, Urls.ROOT+"/video/"+video.getId());
                }else{
                    VideoDetailActivity.startAction(mContext,video);
                }
            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    /**
     * 获取文章视频信息
     */
    public void fetchVideo(){
        Type listType = new TypeToken<RestListBean<VideoBean>>(){}.getType();
        // Requests the first page with no offset. A non-empty result replaces the list and marks
        // load-more complete. An empty result leaves the current items in place. In both cases the
        // adapter is redrawn and the body overlay dismissed, and onFinish stops the refresh
        // spinner.
        objectGetRequest(Urls.POST+"/"+mPid+"/related-videos", listType,
                new RequestCallback<RestListBean<VideoBean>>(){
                    @Override
                    public void onSuccess(RestListBean<VideoBean> videos) {
                        ArrayList<VideoBean> videoList = videos.getData();
                        if (!CollectionsUtil.isEmpty(videoList)){
                            mVideoList.clear();
                            mVideoList.addAll(videoList);
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                        dismissBodyOverlay();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        showSnackBar("获取数据失败");
                    }

                    @Override
                    public void onFinish() {
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadVideo(){
        Type listType = new TypeToken<RestListBean<VideoBean>>(){}.getType();
        // The offset is the number of items already held, so with 20 loaded the request asks for
        // offset=20 and appends the page it gets back. An empty page calls loadMoreEnd so the
        // adapter stops asking for more. A failure marks the load-more as failed.
        objectGetRequest(Urls.POST + "/" + mPid + "/related-videos?offset=" + mVideoList.size(), listType,
                new RequestCallback<RestListBean<VideoBean>>(){
                    @Override
                    public void onSuccess(RestListBean<VideoBean> videoList) {
                        List<VideoBean> list = videoList.getResults();
                        if (CollectionsUtil.isEmpty(list)){
                            mAdapter.loadMoreEnd();
                        }else{
                            mVideoList.addAll(list);
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        mAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Shows the message carried in the "weiboShareResult" extra by a screen started with
        // request code 1. This happens only when that screen finished with RESULT_OK and returned
        // an intent.
        if (resultCode == RESULT_OK){
            if (requestCode == 1){
                if (intent != null){
                    String tipMessage = intent.getStringExtra("weiboShareResult");
                    showSnackBar(tipMessage);
                }
            }
        }
    }
}
