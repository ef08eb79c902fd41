/*
 * Shows a searchable list of users who can be invited to answer for the image id passed in as
 * "pid", and sends the invitation when a row's button is tapped. refresh and loadMore both GET
 * Constant.search_user with image_id, the URL-encoded query and an offset: refresh replaces mData
 * from offset 0, and loadMore appends from offset page. page counts the rows loaded for the
 * current query, so it doubles as the next offset. Typing is debounced through mHandler,
 * pull-to-refresh goes through toRefresh, and reaching the list end goes through onLoad.
 * onLoadFlag stops onLoad from appending while a refresh is pending.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.SearchUserResp;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate registers this activity as both listeners of mLvInvite: pulling down calls toRefresh
 * and reaching the end calls onLoad.
 */
public class InvitedActivity extends BaseActivity implements RefreshListView.OnLoadListener,
        RefreshListView.OnRefreshListener {
    private RefreshListView mLvInvite;
    /**
     * The adapter holds this same list object and it is never reassigned, so each mutation below
     * is followed by notifyDataSetChanged.
     */
    private List<InvitedBean> mData = new ArrayList<>();
    private InviteLvAdapter adapter;
    /**
     * Read from the intent in onCreate and sent as image_id in every search and invite request.
     */
    private String pid = "";
    private Context mContext;
    /**
     * Offset of the next loadMore. It is reset to 0 on text change and in toRefresh, set to the
     * row count after refresh, and raised by each appended page. Example: refresh returns 10 rows,
     * so page is 10; loadMore at offset 10 returns 7, so page becomes 17.
     */
    private int page = 0;
    /**
     * The message code that mHandler treats as a debounced search.
     */
    private final static int SEARCH_HANDLER_WHAT = 8;
    @Bind(R.id.search)
    EditText mEdtSearch;
    @Bind(R.id.cancel)
    Button cancel;
    @Bind(R.id.delete)
    Button delete;
    /**
     * Set false by toRefresh and back to true only in refresh's success listener.
     */
    private boolean onLoadFlag = true;

    /**
     * The extra key "pid" must match the one onCreate reads.
     */
    public static void startAction(Context ctx, String pid) {
        Intent intent = new Intent(ctx, InvitedActivity.class);
        intent.putExtra("pid", pid);
        ctx.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_invited);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @Bind fields are not bound in this method, yet cancel and mEdtSearch are used below,
        // so they must be set by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        mContext = this;
        mLvInvite = (RefreshListView) findViewById(R.id.invite_list);
        adapter = new InviteLvAdapter(mData, this);
        mLvInvite.setAdapter(adapter);
        pid = getIntent().getStringExtra("pid");
        // Loads the first page with an empty query as soon as the screen opens.
        refresh(pid, "");
        mLvInvite.setOnLoadListener(this);
        mLvInvite.setOnRefreshListener(this);
        mLvInvite.setPageSize(10);

        AppUtil.resetFont(cancel, FontManager.Element.CANCEL);
        AppUtil.resetFont(mEdtSearch, FontManager.Element.SEARCH);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the search field's window token before the screen
                // closes.
                InputMethodManager inputManager = (InputMethodManager) mEdtSearch.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
                finish();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which schedules a search with the empty
                // query and so reloads the full list.
                mEdtSearch.setText("");
            }
        });

        mLvInvite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Every change posts its own message holding a snapshot of the text. Older
                // messages are not removed but filtered in handleMessage. Example: typing "a" then
                // "ab" quickly posts both; when "a" arrives the field reads "ab", so only the
                // second message searches.
                Message msg = new Message();
                msg.what = SEARCH_HANDLER_WHAT;
                msg.obj = mEdtSearch.getText().toString();
                mHandler.sendMessageDelayed(msg, 300);
                // Resetting page right away makes onLoad skip loading more for the old query while
                // the new search is still pending.
                page = 0;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Appends the next page of results for query q, starting at row offset.
     */
    private void loadMore(String image_id, String q, int offset) {
        String v = "";
        // UTF-8 is always supported, so the catch does not run in practice; if it did, v would
        // stay "" and the query would be sent empty.
        try {
            v = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        @SuppressWarnings("rawtypes")
        Class clazz = SearchUserResp.class;
        String url = Constant.search_user + "?image_id=" + image_id + "&q=" + v + "&offset=" + offset;
        MyRequest<SearchUserResp> req = new MyRequest<SearchUserResp>(Method.GET, clazz, url,
                new Response.Listener<SearchUserResp>() {

                    @Override
                    public void onResponse(SearchUserResp resp) {
                        List<InvitedBean> list = resp.getData();
                        mData.addAll(list);
                        // Advancing by the returned count makes the next offset start after the
                        // last row shown.
                        page += list.size();
                        mLvInvite.setResultSize(list.size());
                        mLvInvite.onLoadComplete();
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mLvInvite.setResultSize(10);
                        mLvInvite.onLoadComplete();
                        // Without a networkResponse, for example when there is no connection, code
                        // stays 0 and only the network tip is shown. Any status of 400 or above,
                        // such as 401 or 500, clears the login.
                        int code = 0;
                        if (error.networkResponse != null) {
                            code = error.networkResponse.statusCode;
                        }
                        if (code >= 400) {
                            APP.showTip(mContext, "身份信息失效，请重新登陆");
                            APP.clearLogin();
                        } else {
                            APP.showTip(mContext, "请检查网络");
                        }
                    }
                }, null);

        APP.getQueue().add(req);

    }

    /**
     * Replaces the whole list with the first page (offset 0) of results for q.
     */
    private void refresh(String image_id, String q) {
        String v = "";
        try {
            v = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        @SuppressWarnings("rawtypes")
        Class clazz = SearchUserResp.class;
        String url = Constant.search_user + "?image_id=" + image_id + "&q=" + v + "&offset=0";
        MyRequest<SearchUserResp> req = new MyRequest<SearchUserResp>(Method.GET, clazz, url,
                new Response.Listener<SearchUserResp>() {

                    @Override
                    public void onResponse(SearchUserResp resp) {
                        // Lets onLoad append again once the refreshed data is in place.
                        onLoadFlag = true;
                        List<InvitedBean> list = resp.getData();
                        mData.clear();
                        mData.addAll(list);
                        // Sets the offset to the size of the first page, so loadMore continues
                        // from there.
                        page = list.size();
                        adapter.notifyDataSetChanged();
                        mLvInvite.setResultSize(page);
                        mLvInvite.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mLvInvite.setResultSize(10);
                        mLvInvite.onRefreshComplete();
                        int code = 0;
                        if (error.networkResponse != null) {
                            code = error.networkResponse.statusCode;
                        }
                        if (code >= 400) {
                            APP.showTip(mContext, "身份信息失效，请重新登陆");
                            APP.clearLogin();
                        } else {
                            APP.showTip(mContext, "请检查网络");
                        }
                    }
                }, null);

        APP.getQueue().add(req);

    }

    /**
     * POSTs image_id and answer_user_id. position is the adapter index captured when the row was
     * drawn, and on success that row is marked invited and redrawn.
     */
    private void invite_answer(final int position, String image_id, String answer_user_id) {
        Map<String, String> map = new HashMap<>();
        map.put("image_id", image_id);
        map.put("answer_user_id", answer_user_id);
        Class clazz = BaseResp.class;
        MyRequest<BaseResp> req = new MyRequest<BaseResp>(Method.POST, clazz, Constant.invite_answer,
                new Response.Listener<BaseResp>() {

                    @Override
                    public void onResponse(BaseResp resp) {
                        mData.get(position).setInvited(true);
                        adapter.notifyDataSetChanged();
                        APP.showTip(mContext, "邀请成功");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        APP.showTip(mContext, "请检查网络");
                    }
                }, map);

        APP.getQueue().add(req);

    }

    /**
     * Draws rows from the list passed in, which is mData itself, and calls back into the activity
     * to send invitations.
     */
    class InviteLvAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<InvitedBean> data;
        private Context context;

        public InviteLvAdapter(List<InvitedBean> list, Context ctx) {
            this.data = list;
            context = ctx;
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
            // Row ids are plain positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Final so the click listeners below capture this row's bean.
            final InvitedBean bean = data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_invited_adapter_item, null);
            }
            // A recycled convertView keeps its ViewHolder in its tag, so the findViewById lookups
            // run only once per inflated row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.isVip = (ImageView) convertView.findViewById(R.id.vip);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.invited = (TextView) convertView.findViewById(R.id.invite);
                convertView.setTag(holder);
            }
            // A null avatar URL passes this check; only the empty string skips loading. A recycled
            // row with no avatar has its previous image cleared.
            if (!"".equals(bean.getAvatar_url())) {
                APP.sImageLoaderCache.displayImage(bean.getAvatar_url(), holder.avatar);
            } else {
                APP.sImageLoaderCache.cancelDisplayTask(holder.avatar);
                holder.avatar.setImageDrawable(null);
            }

            // Only a cert status of exactly "2" shows the badge; any other value, including null,
            // hides it.
            if ("2".equals(bean.getCert_status())) {
                holder.isVip.setVisibility(View.VISIBLE);
            } else {
                holder.isVip.setVisibility(View.GONE);
            }

            String name = "\u200E" + bean.getName();// 前置从左到右标记
            holder.name.setText(name);
            // Both the background and the text are set on every bind, because a recycled row may
            // still show another user's state.
            if (bean.getInvited()) {
                holder.invited.setBackgroundResource(R.drawable.button_invited_selector);
                holder.invited.setText("已邀请");
            } else {
                holder.invited.setBackgroundResource(R.drawable.button_invite_selector);
                holder.invited.setText("邀请");
            }

            // 头像
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Integer.valueOf throws if userid is not decimal integer text.
                    PersonalActivity.startAction(context, "邀请", Integer.valueOf(bean.getUserid()), bean.getName());
                }
            });
            // 名字
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalActivity.startAction(context, "邀请", Integer.valueOf(bean.getUserid()), bean.getName());
                }
            });

            holder.invited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows already invited ignore the tap; for the rest, the flag is set only
                    // after the server accepts the invitation.
                    if (!bean.getInvited()) {// 如果没有邀请
                        invite_answer(position, pid, bean.getUserid());
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag.
         */
        class ViewHolder {
            ImageView avatar;
            ImageView isVip;
            TextView name;
            TextView invited;
        }

    }

    @Override
    public void toRefresh() {
        Print.debug("toRefresh");
        onLoadFlag = false;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                page = 0;
                refresh(pid, mEdtSearch.getText().toString());
            }

        }, 300);

    }

    @Override
    public void onLoad() {
        // More is loaded only after at least one row for the current query (page > 0) and with no
        // refresh pending. Example: a search that returned nothing leaves page at 0, so no request
        // is sent and the loading state ends at once.
        if (page > 0 && onLoadFlag) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadMore(pid, mEdtSearch.getText().toString(), page);
                }

            }, 300);
        } else {
            mLvInvite.setResultSize(10);
            mLvInvite.onLoadComplete();

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so its
     * callbacks can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SEARCH_HANDLER_WHAT:
                String keywords = mEdtSearch.getText().toString();
                // The snapshot taken at the keystroke is compared with the text 300 ms later; a
                // search runs only if nothing changed in between.
                if (msg.obj.equals(keywords)) {// 输入在延迟期间未变化才搜索
                    mLvInvite.setPageSize(10);
                    refresh(pid, keywords);
                } else {
                    Print.debug("取消搜索");
                }
                break;

            default:
                break;
            }

        }

    };
}
