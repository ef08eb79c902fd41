/*
 * Shows the home feed in a pull-to-refresh list with a navigation bar that hides and reappears as
 * the user scrolls, and lets the user narrow the feed by category. Each network call goes through
 * a MyRequest added to the APP queue. Its callbacks write results into CacheModel and call
 * notifyDataSetChanged on an adapter built over CacheModel.getHomeData(). The static feedUrl is
 * the state these calls share: updateCategory replaces it after a non-empty category result, and
 * the refresh, paging and reload requests all read it. onCreateView wires the views, listeners,
 * adapter and Handler and starts the first feed, notice and category loads, so the other methods
 * assume it ran first.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.CategoryResp;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.ui.home.DiscoverActivity;
import com.lanvivio.yixueyingxiang.ui.home.ListViewAdapter;
import com.lanvivio.yixueyingxiang.ui.home.SearchActivity;
import com.lanvivio.yixueyingxiang.view.CategoryPopupwindow;
import com.lanvivio.yixueyingxiang.view.PullToRefreshLayout;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FragmentHome extends Fragment implements RefreshListView.OnLoadListener,RefreshListView.OnRefreshListener {
    /**
     * Static, so the selected feed URL is shared by every FragmentHome instance and outlives any
     * one of them. It starts as the unfiltered home feed, and updateCategory swaps it to a
     * category feed.
     */
    public static String feedUrl = Constant.getHomeData;
    private RefreshListView mListView;
    Button discover;
    @Bind(R.id.text_category)TextView categoryName;
    @Bind(R.id.search)TextView search;
    private Handler mHandler;
    /**
     * Touch tracking for the list. lastEventY holds the Y of the previous move event, and eventY
     * holds the change between the two move events before that. Both are reset to 0 on ACTION_UP,
     * and a 0 in lastEventY means no move has been seen yet in this gesture.
     */
    private float eventY = 0;
    private float lastEventY = 0;
    private RelativeLayout navigation;
    private Context mContext;
    /**
     * True while the navigation bar is shown. showNavigation and hideNavigation check and flip it
     * so each animation runs only on a real change of state.
     */
    private Boolean isNevShow = true;
    /**
     * Built in onCreateView over the list from CacheModel.getHomeData(). The response handlers
     * update CacheModel and then call notifyDataSetChanged on it.
     */
    public ListViewAdapter adapter;
    RelativeLayout category;
    ImageView arrows;

    // 首页数据获取借口调用

    public void updateData(){
        // Reloads the first page of the current feed without the progress dialog or a
        // pull-to-refresh callback. A non-empty result replaces the cached home data, and an empty
        // one shows a "nothing found" tip. In both cases, and on error with a size of 0, the list
        // is given the result size and told that loading ended.
        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET, HomeResp.class, feedUrl,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() > 0) {
                            CacheModel.reloadHomeData(response);
                            adapter.notifyDataSetChanged();
                        } else {
                            APP.showTip(mContext, "未搜索到内容");
                        }
                        mListView.setResultSize(list.size());
                        mListView.onLoadComplete();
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
    // 首页分类获取借口调用

    public void getCategoryData(){
        // Fetches the category lists into CacheModel. On failure the cache is left as it was and a
        // network tip is shown.
        MyRequest<CategoryResp> req = new MyRequest<>(Request.Method.GET, CategoryResp.class, Constant.getCategory,
                new Response.Listener<CategoryResp>() {
                    @Override
                    public void onResponse(CategoryResp response) {
                            CacheModel.setCategoryData(response);
                            CategoryBean bean = new CategoryBean();
                            bean.setName("全部");
                            // Inserted after setCategoryData so an entry named 全部 sits at position
                            // 0 of both the anatomy and specialty lists later handed to
                            // CategoryPopupwindow. updateCategory maps that name back to the
                            // unfiltered feed. Only the specialty entry is marked selected.
                            CacheModel.getCategoryData().getAnatomy().add(0, bean);
                            CategoryBean model = new CategoryBean();
                            model.setName("全部");
                            model.setSelected(true);
                            CacheModel.getCategoryData().getSpecialty().add(0, model);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
            }
        }, null);
        APP.getQueue().add(req);
    }
    //=====================实现view创建过程======================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must follow inflation so that categoryName and search exist before
        // resetFont and the click listeners use them.
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, mView);
        AppUtil.resetFont(categoryName,FontManager.Element.CANCEL);
        AppUtil.resetFont(search,FontManager.Element.SEARCH);
        mListView = (RefreshListView) mView.findViewById(R.id.content_view);
        navigation = (RelativeLayout) mView.findViewById(R.id.navigation);
        discover = (Button)mView.findViewById(R.id.discover);
        category = (RelativeLayout)mView.findViewById(R.id.category);
        arrows = (ImageView)mView.findViewById(R.id.category_arrows);
        //=========================================设置点击事件Listener，实现点击事件============
        mListView.setScroll(new RefreshListView.scroll() {
            @Override
            public void onScrollState(int scrollState) {
                // When scrolling stops with the first or second item at the top (first visible
                // position 0 or 1), the bar is hidden.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if(mListView.getFirstVisiblePosition() < 2){
                            hideNavigation();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // 列表触摸监听：注意手指上下滑动和行为的结合

        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Decides on each move event using the delta from the previous pair of moves, because
            // eventY is updated only after the check. Example: moves at Y 300, 310 and 320 give no
            // action on the first (lastEventY is 0) or the second (eventY is still 0). On the
            // third, eventY is 10, which is over the 2-pixel threshold and positive (the finger is
            // moving down). The bar is then shown if the first visible position is above 1, and
            // hidden otherwise. A negative delta always hides it. Returning false lets the list
            // still scroll on the same events.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Reset at the end of each gesture so that the next gesture's first move
                        // only records a position.
                        lastEventY = 0;
                        eventY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int visiblePosition = mListView.getFirstVisiblePosition();
                        // 列表滚动到最前面时隐藏导航栏
                        if (lastEventY != 0) {
                            if (Math.abs(eventY) > 2) {
                                if (eventY > 0) {
                                    if(visiblePosition > 1) {
                                        showNavigation();
                                    }else {
                                        hideNavigation();
                                    }
                                } else {
                                    hideNavigation();
                                }
                            }
                            eventY = event.getY() - lastEventY;
                        }
                        lastEventY = event.getY();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The fragment itself handles pull-down refresh (toRefresh) and load-more (onLoad) for the
        // list.
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        // The adapter and mHandler are created before any request starts and before any list
        // callback posts to the handler.
        adapter = new ListViewAdapter(0,mContext,CacheModel.getHomeData());
        mListView.setAdapter(adapter);
        mHandler = new Handler();
        // Start-up loads: the first feed page with the progress dialog and no pull-to-refresh
        // layout, then the notice broadcast, then the category lists used by the popup.
        getHomeRespData(null);
        updateNotice();
        getCategoryData();
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.startAction(mContext);
            }
        });

        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow turns with the 180-degree animation when the popup opens and with the
                // 360-degree one on dismiss. clearAnimation first drops any animation still
                // running on it.
                Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.arrows_rotating_180);
                animation.setInterpolator(new AccelerateInterpolator());
                arrows.clearAnimation();
                arrows.setAnimation(animation);
                arrows.startAnimation(animation);
               // A new popup is built on each click and filled with whatever CacheModel holds at
               // that moment. Anatomy choices reach updateCategory with what 0, and specialty
               // choices with what 1.
               final CategoryPopupwindow morePopWindow = new CategoryPopupwindow(mContext);
                morePopWindow.setData(CacheModel.getCategoryData());
                morePopWindow.setListener(new CategoryPopupwindow.ClicksListener() {
                    @Override
                    public void onClickSpecialty(int position,List<CategoryBean> beanList) {
                        String  name = beanList.get(position).getName();
                        updateCategory(1,position,name,categoryName);
                    }
                    @Override
                    public void onClickAnatomy(int position,List<CategoryBean> beanList) {
                        String  name = beanList.get(position).getName();
                        updateCategory(0,position,name,categoryName);
                    }
                });
                morePopWindow.showPopupWindow(navigation);
                morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.arrows_rotating_360);
                        animation.setInterpolator(new AccelerateInterpolator());
                        arrows.setAnimation(animation);
                        arrows.startAnimation(animation);
                    }
                });
            }
        });
        discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscoverActivity.startAction(mContext, Constant.news);
            }
        });
        return mView;
    }

    /**
     * Flips stackFromBottom to true if needed and then always back to false, so the flag ends
     * false whatever it was before. Each change of the flag makes the list request a new layout;
     * updateCategory takes this step before loading a new category's data.
     */
    public void updateToTop(){
        if(!mListView.isStackFromBottom()){
            mListView.setStackFromBottom(true);
        }
        mListView.setStackFromBottom(false);
    }

    /**
     * Acts only when the bar is hidden. It refreshes the label from APP.categoryName, makes the
     * bar VISIBLE, plays the enter animation and re-enables focus, clicks and the enabled state.
     */
    public void showNavigation() {
        if (!isNevShow) {
            categoryName.setText(APP.categoryName);
            navigation.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.navigation_enter);
            animation.setInterpolator(new AccelerateInterpolator());
            navigation.setAnimation(animation);
            navigation.startAnimation(animation);
            navigation.setFocusable(true);
            navigation.setClickable(true);
            navigation.setEnabled(true);
            isNevShow = true;
        }
    }

    /**
     * Acts only when the bar is shown. It plays the exit animation and disables focus, clicks and
     * the enabled state rather than changing visibility, then records the hidden state.
     */
    public void hideNavigation() {
        if (isNevShow) {
            System.out.println("hide");
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.navigetion_exit);
            animation.setInterpolator(new AccelerateInterpolator());
            navigation.setAnimation(animation);
            navigation.startAnimation(animation);
            navigation.setFocusable(false);
            navigation.setClickable(false);
            navigation.setEnabled(false);
            isNevShow = false;
        }
    }

    // 首页数据获取借口调用 显示 ui

    public void getHomeRespData(final PullToRefreshLayout prl){
        // Loads the first page of the current feed behind MainActivity's progress dialog, which
        // both callbacks hide. prl is null for the start-up call. When it is given, it gets
        // refreshFinish(0) after a response and refreshFinish(1) after an error. This loader
        // notifies the adapter even for an empty result, and it calls onLoadComplete only for a
        // non-empty one.
        MainActivity.showDialog();
        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET, HomeResp.class, feedUrl,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() > 0) {
                            CacheModel.reloadHomeData(response);
                            mListView.onLoadComplete();
                        } else {
                            APP.showTip(mContext, "未搜索到内容");
                        }
                        adapter.notifyDataSetChanged();
                        mListView.setResultSize(list.size());
                        MainActivity.hideDialog();
                        if(prl != null )
                            prl.refreshFinish(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MainActivity.hideDialog();
                APP.showTip(mContext, "请检查网络");
                mListView.setResultSize(0);
                mListView.onLoadComplete();
                if(prl != null)
                    prl.refreshFinish(1);
            }
        }, null);
        APP.getQueue().add(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current cache each time the fragment returns to the
        // foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends a broadcast with action RefreshNotice and extra what=user_status from the fragment's
     * context. It is sent at start-up, on each refresh and on each load-more.
     */
    private void updateNotice(){
        Intent i = new Intent();
        i.setAction("RefreshNotice");
        i.putExtra("what","user_status");
        mContext.sendBroadcast(i);
    }

    /**
     * Loads the next page of the current feed. The offset is the size of
     * CacheModel.getHomeImage(), and a non-empty page is handed to CacheModel.loadHomePosts. An
     * empty page shows a "no more" tip. In every outcome the list gets the page size (0 on error)
     * followed by onLoadComplete.
     */
    private void geneItems() {
        updateNotice();
        Class c = HomeResp.class;
        int page = CacheModel.getHomeImage().size();
        // Appends offset with & when feedUrl already has a query string, as a category feed does,
        // and with ? otherwise. Example: with 20 entries cached, a URL ending in ?category=X
        // becomes ...?category=X&offset=20.
        String url =  feedUrl + (feedUrl.contains("?") ? "&" : "?") + "offset=" + page;
        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET, c, url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        @SuppressWarnings("unchecked")
                        List<MessageBean> list = response.getData();
                        if (list.size() < 1)
                            APP.showTip(mContext, "没有更多了！亲~");
                        else {
                            CacheModel.loadHomePosts(list);
                            CacheModel.getHomeImage();
                            adapter.notifyDataSetChanged();
                        }
                        mListView.setResultSize(list.size());
                        mListView.onLoadComplete();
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
    @SuppressWarnings("unchecked")
    private void refresh() {
        updateNotice();
        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET, HomeResp.class, feedUrl,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if(list.size() > 0) {
                            CacheModel.reloadHomeData(response);
                            adapter.notifyDataSetChanged();
                        }else{
                            APP.showTip(mContext, "未搜索到内容");
                        }
                            mListView.setResultSize(list.size());
                        mListView.onRefreshComplete();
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

    @Override
    public void toRefresh() {
        // Runs refresh on mHandler after 500 ms. mHandler was created in onCreateView, so refresh
        // runs on the thread that created it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }

    @Override
    public void onLoad() {
        // Load-more waits 100 ms before calling geneItems on the same handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems();
            }
        }, 100);
    }


    /**
     * Loads the feed for a picked category and commits to it only if it returns posts. In that
     * case feedUrl, APP.categoryName, the label and the selected entry in CacheModel all change
     * together, and the list is reset and reloaded. An empty result leaves the old feed and
     * selection in place and shows a tip; an error only shows a tip. what picks the list (0 for
     * anatomy, 1 for specialty), and position is the index in that list.
     */
    private void updateCategory(final int what, final int position,final  String name,final TextView categoryName){
        String xmlUTF8 = "";
        try {
            // UTF-8 is a charset every Java platform must support, so xmlUTF8 ends up holding the
            // URL-encoded name.
            xmlUTF8 = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url;
        // 全部 is the entry getCategoryData puts first in each list, and it maps back to the
        // unfiltered home feed. Any other name is sent, URL-encoded, as the category query
        // parameter.
        if("全部".equals(name)){
            url= Constant.getHomeData;
        }else{
            url= Constant.getCategoryFeed+"?category=" + xmlUTF8;
        }
        // A final copy of the URL so the response callback can store it in feedUrl.
        final String s = url;
        MyRequest<HomeResp> req = new MyRequest<>(Request.Method.GET, HomeResp.class, url,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> list = response.getData();
                        if (list.size() > 0) {
                            feedUrl = s;
                            CacheModel.resetCategoryData();
                            String showName = name;
                            // The label is capped at three characters, so a five-character name
                            // shows only its first three. That short form is also what
                            // showNavigation later restores from APP.categoryName.
                            if(showName.length() > 3){
                                showName = showName.substring(0,3);
                            }
                            APP.categoryName = showName;
                            categoryName.setText(showName);
                            if(what == 0){
                                CacheModel.SelectedAnatomy(position);
                            }else{
                                CacheModel.SelectedSpecialty(position);
                            }
                            // Done before reloadHomeData so the list starts from the top for the
                            // new category.
                            updateToTop();
                            CacheModel.reloadHomeData(response);
                            adapter.notifyDataSetChanged();
                        } else {
                            APP.showTip(mContext, "未搜索到内容");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
            }
        }, null);
        APP.getQueue().add(req);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the ViewBinder's unbind, which sets categoryName and search to null. The view
        // fields found with findViewById keep their references.
        ButterKnife.unbind(this);
    }


}
