/*
 * Searches users for an image by the text in the search box and lets the user invite them to
 * answer, with paging, pull-to-refresh and a debounced search. Every full search goes through
 * initInvitedData, which replaces mInvitedList and bumps mListGeneration. loadInvitedData appends
 * the next page at offset mInvitedList.size() and drops that page if a full search finished in the
 * meantime. Text edits reach initInvitedData through mHandler 300 ms later, while the search key
 * and refresh call it at once. Tapping invite posts a request for that row and, on success, marks
 * the row invited so its button changes.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.InvitedBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.SearchUserResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitedActivity extends CommonActivity {
    /**
     * Message code for a delayed search; each message carries the text it was scheduled for.
     */
    private static final int SEARCH_HANDLER_WHAT = 8;

    private List<InvitedBean> mInvitedList = new ArrayList<InvitedBean>();
    /**
     * Bumped on each completed full search so that a page requested before it can be recognised as
     * stale.
     */
    private int mListGeneration = 0;
    private String mPid = "";
    private CommonAdapter<InvitedBean> mInvitedAdapter;
    private EditText mEdtSearch;
    private Button mCancel, mDelete;
    private RefreshListView mInvitedLv;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Each keystroke schedules its own message. If the user types "a" and then "ab" within 300 ms,
     * the "a" message finds "ab" in the box, so only the "ab" message searches.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SEARCH_HANDLER_WHAT:
                    String searchContent = mEdtSearch.getText().toString();
                    String stringObj = (String) msg.obj;
                    if (stringObj.equals(searchContent)){
                        //如果相同，则可以查询到，不相同，则放弃这个查询
                        initInvitedData();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    public static void startAction(Context context,String pid) {
        Intent starter = new Intent(context, InvitedActivity.class);
        starter.putExtra("posts_id", pid);
        context.startActivity(starter);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Post id sent as image_id in every search and invite request; it is read before the views
        // are built and before the first search.
        mPid = getIntent().getStringExtra("posts_id");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_invited;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public void initBodyViews(View rootView) {
        mEdtSearch = (EditText) getView(R.id.invited_search);
        mCancel = (Button) getView(R.id.invited_cancel);
        mDelete = (Button) getView(R.id.invited_delete);
        mInvitedLv = (RefreshListView) getView(R.id.invite_list);
        mSwipeRefresh = (SwipeRefreshLayout) getView(R.id.invited_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        setAdapter();
    }

    private void setAdapter() {
        mInvitedAdapter = new CommonAdapter<InvitedBean>(mContext, mInvitedList, R.layout.listview_invited_adapter_item) {
            @Override
            public void convert(final ViewHolder viewHolder, final InvitedBean item) {
                if (!TextUtils.isEmpty(item.getAvatar_url())) {
                    viewHolder.setImageByUrl(R.id.avatar, item.getAvatar_url());
                } else {
                    // no address: the loader clears the avatar that a recycled row still shows
                    ImageLoader.showImage(null, (ImageView) viewHolder.getView(R.id.avatar));
                }
                if (item.getCert_status() == Constants.CERT_STATUS_OK) {
                    viewHolder.setVisible(R.id.vip, View.VISIBLE);
                } else {
                    viewHolder.setVisible(R.id.vip, View.GONE);
                }
                // The left-to-right mark keeps the name laid out left to right.
                viewHolder.setText(R.id.name, "\u200E" + item.getName());

                // Invited rows show the invited style and text, and the invite click handler below
                // ignores taps on them.
                if (item.getInvited()) {
                    viewHolder.getView(R.id.invite).setBackgroundResource(R.drawable.button_invited_selector);
                    viewHolder.setText(R.id.invite, "已邀请");
                } else {
                    viewHolder.getView(R.id.invite).setBackgroundResource(R.drawable.button_invite_selector);
                    viewHolder.setText(R.id.invite, "邀请");
                }

                viewHolder.setOnClickListener(R.id.avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getUserid must hold a decimal integer, since Integer.valueOf throws
                        // NumberFormatException otherwise.
                        PersonalActivity.startAction(mContext, Integer.valueOf(item.getUserid()), item.getName());
                    }
                });
                viewHolder.setOnClickListener(R.id.name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalActivity.startAction(mContext, Integer.valueOf(item.getUserid()), item.getName());
                    }
                });
                viewHolder.setOnClickListener(R.id.invite, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!item.getInvited()) {
                            // The position is captured at tap time and resolved to its item
                            // before the request is sent.
                            invite_answer(viewHolder.getPosition(), mPid, item.getUserid());
                        }
                    }
                });
            }
        };
        mInvitedLv.setAdapter(mInvitedAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The first search runs only after the views exist because initInvitedData reads
        // mEdtSearch, which is still empty here.
        initInvitedData();
    }

    @Override
    protected void setListeners() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initInvitedData();
            }
        });
        mInvitedLv.setOnLoadingMoreListener(new RefreshListView.OnLoadingMoreListener() {
            @Override
            public void onLoadingMore() {
                // Called when RefreshListView asks for more rows; the next page starts at the
                // current list size.
                loadInvitedData();
            }
        });
        mCancel.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The search key or Enter runs the search at once; returning true consumes the
                    // event, while false leaves it to default handling.
                    initInvitedData();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box has text.
                if (s.length() > 0) {
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    mDelete.setVisibility(View.GONE);
                }
                // Earlier messages are not removed, so every change schedules one; the handler
                // drops each message whose text no longer matches the box.
                Message message = new Message();
                message.what = SEARCH_HANDLER_WHAT;
                message.obj = mEdtSearch.getText().toString();
                mHandler.sendMessageDelayed(message, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onClickEvent(int viewId, View view) {
        switch (viewId) {
            case R.id.invited_cancel:
                dismissSoftKeyboard();
                finish();
                break;
            case R.id.invited_delete:
                // Clearing the text fires onTextChanged, which hides this button and schedules a
                // search for the empty string.
                mEdtSearch.setText("");
                break;
        }
    }

    private void initInvitedData() {
        // Reads the box at call time, so a debounced call searches the text that matched its
        // message.
        final String content = mEdtSearch.getText().toString();
        Map<String,Object> map = new HashMap<>();
        map.put("image_id", mPid);
        map.put("q", content);
        objectGetRequest(Urls.SEARCH_USER, map,SearchUserResp.class, new RequestCallback<SearchUserResp>() {
            @Override
            public void onSuccess(SearchUserResp resp) {
                List<InvitedBean> data = resp.getData();
                // Bumped before the list is replaced, so any page request started under the old
                // list is discarded when it returns.
                mListGeneration++;
                mInvitedList.clear();
                // A non-empty result keeps load-more enabled; an empty result disables it and
                // leaves the list empty.
                if (!CollectionsUtil.isEmpty(data)) {
                    mInvitedList.addAll(data);
                    mInvitedLv.setHasMore(true);
                } else {
                    mInvitedLv.setHasMore(false);
                }
                mInvitedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // On failure the previous list stays as it was.
                showSnackBar("获取数据失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner once the request ends.
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadInvitedData() {
        String searchKey = mEdtSearch.getText().toString();
        Map<String,Object> map = new HashMap<>();
        map.put("image_id", mPid);
        map.put("q", searchKey);
        // The offset is the number of rows shown; with 40 rows, the next page asks for offset 40.
        map.put("offset", mInvitedList.size());
        // Captured now and compared in onSuccess; a full search in between means this offset and
        // query belong to the old list.
        final int generation = mListGeneration;
        objectGetRequest(Urls.SEARCH_USER, map, SearchUserResp.class, new RequestCallback<SearchUserResp>() {
            @Override
            public void onSuccess(SearchUserResp resp) {
                if (generation != mListGeneration) {
                    return;
                }
                List<InvitedBean> data = resp.getData();
                // An empty page turns load-more off; the next full search that finds rows turns it
                // on again.
                if (!CollectionsUtil.isEmpty(data)) {
                    mInvitedList.addAll(data);
                    mInvitedLv.setHasMore(true);
                } else {
                    mInvitedLv.setHasMore(false);
                }
                mInvitedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // Reports the failed page to the list view; the existing rows are kept.
                mInvitedLv.setLoadingFailure();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the load-more state and any refresh spinner, however the page request
                // ended.
                mInvitedLv.setLoadingComplete();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The bean is held by reference, so success marks that user even if a new search has replaced
     * the list. position must still be valid in mInvitedList when this is called.
     */
    private void invite_answer(final int position, final String pid, final String userid){
        Map<String,Object> map = new HashMap<>();
        map.put("image_id", pid);
        map.put("answer_user_id", userid);
        final InvitedBean bean = mInvitedList.get(position);
        objectPostRequest(Urls.INVITE_ANSWER, map, BaseResp.class,new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp result) {
                bean.setInvited(true);
                mInvitedAdapter.notifyDataSetChanged();
                showSnackBar("邀请回答成功");
            }

            @Override
            public void onFailure(String message) {
                // On failure the row keeps its invite button, so the user can tap it again.
                showSnackBar("邀请失败");
            }
        });
    }
}
