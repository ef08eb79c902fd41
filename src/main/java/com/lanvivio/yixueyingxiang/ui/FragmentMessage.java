/*
 * Shows the message center, a paged notice list with pull-to-refresh and load-more. When the view
 * is created it cancels all system notifications, zeroes the stored unread count, broadcasts that
 * count and loads the first page. refresh requests offset 0 and replaces mData, while loadMore
 * requests from the current offset and appends. Both advance page by the number of notices
 * received, so page is the offset for the next load. The list's refresh and load callbacks post to
 * a main-thread Handler before they send any request.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.NoticeBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.NoticeResp;
import com.lanvivio.yixueyingxiang.ui.home.DetailsActivity_v2;
import com.lanvivio.yixueyingxiang.ui.message.ListMessageAdapter;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class FragmentMessage extends Fragment implements RefreshListView.OnLoadListener,RefreshListView.OnRefreshListener{
    /**
     * Set in onAttach; onCreateView and every network callback use it, so the fragment must be
     * attached first.
     */
    private Context mContext;
    RelativeLayout loadmore_view;
    @Bind(R.id.title)
    TextView title;
    private ListMessageAdapter mAdapter;
    private RefreshListView mListView;
    private List<NoticeBean> mData = new ArrayList<NoticeBean>();
    /**
     * Offset for the next load-more request, equal to the number of notices loaded so far; 0
     * blocks loading more in onLoad.
     */
    int page=0;
    private Handler mHandler;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message, container,false);
        ButterKnife.bind(this, mView);
        AppUtil.resetFont(title, FontManager.Element.TITLE);
        // Cancels notifications and stores and broadcasts a count of 0, so receivers of
        // REFRESH_NOTICE learn the messages were seen.
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        PreUtils.saveInt("notifyCount", 0);
        Intent i = new Intent();
        i.setAction("REFRESH_NOTICE");
        i.putExtra("what", "user_status");
        i.putExtra("notifyCount", 0);
        mContext.sendBroadcast(i);
        PreUtils.saveBoolean("notify", false);
        loadmore_view=(RelativeLayout)mView.findViewById(R.id.loadmore_view);
        mListView=(RefreshListView)mView.findViewById(R.id.content_view);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setPageSize(30);
        mAdapter = new ListMessageAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        // Created here on the UI thread, so toRefresh and onLoad only work after onCreateView.
        mHandler = new Handler();
        refresh();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from 1 up are shifted down by one to index mData, so tapping position
                // 3 opens mData[2]; position 0 is used unchanged.
                if(position>=1)
                    position--;
                // Marks the notice read in memory before opening its details by image id; the
                // adapter is not notified here.
                mData.get(position).setIs_new("0");
                DetailsActivity_v2.start4Pid(mContext, mData.get(position).getImage_id(), false,false);
            }
        });
        return mView;
    }
    /**
     * Sends the RefreshNotice action without a count, unlike the REFRESH_NOTICE broadcasts.
     */
    private void updateNotice(){
        Intent intent = new Intent();
        intent.setAction("RefreshNotice");
        intent.putExtra("what", "user_status");
        mContext.sendBroadcast(intent);
    }

    private void refresh() {
        Print.debug("refresh");
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        // Resetting before the request means a failed refresh leaves page at 0, which blocks
        // load-more until a refresh succeeds.
        page=0;
        Class c= NoticeResp.class;
        String url=Constant.userNotice+"?offset="+page;
        MyRequest<NoticeResp> req = new MyRequest<NoticeResp>(Request.Method.GET,
                c, url,new Response.Listener<NoticeResp>() {
            @Override
            public void onResponse(NoticeResp response) {
                PreUtils.saveInt("notifyCount", 0);
                updateNotice();
                Intent i = new Intent();
                i.setAction("REFRESH_NOTICE");
                i.putExtra("what", "user_status");
                i.putExtra("notifyCount", 0);
                mContext.sendBroadcast(i);
                // A success replaces the whole list, and null data counts as empty.
                mData.clear();
                List<NoticeBean> data = response.getData();
                if(data!=null) mData.addAll(data);
                mListView.setResultSize(data==null?0:data.size());
                mListView.onRefreshComplete();
                mAdapter.notifyDataSetChanged();
                // When the result is empty, page stays 0 so no further page is requested; 20
                // notices set page to 20, so the next loadMore asks for offset=20.
                if(data==null||data.size()==0){
                    //无数据
                    mListView.setBackgroundResource(R.mipmap.bg_message_no_content);
                }else {
                    page+=mData.size();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // mData is left as it was, and the list is told 0 results so its refresh state
                // ends.
                volleyError.printStackTrace();
                MainActivity.hideDialog();
                mListView.setResultSize(0);
                mListView.onRefreshComplete();
                APP.showTip(mContext, "请检查网络");
            }
        }, null) {};
        APP.getQueue().add(req);
    }

    private void loadMore() {
        Print.debug("loadMore");
        Class c=NoticeResp.class;
        String url=Constant.userNotice+"?offset="+page;
        MyRequest<NoticeResp> req = new MyRequest<NoticeResp>(Request.Method.GET,
                c, Constant.userNotice+"?offset="+page,new Response.Listener<NoticeResp>() {
            @Override
            public void onResponse(NoticeResp response) {
                // The response data is used without a null check, unlike refresh.
                int resultSize =response.getData().size();
                List<NoticeBean> data = response.getData();
                mData.addAll(data);
                mListView.setResultSize(data.size());
                mListView.onLoadComplete();
                mAdapter.notifyDataSetChanged();
                // The empty background is set only when both this page and the whole list are
                // empty; otherwise the offset advances, e.g. page 30 plus 12 results gives 42.
                if(resultSize==0&&mData.isEmpty()){
                    //无数据
                    mListView.setBackgroundResource(R.mipmap.bg_message_no_content);
                }else {
                    mListView.setBackgroundResource(R.color.white);
                    page+=resultSize;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // page is unchanged, so the next load retries the same offset.
                volleyError.printStackTrace();
                MainActivity.hideDialog();
                mListView.setResultSize(0);
                mListView.onLoadComplete();
                APP.showTip(mContext, "请检查网络");
            }
        }, null) {};
        APP.getQueue().add(req);
    }

    @Override
    public void toRefresh() {
        // A delay of 0 runs refresh on a later turn of the main looper, outside the list's own
        // callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Print.debug("toRefresh");
                refresh();
            }
        }, 0);
    }

    @Override
    public void onLoad() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Print.debug("onLoad:"+page);
                // With page 0 nothing is requested and onLoadComplete is not called.
                if(page>0){
                    loadMore();
                }
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound title; the other view fields keep their references.
        ButterKnife.unbind(this);
    }
}
