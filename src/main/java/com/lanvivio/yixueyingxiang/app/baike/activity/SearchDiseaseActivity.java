/*
 * Searches diseases in the local database as the user types, and lists each one's Chinese and
 * English names. Every text change posts a message delayed by 200 ms that carries the text at that
 * moment, and mHandler searches only if the field still holds that text, so a burst of typing ends
 * in one query for the final text. The search key, the search icon, pull-to-refresh and the first
 * load all go through search, which refills mData in place and toggles the empty view. Tapping a
 * row opens that disease's detail screen.
 */
package com.lanvivio.yixueyingxiang.app.baike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.core.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchDiseaseActivity extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message code that marks the delayed search requests handled by mHandler.
     */
    private static final int SEARCH_HANDLER_WHAT = 0x08;
    /**
     * These fields are filled by SearchDiseaseActivity_ViewBinding from the layout and set to null
     * again by its unbind.
     */
    @BindView(R.id.search)
    EditText mEdtSearch;
    @BindView(R.id.to_search)
    ImageView toSearch;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.search_disease_listview)
    ListView mListView;
    @BindView(R.id.search_disease_no_data)
    RelativeLayout noData;
    @BindView(R.id.m_swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;


    private CommonAdapter mAdapter;
    /**
     * Cleared and refilled in place by search; the adapter holds this same list, so
     * notifyDataSetChanged is enough to show new results.
     */
    private List<DiseaseBean> mData = new ArrayList<>();

    public static void startAction(Context context) {
        Intent intent = new Intent(context, SearchDiseaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_search_disease;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }

    @Override
    public void initBodyViews(View view) {
        mSwipeRefresh.setColorSchemeResources(R.color.theme_color);
        mSwipeRefresh.setOnRefreshListener(this);
        mAdapter = new CommonAdapter<DiseaseBean>(mContext, mData, R.layout.view_item) {
            @Override
            public void convert(ViewHolder helper, DiseaseBean item) {
                helper.setText(R.id.name, item.getCn());
                helper.setText(R.id.mark, item.getEn());
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The keyboard request is posted 100 ms later, while the first search below runs at once
        // with whatever text the field holds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(mEdtSearch);
            }
        }, 100);
        search(false);
    }

    @Override
    protected void setListeners() {
        toSearch.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int id = mData.get(i).getId();
                String name = mData.get(i).getCn();
                DiseaseDetailActivity.startAction(mContext, id, name);
            }
        });
        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME search action or a hardware Enter; event may be null for IME
                // actions, hence the check. It returns true even when isDoubleClick suppresses a
                // repeat search, so the action is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    dismissSoftKeyboard();
                    if (!isDoubleClick()) {
                        search(false);
                    }
                    return true;
                }
                return false;
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change queues its own message and earlier ones are not removed; stale ones
                // are filtered out in mHandler by comparing text.
                Message msg = new Message();
                msg.what = SEARCH_HANDLER_WHAT;
                // Snapshot of the text now. If "ab" is typed quickly, messages "a" and "ab" are
                // queued, and when "a" arrives the field holds "ab", so only the "ab" message
                // searches.
                msg.obj = mEdtSearch.getText().toString();
                mHandler.sendMessageDelayed(msg, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.to_search:
                search(false);
                break;
            case R.id.cancel:
                dismissSoftKeyboard();
                // The activity finishes 200 ms after the keyboard is dismissed, not immediately.
                cancel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only the pull-to-refresh path asks for the success snackbar.
        search(true);
    }

    /**
     * Queries with the field's current text, stops the spinner and replaces mData. A null or empty
     * result shows noData and leaves the list empty, and the snackbar appears only when
     * showSuccessMsg is true and results exist.
     */
    private void search(boolean showSuccessMsg) {
        List<DiseaseBean> list = DataBaseHelper.loadPart(mEdtSearch.getText().toString());
        mSwipeRefresh.setRefreshing(false);
        mData.clear();
        if (list != null && list.size() > 0) {
            noData.setVisibility(View.GONE);
            mData.addAll(list);
            if (showSuccessMsg) {
                showSnackBar("刷新成功");
            }
        } else {
            noData.setVisibility(View.VISIBLE);
        }
        // Called in both branches, since mData was cleared either way.
        mAdapter.notifyDataSetChanged();
    }

    //搜索及时刷新
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_HANDLER_WHAT:
                    String nowStr = mEdtSearch.getText().toString();
                    // A message whose text no longer matches the field is dropped without
                    // searching.
                    if (msg.obj.equals(nowStr)) {
                        search(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
