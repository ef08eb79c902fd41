/*
 * Lists the feed for one category, whose name arrives in the intent and is also used as the title.
 * refresh requests the first page and replaces the list held in the shared HomeResp, and geneItems
 * requests the next page, using the current list length as its offset, and appends to that list.
 * The list view's refresh and load callbacks reach these two methods through delays posted on
 * mHandler, and the adapter reads from the same HomeResp.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.ui.MainActivity;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CategoryActivity extends BaseActivity implements RefreshListView.OnLoadListener, RefreshListView.OnRefreshListener {
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;
    @Bind(R.id.home)
    TextView home;
    private Context mContext;
    private RefreshListView mListView;
    private ListViewAdapter mAdapter;
    private Handler mHandler = new Handler();
    /**
     * Both requests write into this one object and the adapter is built on it, so changing its
     * list and then calling notifyDataSetChanged is how new items reach the screen.
     */
    private HomeResp data = new HomeResp();
    String apart;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.home)
    void toGoHome() {
        toGoHome(null);
    }

    public static void startAction(Context context, String apart) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("apart", apart);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        apart = getIntent().getStringExtra("apart");
        TextView t = (TextView) findViewById(R.id.title_name);
        t.setText(apart);
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(home, FontManager.Element.BUTTON_BACK);
        from.setText("返回");
        home.setText("首页");
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText(apart);
        mListView = (RefreshListView) findViewById(R.id.content_view);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setPageSize(10);
        mAdapter = new ListViewAdapter(1, mContext, data);
        mListView.setAdapter(mAdapter);
        // The first page is requested only after the adapter and listeners are in place.
        refresh(apart);
    }

    public void toBackFinish(View v) {
        finish();
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has every activity above
     * it finished, this one included, and receives the intent in onNewIntent instead of being
     * created again.
     */
    public void toGoHome(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void toRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(apart);
            }
        }, 500);
    }

    @Override
    public void onLoad() {
        // Load-more is posted after 1 ms, while refresh waits 500 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems(apart);
            }
        }, 1);
    }

    /**
     * Sends no offset; a non-empty answer replaces the stored list, while an empty one leaves the
     * old items in place and only shows a tip.
     */
    private void refresh(String key) {
        String xmlUTF8 = "";
        try {
            // The category is URL-encoded as UTF-8 so that spaces, ampersands or non-ASCII names
            // survive in the query; every Java platform must support UTF-8, so the catch is not
            // expected to run.
            xmlUTF8 = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyRequest req = new MyRequest<HomeResp>(Request.Method.GET, HomeResp.class,
                Constant.getCategoryFeed + "?category=" + xmlUTF8,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            data.setData(list);
                            mAdapter.notifyDataSetChanged();
                            mListView.setResultSize(list.size());
                            mListView.onRefreshComplete();
                            mListView.showHeadView();
                        } else {
                            mListView.setResultSize(0);
                            mListView.onRefreshComplete();
                            APP.showTip(mContext, "未搜索到内容");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
                mListView.setResultSize(0);
                mListView.onRefreshComplete();
            }
        }, null);
        APP.getQueue().add(req);
    }

    private void geneItems(String key) {
        String xmlUTF8 = "";
        try {
            xmlUTF8 = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The offset is the number of items already held, or 0 if none: after a first page of 10
        // the request uses offset=10, and if 7 arrive the next one uses 17.
        int page = 0;
        if (data.getData() != null) {
            page = data.getData().size();
        }
        MyRequest req = new MyRequest<HomeResp>(Request.Method.GET, HomeResp.class,
                Constant.getCategoryFeed + "?category=" + xmlUTF8 + "&offset=" + page,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() < 1) {
                            APP.showTip(mContext, "没有更多了！亲~");
                        } else {
                            // Nothing is stored yet if the first refresh found nothing or failed,
                            // so in that case the batch becomes the list instead of being
                            // appended.
                            if (data.getData() == null) {
                                data.setData(list);
                            } else {
                                data.getData().addAll(list);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // Both outcomes end through onRefreshComplete and showHeadView, as a
                        // successful refresh does, while the error path below ends with
                        // onLoadComplete.
                        mListView.setResultSize(list.size());
                        mListView.onRefreshComplete();
                        mListView.showHeadView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
                mListView.setResultSize(0);
                mListView.onLoadComplete();
            }
        }, null);
        APP.getQueue().add(req);
    }
}
