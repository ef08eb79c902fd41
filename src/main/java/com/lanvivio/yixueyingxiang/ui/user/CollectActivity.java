/*
 * Shows one user's items in a grid, favourites when type is 1 and uploads when type is 0, fetched
 * with Volley GET requests. The first load runs in onCreate, pull-to-refresh reloads the first
 * page, and pull-up loading fetches the next page by using the current item count as the offset.
 * Every loader writes into the shared mData list that the adapter renders: refreshes replace its
 * contents, while load-more appends to it. loadingMore keeps a second load-more from starting
 * while one is pending. A static LoadingDialog is created in onCreate and is shown and hidden
 * through static methods.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.ui.home.DetailsActivity_v2;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity {

    /**
     * Read from the extra with default 0 and appended to every request URL.
     */
    private int userid;
    /**
     * Static, so all instances share one dialog and the static show/hide methods can reach it from
     * callbacks.
     */
    private static LoadingDialog mProgressDialog;
    private Context mContext;
    private GridView mGridView;
    /**
     * 1 means favourites and 0 means uploads; the default of -1 loads nothing and leaves the title
     * empty.
     */
    private int type;
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    /**
     * Built over mData itself, so notifyDataSetChanged sees every change made to that list.
     */
    private GridViewAdapter adapter;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    public static void startAction(Context context, int userid, int type, String name) {
        // Saves the home_refrash preference as true each time this screen is launched.
        PreUtils.saveBoolean("home_refrash", true);
        Intent intent = new Intent(context, CollectActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_collect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Only the font is set on the title here; its text depends on type and is set below.
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText("返回");
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        // Creates the static dialog before any loader can call showDialog.
        initLoadingDialog();

        Intent intent = getIntent();
        userid = intent.getIntExtra("userid", 0);
        type = intent.getIntExtra("type", -1);
        String name = intent.getStringExtra("name");

        // prl must be set before the first load, because the loaders receive it and finish its
        // refresh state.
        prl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        prl.setOnRefreshListener(new MyListener());

        mGridView = ((GridView) findViewById(R.id.grid));

        // For name "Tom" and type 1 the title becomes "Tom的收藏"; a null name yields "null的收藏"
        // through string concatenation.
        if (type == 1) {
            String name1 = name + "的收藏";
            titleName.setText(name1);
            // The load starts before the adapter exists, but Volley delivers the response later on
            // the main thread, after onCreate has set the adapter.
            getCollectData(prl);
        } else if (type == 0) {
            String name1 = name + "的图片";
            titleName.setText(name1);
            getUploadData(prl);
        }

        adapter = new GridViewAdapter(mContext, mData);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData, the same list the adapter displays.
                DetailsActivity_v2.start4Pid(mContext, mData.get(position).getPid(), false, false);
            }
        });
    }

    /**
     * Field initializers run at construction, so mData exists before onCreate uses it even though
     * it is declared below.
     */
    private List<MessageBean> mData = new ArrayList<>();
    private PullToRefreshLayout prl;
    /** True while a load-more request is pending. */
    private boolean loadingMore = false;

    /**
     * onCreate already loads once, so the first onResume after it skips the reload; every later
     * resume, such as returning from details, reloads.
     */
    private Boolean firstLoad = true;

    @Override
    protected void onResume() {
        super.onResume();
        Print.debug("onresume:" + firstLoad);
        if (!firstLoad) {
            switch (type) {
                case 0:
                    getUploadData(prl);
                    Print.debug("getUploadData:");
                    break;
                case 1:
                    getCollectData(prl);
                    Print.debug("getCollectData:");
                    break;
                default:
                    break;
            }
        }
        firstLoad = false;
    }

    // 加载收藏的数据
    public void getCollectData(final PullToRefreshLayout prl) {
        // The dialog is used only when there is no pull layout to show progress.
        if (prl == null) {
            showDialog();
        }

        Class<HomeResp> c = HomeResp.class;
        String url = Constant.getCollect + userid;

        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET,
                c,
                url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        CollectActivity.hideDialog();
                        // The list replaces mData and is also passed to CacheModel.reloadCollect.
                        List<MessageBean> list = response.getData();
                        mData.clear();
                        mData.addAll(list);
                        CacheModel.reloadCollect(list);
                        adapter.notifyDataSetChanged();

                        // An empty result shows the placeholder image as the grid's background.
                        if (list.size() == 0) {
                            mGridView.setBackgroundResource(R.mipmap.bg_collect_no_content);
                        } else {
                            mGridView.setBackgroundResource(R.color.white);
                        }

                        if (prl != null) {
                            // Passes 0 on success; the load-more error paths pass 1.
                            prl.refreshFinish(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Refresh state is not finished here, because onRefresh already calls
                        // refreshFinish itself.
                        error.printStackTrace();
                        CollectActivity.hideDialog();
                        APP.showTip(mContext, "请检查网络");
                    }
                },
                null);
        APP.getQueue().add(req);
    }

    public void loadmoreCollectData(final PullToRefreshLayout prl) {
        if (prl == null) {
            showDialog();
        }
        Class<HomeResp> c = HomeResp.class;
        // The offset is the number of items already shown, so 20 items give "&offset=20".
        int page = mData.size();
        String url = Constant.getCollect + userid + "&offset=" + page;

        MyRequest<HomeResp> req = new MyRequest<HomeResp>(Request.Method.GET,
                c,
                url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        CollectActivity.hideDialog();
                        // Cleared on both success and error so the next pull-up can start a
                        // request.
                        loadingMore = false;
                        List<MessageBean> list = response.getData();
                        // An empty page leaves mData unchanged and tells the user there is nothing
                        // more.
                        if (list.size() > 0) {
                            mData.addAll(list);
                            mGridView.setBackgroundResource(R.color.white);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (mData.size() == 0) {
                                mGridView.setBackgroundResource(R.mipmap.bg_collect_no_content);
                            }else{
                                mGridView.setBackgroundResource(R.color.white);
                            }
                            APP.showTip(mContext, "没有更多了");
                        }
                        if (prl != null) {
                            prl.loadmoreFinish(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        CollectActivity.hideDialog();
                        APP.showTip(mContext, "请检查网络");
                        loadingMore = false;
                        if (prl != null) {
                            prl.loadmoreFinish(1);
                        }
                    }
                },
                null);
        APP.getQueue().add(req);
    }

    //获取上传数据
    public void getUploadData(final PullToRefreshLayout prl) {
        // Unlike getCollectData, this never shows or hides the dialog and does not update
        // CacheModel.
        Class<HomeResp> c = HomeResp.class;
        String url = Constant.getUpdate + userid;

        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET,
                c,
                url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() == 0) {
                            mGridView.setBackgroundResource(R.mipmap.bg_collect_no_content);
                        } else {
                            mGridView.setBackgroundResource(R.color.white);
                        }

                        // The list is replaced after the background is chosen, the reverse of the
                        // order in getCollectData.
                        mData.clear();
                        mData.addAll(list);
                        adapter.notifyDataSetChanged();

                        if (prl != null) {
                            prl.refreshFinish(0);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        APP.showTip(mContext, "请检查网络");
                        if (prl != null) {
                        }
                    }
                },
                null);
        APP.getQueue().add(req);
    }

    //获取更多上传数据
    public void loadmoreUploadData(final PullToRefreshLayout prl) {
        // Same flow as loadmoreCollectData, using the upload URL instead.
        if (prl == null) {
            showDialog();
        }
        Class<HomeResp> c = HomeResp.class;
        int page = mData.size();
        String url = Constant.getUpdate + userid + "&offset=" + page;

        MyRequest<HomeResp> req = new MyRequest<HomeResp>(Request.Method.GET,
                c,
                url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        CollectActivity.hideDialog();
                        loadingMore = false;
                        List<MessageBean> list = response.getData();
                        if (list.size() > 0) {
                            mData.addAll(list);
                            adapter.notifyDataSetChanged();
                            mGridView.setBackgroundResource(R.color.white);
                        } else {
                            APP.showTip(mContext, "没有更多了");
                            if (mData.size() == 0) {
                                mGridView.setBackgroundResource(R.mipmap.bg_collect_no_content);
                            }else{
                                mGridView.setBackgroundResource(R.color.white);
                            }
                        }
                        if (prl != null) {
                            prl.loadmoreFinish(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        CollectActivity.hideDialog();
                        APP.showTip(mContext, "请检查网络");
                        loadingMore = false;
                        if (prl != null) {
                            prl.loadmoreFinish(1);
                        }
                    }
                },
                null);
        APP.getQueue().add(req);
    }

    /**
     * Both callbacks wait 1000 ms, start the matching loader, then finish the layout's state at
     * once without waiting for the response; the response callbacks may finish it again later.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout prl) {
            // The Handler is bound to the looper of the thread calling onRefresh, so the delayed
            // work runs on that same thread.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (type == 1) {
                        getCollectData(prl);
                    } else if (type == 0) {
                        getUploadData(prl);
                    }
                    prl.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout prl) {
            // A second pull while a load-more is pending ends immediately with no request.
            if (loadingMore) {
                prl.loadmoreFinish(0);
                return;
            }
            // The flag is set before the 1000 ms delay, so pulls during the delay are also turned
            // away.
            loadingMore = true;
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (type == 1) {
                        loadmoreCollectData(prl);
                    } else if (type == 0) {
                        loadmoreUploadData(prl);
                    }
                    prl.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

    }

    /**
     * The View parameter is ignored.
     */
    public void toBackFinish(View v) {
        finish();
    }

    /**
     * 显示dialog
     */
    public static void showDialog() {
        // Does nothing if the dialog was never created or is already showing, so repeated calls
        // have no effect.
        System.out.println("show");
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏dialog
     */
    public static void hideDialog() {
        // Does nothing when the dialog is absent or not showing, which lets every callback call it
        // unconditionally.
        System.out.println("hide");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initLoadingDialog() {
        // Each onCreate replaces the shared static dialog with one tied to the newest instance.
        mProgressDialog = new LoadingDialog(this);
    }
}
