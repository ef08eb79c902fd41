/*
 * Lets the user pick one person to mention for an image and returns that pick to the caller.
 * start4Result opens it with the image id. The first page loads behind a loading dialog before the
 * views exist. Later pages load as the list nears its end, and pull-to-refresh reloads from offset
 * 0. Every page goes through getAtInfo, which appends rows to mData, advances mOffset by the page
 * size and refreshes the adapter. A tap returns the tapped InvitedBean under the "at" extra with
 * RESULT_OK and finishes.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.app.bean.response.SearchUserResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class AtActivity extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.m_swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.list_at)
    ListView mLvAt;
    /**
     * Image id sent as the imageid query value; it is read from the launch intent before the first
     * request.
     */
    private String mImageId = "";
    private List<InvitedBean> mData = new ArrayList<>();
    private CommonAdapter mAdapter;
    /**
     * Count of rows loaded so far, sent as the next page's offset; after pages of 20 and 15 rows
     * it is 35.
     */
    private int mOffset = 0;
    private boolean onLoading = false;

    /**
     * context must be an Activity or the cast throws; the chosen user reaches that activity's
     * onActivityResult under requestCode.
     */
    public static void start4Result(Context context, int requestCode, String imageId) {
        Intent intent = new Intent(context, AtActivity.class);
        intent.putExtra("image_id", imageId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        Intent intent = getIntent();
        mImageId = intent.getStringExtra("image_id");
        // Only this first load passes true, so only it shows the blocking dialog; refresh and
        // scroll loads show no dialog.
        getAtInfo(mImageId, 0, true);
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("选择提醒的人");
        mLeft.setText("取消");
    }

    @Override
    public void initBodyViews(View view) {
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mAdapter = new CommonAdapter<InvitedBean>(mContext, mData, R.layout.listview_at_adapter_item) {
            @Override
            public void convert(ViewHolder holder, InvitedBean bean) {
                if (!TextUtils.isEmpty(bean.getAvatar_url())) {
                    ImageLoader.showImage(bean.getAvatar_url(), (ImageView) holder.getView(R.id.avatar));
                } else {
                    // no address: the loader clears the avatar that a recycled row still shows
                    ImageLoader.showImage(null, (ImageView) holder.getView(R.id.avatar));
                }
                if (bean.getCert_status() == Constants.CERT_STATUS_OK) {
                    holder.setVisible(R.id.vip, View.VISIBLE);
                } else {
                    holder.setVisible(R.id.vip, View.GONE);
                }
                // The left-to-right mark prefix keeps the name laid out left to right even when it
                // starts with right-to-left text.
                holder.setText(R.id.name, "\u200E" + bean.getName());
            }
        };
        mLvAt.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(this);
        mLvAt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list has no header views, so position indexes mData directly.
                intent.putExtra("at", mData.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mLvAt.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last visible row is within three of the end: with first
                // visible 10, 8 visible and 20 in all, 18 > 17 starts the next page.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
                    // onLoading is set here and cleared when a page brings rows or fails, so only
                    // one scroll-driven load runs at a time and an empty page ends paging.
                    if (!onLoading) {
                        onLoading = true;
                        getAtInfo(mImageId, mOffset, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // onSuccess also resets mOffset for an offset-0 page, so the refreshed page replaces the
        // list instead of being appended.
        mOffset = 0;
        getAtInfo(mImageId, 0, false);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_at;
    }

    @Override
    protected void onClickEvent(int viewId, View view) {

    }

    private void getAtInfo(String imageId, final int offset, final boolean showDialog) {
        objectGetRequest(Urls.AT_USERS + "?imageid=" + imageId + "&offset=" + offset, SearchUserResp.class, new RequestCallback<SearchUserResp>() {
            @Override
            public void onSuccess(SearchUserResp resp) {
                // An offset-0 page, whether the first load or a refresh, replaces the list; any
                // other page is appended.
                if (offset == 0) {
                    mData.clear();
                    mOffset = 0;
                }
                List<InvitedBean> data = resp.getData();
                mData.addAll(data);
                // Advances by the rows actually received, so a short last page still gives the
                // right next offset.
                mOffset += data.size();
                mAdapter.notifyDataSetChanged();
                onLoading = data.isEmpty();
            }

            @Override
            public void onStart() {
                if (showDialog) {
                    showLoadingDialog("加载中...");
                }
            }

            @Override
            public void onFinish() {
                // Clears both the dialog and the refresh spinner whichever kind of load ended; the
                // dismiss also runs when no dialog was shown.
                dismissLoadingDialog();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(String message) {
                onLoading = false;
            }
        });
    }
}
