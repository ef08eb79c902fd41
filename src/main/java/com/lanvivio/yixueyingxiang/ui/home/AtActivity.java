/*
 * Shows a paged list of users who can be mentioned for one image and returns the tapped user to
 * the caller. The caller starts it through start4Result with the image id in the intent, and
 * onCreate fetches the first batch through getAtInfo. The list's refresh and load-more callbacks
 * call getAtInfo again after a short delay, using the running page counter as the offset. Each
 * response goes into mData, which the adapter reads directly, and tapping a row puts that
 * InvitedBean into the result and finishes.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.lanvivio.yixueyingxiang.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.SearchUserResp;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AtActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener {
    private Context mContext;
    private RefreshListView mLvAt;
    private LvAtAdapter adapter;
    private Handler mHandler = new Handler();
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;
    private List<InvitedBean> mData = new ArrayList<>();
    /**
     * page counts the users received since the last refresh and is sent as the next offset; it is
     * reset to 0 on refresh and grows by each batch size, so after batches of 12 and 5 it is 17.
     */
    private int page = 0;
    private String imageid;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    /**
     * The context must be an Activity, or the cast below fails; the picked user comes back in
     * onActivityResult under reqCode as the "at" extra.
     */
    public static void start4Result(Context context, int reqCode, String imageid) {
        Intent intent = new Intent(context, AtActivity.class);
        intent.putExtra("imageid", imageid);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_at);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLvAt = (RefreshListView) findViewById(R.id.list_at);
        imageid = getIntent().getStringExtra("imageid");
        // The request is queued before the adapter is created below, which relies on Volley
        // delivering the response later on the main thread, after onCreate has finished.
        getAtInfo(imageid, 0);
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText("取消");
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText("选择提醒的人");
        // The adapter holds mData itself, so changing mData and calling notifyDataSetChanged is
        // enough to show new rows.
        adapter = new LvAtAdapter(mData, mContext);
        mLvAt.setAdapter(adapter);
        mLvAt.setOnLoadListener(this);
        mLvAt.setOnRefreshListener(this);
        mLvAt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // the list has a header row, so positions are shifted by one
                intent.putExtra("at", (Serializable) mData.get(position - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Fetches one batch starting at offset; offset 0 means a refresh, so old rows are dropped and
     * the refresh state ends, while any other offset appends and ends the load state.
     */
    private void getAtInfo(final String imageid, final int offset) {
        MyRequest req = new MyRequest<SearchUserResp>(Request.Method.GET, SearchUserResp.class,
                Constant.at_users + "?imageid=" + imageid + "&offset=" + offset,
                new Response.Listener<SearchUserResp>() {
                    @Override
                    public void onResponse(SearchUserResp resp) {
                        if (offset == 0) {
                            mData.clear();
                        }
                        List<InvitedBean> list = resp.getData();
                        mData.addAll(list);
                        page += list.size();
                        adapter.notifyDataSetChanged();
                        mLvAt.setResultSize(list.size());
                        if (offset == 0) {
                            mLvAt.onRefreshComplete();
                        } else {
                            mLvAt.onLoadComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mLvAt.setResultSize(0);
                // On failure, page decides which state ends: 0 means nothing has arrived since the
                // last refresh, so the refresh state ends, otherwise the load state.
                if (page == 0) {
                    mLvAt.onRefreshComplete();
                } else {
                    mLvAt.onLoadComplete();
                }
                int code = 0;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                // An unauthorized or forbidden status is treated as an expired login, and the
                // stored login is cleared.
                if (code == 401 || code == 403) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                } else {
                    APP.showTip(mContext, "请检查网络");
                }
            }
        }, null
        );
        APP.getQueue().add(req);
    }

    public void toBackFinish(View v) {
        finish();
    }

    /**
     * Rows reuse convertView and keep their child views in a ViewHolder tag, so findViewById runs
     * once per inflated row.
     */
    class LvAtAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private List<InvitedBean> data;

        public LvAtAdapter(List<InvitedBean> items, Context context) {
            data = items;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public InvitedBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvitedBean bean = data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_at_adapter_item, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.isVip = (ImageView) convertView.findViewById(R.id.vip);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            // An empty avatar URL skips the image load for this row and clears the image.
            if (!"".equals(bean.getAvatar_url())) {
                APP.sImageLoaderCache.displayImage(bean.getAvatar_url(), holder.avatar);
            } else {
                // Cancelling matters for recycled rows, where a load still pending for the row's
                // previous user could otherwise fill this view after it is cleared.
                APP.sImageLoaderCache.cancelDisplayTask(holder.avatar);
                holder.avatar.setImageDrawable(null);
            }
            // Only a cert_status of exactly "2" shows the badge; the else branch keeps a recycled
            // row from showing its previous user's badge.
            if ("2".equals(bean.getCert_status())) {
                holder.isVip.setVisibility(View.VISIBLE);
            } else {
                holder.isVip.setVisibility(View.GONE);
            }
            // The left-to-right mark U+200E in front keeps the name laid out left to right even
            // when it starts with right-to-left script.
            String name = "\u200E" + bean.getName();
            holder.name.setText(name);
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            ImageView isVip;
            TextView name;
        }

    }

    /**
     * Waits 500 ms, then resets page and requests offset 0, so mData is cleared when the answer
     * arrives.
     */
    @Override
    public void toRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("toRefresh");
                page = 0;
                getAtInfo(imageid, page);
            }
        }, 500);
    }

    @Override
    public void onLoad() {
        // Load-more runs only when more than 10 users are listed, so with 12 it requests offset 12
        // after 500 ms, and with 10 or fewer it does nothing.
        if (mData.size() > 10) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is checked again after the delay, because a refresh in the meantime may
                    // have reset it, and offset 0 would be treated as a refresh.
                    if (page != 0) {
                        System.out.println("onLoad");
                        getAtInfo(imageid, page);
                    }
                }
            }, 500);
        }
    }
}
