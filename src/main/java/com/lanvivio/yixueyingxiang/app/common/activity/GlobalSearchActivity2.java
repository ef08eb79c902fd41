/*
 * A search screen with a switchable overlay above four result tabs (posts, videos, challenges,
 * courseware). While the user types, every text change updates the overlay: empty input shows
 * search history and hot tags, and non-empty input shows suggestions fetched from the server.
 * Committing a keyword hides the overlay, resets all four fragments and reloads only the visible
 * tab; the other tabs reload when they are selected. History is read from the cache after the
 * views are set up, kept most-recent-first by addToHistory, and written back in finish.
 * setListeners relies on the views and adapters created in initBodyViews.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.HotSearchBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.RestListBean;
import com.lanvivio.yixueyingxiang.app.common.adapter.IndicatorFragmentAdapter;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchChallengeFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchPostFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchSlideFragment2;
import com.lanvivio.yixueyingxiang.app.common.fragment.SearchVideoFragment2;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.DoCacheUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.FlowLayout;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.NoScrollListView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.OverlayContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity2 extends CommonActivity {
    /**
     * Overlay child shown when the trimmed input is empty; it also holds the hot-tag flow layout,
     * the history list and the clear-history text.
     */
    private View mSearchHistoryView;
    private View mSearchTipsView;
    /**
     * Set to true only by a successful searchAction; finish uses it to decide whether to close
     * just the overlay or the whole activity.
     */
    private boolean mSearched;
    /**
     * True when the last suggestion reply was empty and mSearchTips holds a single placeholder
     * echoing the input; the tips adapter then renders that row differently.
     */
    private boolean mNoSearchTips;

    private ImageView mClearText;
    private List<HotSearchBean> mHotTags = new ArrayList<>();
    private CommonAdapter<String> mHistoryAdapter;
    private CommonAdapter<DiseaseBean> mTipsAdapter;
    /**
     * Backing list of mHistoryAdapter, mutated in place so notifyDataSetChanged sees the changes;
     * kept most recent first, deduplicated, capped at 100, and persisted under "search_history".
     */
    private List<String> mHistoryRecords = new ArrayList<>();
    /**
     * Backing list of mTipsAdapter, cleared and refilled in place by fetchSearchTips.
     */
    private List<DiseaseBean> mSearchTips = new ArrayList<>();
    private TextView mClearHistoryText;
    private FlowLayout mHistoryHotTagContainer;
    /**
     * The last committed keyword, never null; it starts from the intent extra and changes when a
     * history row, tip or hot tag is tapped or a search succeeds.
     */
    private String mSearchKey = "";
    private EditText mSearchBoxEdt;
    private FixedIndicatorView mIndicator;
    private SViewPager mViewPager;
    private SearchPostFragment2 mSearchPostFragment;
    private SearchSlideFragment2 mSlideFragment;
    private List<Fragment> mFragmentList;
    /**
     * Tab titles, whose order must match mFragmentList and the indices used in reloadFragments.
     */
    private String[] mTitle;
    private NoScrollListView mHistoryListView;
    private ListView mTipsListView;
    private TextView mConfirmBtn;
    private IndicatorViewPager mIndicatorViewPager;
    private SearchVideoFragment2 mVideoFragment;
    private SearchChallengeFragment2 mChallengeFragment;
    private TextView mCancelBtn;
    private OverlayContainerLayout mOverlayContainer;

    /**
     * Opens the screen for a result with an optional preset keyword; the caller receives the
     * result in its onActivityResult under requestCode.
     */
    public static void startSelf(Activity activity, String searchKey, int requestCode) {
        Intent intent = new Intent(activity, GlobalSearchActivity2.class);
        intent.putExtra("search_key", searchKey);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();

        // A missing or empty extra becomes "", so later length() and equals() calls on mSearchKey
        // never see null.
        String searchKey = getIntent().getStringExtra("search_key");
        mSearchKey = TextUtils.isEmpty(searchKey) ? "" : searchKey;

        // Index 0 to 3 map to posts, videos, challenges and courseware, the same order as the
        // fragments added below.
        mTitle = new String[]{"帖子", "视频", "挑战", "课件"};
    }

    /**
     * 请务必将具体的View设置操作放到此方法中实现，比如findViewById()、显示数据等操作
     *
     * @param bodyView 当前页面布局View  如果当前页面为头布局则为null
     */
    @Override
    public void initBodyViews(View bodyView) {
        MobclickAgent.onEvent(mContext, "globalSearch");
        //搜索框下覆盖层的两种布局
        mSearchHistoryView = View.inflate(this, R.layout.layout_search_history, null);
        // Both overlay layouts are inflated once and swapped in and out by showOverlay, so the
        // container holds exactly one of them at a time; the history view starts as its child.
        mSearchTipsView = View.inflate(this, R.layout.layout_search_tip_list, null);

        mOverlayContainer = getView(R.id.global_search_overlay_container);
        //默认将历史搜索界面添加到覆盖层
        mOverlayContainer.addView(mSearchHistoryView);

        mClearHistoryText = getView(mSearchHistoryView, R.id.search_history_clear);
        mHistoryHotTagContainer = getView(mSearchHistoryView, R.id.search_history_flow_layout_hot);
        mHistoryListView = getView(mSearchHistoryView, R.id.search_history_list);
        // Both layouts reuse the same list id, so each list is looked up inside its own inflated
        // view rather than in the activity.
        mTipsListView = getView(mSearchTipsView, R.id.search_history_list);

        mHistoryHotTagContainer.setImMultiLines(true);

        mConfirmBtn = getView(R.id.common_search_iv_confirm);
        mCancelBtn = getView(R.id.common_search_tv_cancel);
        mSearchBoxEdt = getView(R.id.common_search_edt_box);
        mClearText = getView(R.id.common_search_iv_delete);
        mIndicator = getView(R.id.global_search_tab_indicator);
        mViewPager = getView(R.id.global_search_view_pager);

        // Every fragment is created with the initial keyword; the video list URL adds the query
        // parameter charge=yes.
        mSearchPostFragment = SearchPostFragment2.newInstance(Urls.SEARCH_FEED, mSearchKey, true);
        mVideoFragment = SearchVideoFragment2.newInstance(Urls.VIDEOS + "?charge=yes", mSearchKey, true);
        mChallengeFragment = SearchChallengeFragment2.newInstance(Urls.CHALLENGE_LIST, mSearchKey, true);
        mSlideFragment = SearchSlideFragment2.newInstance(mSearchKey);

        // List position is the tab index, and reloadFragments switches on these same positions, so
        // reordering here requires changing both.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(mSearchPostFragment);
        mFragmentList.add(mVideoFragment);
        mFragmentList.add(mChallengeFragment);
        mFragmentList.add(mSlideFragment);

        mIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(
                ContextCompat.getColor(this, R.color.theme_color), ContextCompat.getColor(this, R.color.text_color_default)));

        mIndicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        mIndicatorViewPager.setAdapter(new IndicatorFragmentAdapter(this, mTitle, mFragmentList).setTabTextSize(16));

        // The indicator bar is 2 scaled units tall and 66 wide; with Screen.SCALE at 3 that gives
        // 6 px by 198 px.
        ColorBar colorBar = new ColorBar(mContext, ContextCompat.getColor(this, R.color.bg_other_indicator), (int) (2 *
                Screen.SCALE));
        colorBar.setWidth((int) (66 * Screen.SCALE));
        mIndicatorViewPager.setIndicatorScrollBar(colorBar);

        mHistoryAdapter = new CommonAdapter<String>(mContext, mHistoryRecords, R.layout.listview_history_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.history_item_text, item);
            }
        };

        mTipsAdapter = new CommonAdapter<DiseaseBean>(mContext, mSearchTips, R.layout.listview_search_tips_item) {
            @Override
            public void convert(ViewHolder helper, DiseaseBean item) {
                // With the placeholder row the text reads 查找"key", for example 查找"abc", while
                // tapping the row still searches the bare key stored in getCn().
                if (mNoSearchTips){
                    helper.setText(R.id.history_item_text, "查找\"" + item.getCn()+"\"");
                }else {
                    helper.setText(R.id.history_item_text, item.getCn());
                }
            }
        };

        mHistoryListView.setAdapter(mHistoryAdapter);
        mTipsListView.setAdapter(mTipsAdapter);

        // Showing the keyboard is deferred by 300 ms through the edit box's message queue instead
        // of being requested inside setup.
        mSearchBoxEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(mSearchBoxEdt);
            }
        }, 300);
    }

    /**
     * 请务必在该方法中给相应的View设置监听器
     */
    @Override
    protected void setListeners() {
        mSearchHistoryView.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mClearText.setOnClickListener(this);
        // This listener is replaced further down by one that only calls showOverlay, so clicks on
        // the box never reach onClickEvent.
        mSearchBoxEdt.setOnClickListener(this);
        mClearHistoryText.setOnClickListener(this);

        // Any touch-down anywhere on the overlay dismisses the keyboard, whether or not a child
        // view then handles the touch.
        mOverlayContainer.setOnDispatchTouchEventListener(new OverlayContainerLayout.OnDispatchTouchEventListener() {
            @Override
            public void OnDispatchTouchEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissSoftKeyboard();
                }
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the text watcher, which shows the tips overlay and starts
                // a tip request; searchAction right after hides the overlay again, and a late tip
                // reply only refreshes the hidden list.
                mSearchKey = mHistoryRecords.get(position);
                mSearchBoxEdt.setText(mSearchKey);
                mSearchBoxEdt.setSelection(mSearchKey.length());
                searchAction();
            }
        });

        mTipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSearchKey = mSearchTips.get(position).getCn();
                mSearchBoxEdt.setText(mSearchKey);
                mSearchBoxEdt.setSelection(mSearchKey.length());
                searchAction();
            }
        });

        mSearchBoxEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action or a hardware Enter key commits the search; returning true
                // consumes the event so the editor does nothing further with it.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent
                        .KEYCODE_ENTER)) {
                    searchAction();
                    return true;
                }
                return false;
            }
        });

        mSearchBoxEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit toggles the clear icon, re-picks the overlay child and asks for tips;
                // empty input switches to the history view and clears the tips without a request.
                if (s.length() > 0) {
                    mClearText.setVisibility(View.VISIBLE);
                } else {
                    mClearText.setVisibility(View.GONE);
                }
                showOverlay();
                fetchSearchTips();
            }
        });
        mSearchBoxEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay();
            }
        });

        // Because the watcher is already attached, a preset keyword immediately shows the tips
        // overlay and fetches suggestions for it.
        mSearchBoxEdt.setText(mSearchKey);//必须在TextChangeListener后设置，否则监听失效
        mSearchBoxEdt.setSelection(mSearchKey.length());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the newly selected tab with the committed keyword; this is how tabs
                // reset by searchAction catch up when the user swipes to them.
                reloadFragments(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Makes the overlay visible and picks its child from the trimmed input: non-empty text selects
     * the tips view, and empty or blank text such as "  " selects the history view. The child is
     * swapped only when it differs, so repeated calls on each keystroke do not re-add the view.
     */
    private void showOverlay() {
        mOverlayContainer.setVisibility(View.VISIBLE);
        
        String key = mSearchBoxEdt.getText().toString().trim();
        View currentView = mOverlayContainer.getChildAt(0);
        if (!TextUtils.isEmpty(key)) {
            //当有输入时，显示搜索提示覆盖层
            if (currentView != mSearchTipsView){
                mOverlayContainer.removeAllViews();
                mOverlayContainer.addView(mSearchTipsView);
            }
        }else {
            if (currentView != mSearchHistoryView){
                mOverlayContainer.removeAllViews();
                mOverlayContainer.addView(mSearchHistoryView);
            }
        }
    }

    /**
     * 请务必将数据加载、填充等操作放到此方法中实现
     */
    @Override
    protected void dealLogicAfterInitViews() {
        // Returns null when nothing has been stored yet; the cast matches the ArrayList that
        // finish writes under the same key.
        ArrayList<String> items = (ArrayList<String>) DoCacheUtil.get(mContext).getAsObject("search_history");
        if (items != null) {
            mHistoryRecords.addAll(items);
        }
        // A preset keyword counts as a search and moves to the front of the history.
        if (!TextUtils.isEmpty(mSearchKey)) {
            addToHistory(mSearchKey);
        }
        // Hot tags are requested once per screen; their views are appended when the reply arrives.
        getTags();
    }

    /**
     * 当Activity涉及多个View且都设置了监听器，作用是将监听方法分发，使之更清晰；
     * 如果Activity不涉及多个View或没有设置监听器不需要重写此方法
     *
     * @param viewId 当前被点击的View ID
     * @param v      当前被点击的View
     */
    @Override
    protected void onClickEvent(int viewId, View v) {
        switch (viewId) {
            // Only the in-memory list is emptied; the cache is overwritten with the empty list
            // when finish persists the history.
            case R.id.search_history_clear:
                //清除历史记录
                mHistoryRecords.clear();
                mHistoryAdapter.notifyDataSetChanged();
                break;
            case R.id.common_search_iv_confirm:
                searchAction();
                break;
            // Clearing the text fires the watcher, which hides the clear icon, switches the
            // overlay to history and empties the tips.
            case R.id.common_search_iv_delete:
                showKeyboard(mSearchBoxEdt);
                mSearchBoxEdt.setText("");
                break;
            // The cancel event is logged only when no keyword has been committed; finish may then
            // only hide the overlay rather than close the screen.
            case R.id.common_search_tv_cancel:
                if (TextUtils.isEmpty(mSearchKey)) {
                    MobclickAgent.onEvent(mContext, "searchCanceled");
                }
                dismissSoftKeyboard();
                finish();
                break;

        }
    }

    /**
     * Reads the trimmed box text, not mSearchKey, so taps elsewhere must set the box text first.
     * An empty key shows a prompt and changes no state. Example: on tab 2 a search for "x" resets
     * all four fragments but reloads only the challenge fragment; swiping to tab 0 later reloads
     * posts through onPageSelected.
     */
    private void searchAction() {
        String searchKey = mSearchBoxEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(searchKey)) {
            dismissSoftKeyboard();
            mOverlayContainer.setVisibility(View.GONE);
            mSearchKey = searchKey;
            mSearched = true;
            resetFragments();//修改关键字后需要全部重置，以实现切换后自动搜索
            reloadFragments(mViewPager.getCurrentItem());
            addToHistory(mSearchKey);

            if (!mSearchKey.equals(searchKey)) {
            }
        } else {
            showSnackBar("请输入关键字");
        }
    }
    private void resetFragments() {
        mSearchPostFragment.resetFragment();
        mChallengeFragment.resetFragment();
        mVideoFragment.resetFragment();
        mSlideFragment.resetFragment();
    }

    /**
     * Does nothing while no keyword is committed or for an index outside 0 to 3.
     */
    private void reloadFragments(int currentIndex) {
        if (!TextUtils.isEmpty(mSearchKey)) {
            switch (currentIndex) {
                case 0:
                    mSearchPostFragment.reloadByKey(mSearchKey);
                    break;
                case 1:
                    mVideoFragment.reloadByKey(mSearchKey);
                    break;
                case 2:
                    mChallengeFragment.reloadByKey(mSearchKey);
                    break;
                case 3:
                    mSlideFragment.reloadByKey(mSearchKey);
                    break;
            }
        }
    }

    /**
     * Requests disease suggestions for the trimmed input; an empty input clears the list locally
     * and sends no request.
     */
    private void fetchSearchTips() {
        final String key = mSearchBoxEdt.getText().toString().trim();
        String url = new RestUrlBuilder(Urls.ROOT + "/diseases/").addParam("search", key).build();
        if (TextUtils.isEmpty(key)) {
            mSearchTips.clear();
            mTipsAdapter.notifyDataSetChanged();
            return;
        }
        objectGetRequest(url, new TypeToken<RestListBean<DiseaseBean>>() {
                }.getType(), new RequestCallback<RestListBean<DiseaseBean>>() {
            @Override
            public void onSuccess(RestListBean<DiseaseBean> response) {

                List<DiseaseBean> list = response.getResults();
                String currentInput = mSearchBoxEdt.getText().toString().trim();
                // Replies are applied only if the box still holds the key they were requested for,
                // so a late reply cannot overwrite newer tips. Example: the user types "ab" then
                // "abc", and the reply for "ab" arrives while the box shows "abc", so it is
                // ignored.
                if (currentInput.equals(key)){
                    mSearchTips.clear();
                    if (!CollectionsUtil.isEmpty(list)) {
                        mSearchTips.addAll(list);
                        mNoSearchTips = false;
                    }else {
                        // An empty result becomes a single row carrying the typed key, so the list
                        // always offers something to tap; mNoSearchTips switches its label.
                        DiseaseBean tip = new DiseaseBean();
                        tip.setCn(key);
                        mSearchTips.add(tip);
                        mNoSearchTips = true;
                    }
                    
                    mTipsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                LogD("-------------->onFailure");
            }
        });
    }

    /**
     * Fetches hot search terms and turns each one into a clickable single-line tag appended to the
     * history view's flow layout. Tapping a tag copies its text into the box and runs
     * searchAction.
     */
    private void getTags() {
        objectGetRequest(Urls.HOT_SEARCH, new TypeToken<RestListBean<HotSearchBean>>() {
        }.getType(), new RequestCallback<RestListBean<HotSearchBean>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(RestListBean<HotSearchBean> response) {
                List<HotSearchBean> list = response.getResults();
                if (!CollectionsUtil.isEmpty(list)) {
                    mHotTags.clear();
                    mHotTags.addAll(list);
                    for (int i = 0; i < mHotTags.size(); i++) {
                        TextView hotTag = new TextView(mContext);
                        hotTag.setGravity(Gravity.CENTER);
                        hotTag.setClickable(true);
                        hotTag.setTextSize(15);
                        hotTag.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                        hotTag.setBackgroundResource(R.drawable.checkable_background);
                        hotTag.setLines(1);
                        hotTag.setEllipsize(TextUtils.TruncateAt.END);
                        hotTag.setText(mHotTags.get(i).getTerm());
                        hotTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissSoftKeyboard();
                                // The tag's displayed text is the keyword, so it matches getTerm()
                                // of the corresponding bean.
                                mSearchKey = ((TextView) v).getText().toString();
                                mSearchBoxEdt.setText(mSearchKey);
                                mSearchBoxEdt.setSelection(mSearchKey.length());
                                searchAction();
                            }
                        });
                        mHistoryHotTagContainer.addView(hotTag);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                LogUtil.e(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Moves the key to the front, deduplicating it first and trimming the list to 100 entries.
     * Example: ["a","b","c"] plus "b" gives ["b","a","c"], and a 101st distinct key drops the
     * oldest entry at index 100.
     */
    private void addToHistory(String key) {
        if (mHistoryRecords.contains(key)) {
            mHistoryRecords.remove(key);
        }
        mHistoryRecords.add(0, key);
        // 保存100条历史
        while (mHistoryRecords.size() > 100) {
            mHistoryRecords.remove(100);
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // When the overlay is visible after at least one search, this call only hides the overlay
        // and the keyboard and the activity stays open; otherwise history is persisted and the
        // activity closes.
        if (mOverlayContainer.getVisibility() == View.VISIBLE
                && mSearched){
            mOverlayContainer.setVisibility(View.GONE);
            dismissSoftKeyboard();
        }else {
        DoCacheUtil.get(mContext).put("search_history", (ArrayList) mHistoryRecords);
        super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 carrying the weiboShareResult extra is shown as a snackbar.
        if (requestCode == 1 && data != null) {
            String weiboShareResult = data.getStringExtra("weiboShareResult");
            showSnackBar(weiboShareResult);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_global_search;
    }

    @Override
    public int getHeadViewId() {
        return 0;
    }
}
