/*
 * Shows one disease encyclopedia entry. It reads the id and name from the launching intent,
 * fetches the detail from the server, and fills four sections: up to two cases, up to two
 * courseware items, the first knowledge paragraph and a list of related diseases. The fetched bean
 * is kept in mDiseaseDetailBean, and click handling depends on it. Pull-to-refresh, on either the
 * content or the error cover, repeats the same request, and each response redraws every section.
 */
package com.lanvivio.yixueyingxiang.app.baike.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseDetailBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.KnowledgeBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.PostsBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareRecommendActivity;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ListViewUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.EmptyView;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 疾病详情.
 * </pre>
 */

public class DiseaseDetailActivity extends CommonActivity {
    /**
     * Stores the id as an int extra. Tapping a related disease calls this method again, so this
     * screen can open another copy of itself.
     */
    public static void startAction(Context context, int encyclopedia_id, String encyclopedia_name) {
        Intent intent = new Intent(context, DiseaseDetailActivity.class);
        intent.putExtra("encyclopedia_id", encyclopedia_id);
        intent.putExtra("encyclopedia_name", encyclopedia_name);
        context.startActivity(intent);
    }

    private TextView mPostsMore, mCoursewareMore, mKnowledgeMore;
    private ImageView mPostsFirstImage, mPostsNextImage, mCoursewareFirstImage, mCoursewareNextImage;
    private TextView mPostsFirstText, mPostsNextText, mCoursewareFirstText, mCoursewareNextText, mKnowledgeText;
    private LinearLayout mPostsFirst, mPostsNext, mLinPosts, mCoursewareFirst, mCoursewareNext, mLinCourseware;
    private LinearLayout mLinKnowledge, mLinConnection;
    private ListView mConnectionLv;
    private SwipeRefreshLayout mDiseaseDetailRefresh;
    private ScrollView mScrollView;
    private EmptyView mEmptyViewCover;

    private CommonAdapter<DiseaseBean> mConnectionAdapter;
    /**
     * The related-diseases adapter's backing list. It is filled in place in updateView, so the
     * adapter set up in setAdapter keeps seeing the current contents.
     */
    private ArrayList<DiseaseBean> mConnectionList = new ArrayList<>();

    private String mDiseaseTitle;
    /**
     * Held as a long but always read from an int extra. It is only concatenated into URLs.
     */
    private long mDiseaseId;
    /**
     * Null until the first successful response. onClickEvent treats null as "not loaded" and
     * onFailure treats it as "nothing on screen yet".
     */
    private DiseaseDetailBean mDiseaseDetailBean;

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        mDiseaseTitle = intent.getStringExtra("encyclopedia_name");
        // Read with getIntExtra because startAction stores an int; reading it with getLongExtra
        // would ignore the int and return the default. A missing extra gives id 1.
        mDiseaseId = intent.getIntExtra("encyclopedia_id", 1);
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        // Uses the name from the intent until updateView replaces it with the name from the
        // server.
        setTitle(mDiseaseTitle);
    }

    @Override
    public void initBodyViews(View bodyView) {
        mPostsMore = getView(R.id.entry_detail_posts_more);
        mPostsFirstImage = getView(R.id.entry_detail_posts_first_image);
        mPostsFirstText = getView(R.id.entry_detail_posts_first_text);
        mPostsFirst = getView(R.id.entry_detail_posts_first);
        mPostsNextImage = getView(R.id.entry_detail_posts_next_image);
        mPostsNextText = getView(R.id.entry_detail_posts_next_text);
        mPostsNext = getView(R.id.entry_detail_posts_next);
        mLinPosts = getView(R.id.entry_detail_lin_posts);
        mCoursewareMore = getView(R.id.entry_detail_courseware_more);
        mCoursewareFirstImage = getView(R.id.entry_detail_courseware_first_image);
        mCoursewareFirstText = getView(R.id.entry_detail_courseware_first_text);
        mCoursewareFirst = getView(R.id.entry_detail_courseware_first);
        mCoursewareNextImage = getView(R.id.entry_detail_courseware_next_image);
        mCoursewareNextText = getView(R.id.entry_detail_courseware_next_text);
        mCoursewareNext = getView(R.id.entry_detail_courseware_next);
        mLinCourseware = getView(R.id.entry_detail_lin_courseware);
        mKnowledgeMore = getView(R.id.entry_detail_knowledge_more);
        mKnowledgeText = getView(R.id.entry_detail_knowledge_text);
        mLinKnowledge = getView(R.id.entry_detail_lin_knowledge);
        mConnectionLv = getView(R.id.entry_detail_connection_list);
        mLinConnection = getView(R.id.entry_detail_lin_connection);

        mDiseaseDetailRefresh = getView(R.id.m_swipe_refresh);
        mScrollView = getView(R.id.m_scroll_view);
        mEmptyViewCover = getView(R.id.net_work_error);

        mDiseaseDetailRefresh.setColorSchemeResources(R.color.theme_color);
        // The error cover takes its own refresh colours, since pulling on it also restarts the
        // load.
        mEmptyViewCover.setColorSchemeResources(R.color.theme_color);

        setAdapter();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();

        showLoadingView();
        // The loading view shown here is removed in the request's onFinish through
        // dismissBodyOverlay.
        initDiseaseDetail();
    }

    private void setAdapter() {
        mConnectionAdapter = new CommonAdapter<DiseaseBean>(mContext, mConnectionList, R.layout.entry_detail_connection_list_item) {
            @Override
            public void convert(ViewHolder helper, DiseaseBean item) {
                // Each row shows only the item's getCn() text.
                helper.setText(R.id.connection_list_item, item.getCn());
            }
        };
        mConnectionLv.setAdapter(mConnectionAdapter);
    }

    @Override
    protected void setListeners() {
        mPostsMore.setOnClickListener(this);
        mPostsFirst.setOnClickListener(this);
        mPostsNext.setOnClickListener(this);
        mCoursewareMore.setOnClickListener(this);
        mCoursewareFirst.setOnClickListener(this);
        mCoursewareNext.setOnClickListener(this);
        mLinKnowledge.setOnClickListener(this);
        mKnowledgeMore.setOnClickListener(this);

        mDiseaseDetailRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDiseaseDetail();
            }
        });

        mEmptyViewCover.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDiseaseDetail();
            }
        });

        mConnectionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mConnectionList directly, because that list is the
                // adapter's data.
                DiseaseBean bean = mConnectionList.get(position);
                startAction(mContext, bean.getId(), bean.getCn());
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
        // Before any detail has loaded, any click restarts the request instead of navigating.
        if (mDiseaseDetailBean == null) {
            initDiseaseDetail();
            return;
        }
        List<PostsBean> casesList = mDiseaseDetailBean.getCases();
        List<SlideBean> slidesList = mDiseaseDetailBean.getSlides();
        switch (id) {
            case R.id.entry_detail_posts_more:
                //查看更多病例
                RecommendPostsActivity.startAction(mContext, mDiseaseDetailBean);
                break;
            case R.id.entry_detail_courseware_more:
                //查看更多课件
                CourseWareRecommendActivity.startAction(mContext, mDiseaseDetailBean);
                break;
            case R.id.entry_detail_knowledge_more:
            case R.id.entry_detail_lin_knowledge:
                //知识要点
                String knowledgeUrl = Urls.DISEASES + mDiseaseId + ".html";
                BrowserActivity.startAction(mContext, knowledgeUrl, "");
                break;
            case R.id.entry_detail_posts_first:
                //第一个病例
                if (!CollectionsUtil.isEmpty(casesList)) {
                    PostsBean caseBean = casesList.get(0);
                    PostsDetailsActivity.startAction(mContext, caseBean.getSerial());
                }
                break;
            case R.id.entry_detail_posts_next:
                //第二个病例
                if (!CollectionsUtil.isEmpty(casesList) && casesList.size() > 1) {
                    PostsBean caseBean = casesList.get(1);
                    PostsDetailsActivity.startAction(mContext, caseBean.getSerial());
                }
                break;
            case R.id.entry_detail_courseware_first:
                //第一个课件
                if (!CollectionsUtil.isEmpty(slidesList)) {
                    CourseWareDetailActivity.startAction(mContext, slidesList.get(0));
                }
                break;
            case R.id.entry_detail_courseware_next:
                //第二个课件
                if (!CollectionsUtil.isEmpty(slidesList) && slidesList.size() > 1) {
                    CourseWareDetailActivity.startAction(mContext, slidesList.get(1));
                }
                break;
        }
    }

    /**
     * 获取疾病详情.
     */
    private void initDiseaseDetail() {
        // Sends a GET to DISEASES + id + "/" and parses the response into a DiseaseDetailBean.
        objectGetRequest(Urls.DISEASES + mDiseaseId + "/", DiseaseDetailBean.class, new RequestCallback<DiseaseDetailBean>() {
            @Override
            public void onSuccess(DiseaseDetailBean bean) {
                mEmptyViewCover.setVisibility(View.GONE);
                mDiseaseDetailBean = bean;
                updateView(bean);
            }

            @Override
            public void onFailure(String error) {
                // The error cover appears only when nothing has loaded yet, so a failed refresh
                // leaves earlier content on screen.
                if (mDiseaseDetailBean == null) {
                    mEmptyViewCover.setVisibility(View.VISIBLE);
                }
                showSnackBar("");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure and stops both refresh spinners, whichever one
                // started the request.
                super.onFinish();
                dismissBodyOverlay();
                mDiseaseDetailRefresh.setRefreshing(false);
                mEmptyViewCover.setRefreshing(false);
            }
        });
    }

    private void updateView(DiseaseDetailBean bean) {
        if (bean == null) {
            return;
        }
        // The title shown becomes the server's name for the disease, replacing the one from the
        // intent.
        mDiseaseTitle = bean.getCn();
        setTitle(mDiseaseTitle);

        //病例列表
        List<PostsBean> casesList = bean.getCases();
        // The section is hidden first, so a refresh that returns no cases removes a section shown
        // earlier.
        mLinPosts.setVisibility(View.GONE);
        if (!CollectionsUtil.isEmpty(casesList)) {
            mLinPosts.setVisibility(View.VISIBLE);
            if (casesList.size() >= 1) {
                //病例有一个：第二个隐藏
                mPostsNext.setVisibility(View.INVISIBLE);
                PostsBean firstCaseBean = casesList.get(0);
                mPostsFirstText.setText(firstCaseBean.getIntro_cn());
                // The image URL is rewritten by replacing "-avatar" with "-index", so
                // ".../x-avatar.jpg" becomes ".../x-index.jpg".
                ImageLoader.showImage(firstCaseBean.getImg_small_url().replace("-avatar", "-index"), mPostsFirstImage);

                //病例有两个个：第二个显示
                if (casesList.size() >= 2) {
                    mPostsNext.setVisibility(View.VISIBLE);
                    PostsBean secondCaseBean = casesList.get(1);
                    mPostsNextText.setText(secondCaseBean.getIntro_cn());
                    ImageLoader.showImage(secondCaseBean.getImg_small_url().replace("-avatar", "-index"), mPostsNextImage);
                }
            }
        }

        //课件列表
        List<SlideBean> slidesList = bean.getSlides();
        // The courseware section follows the same pattern: hide first, show when the list has
        // items, fill the first tile and then the second if present.
        mLinCourseware.setVisibility(View.GONE);
        if (!CollectionsUtil.isEmpty(slidesList)) {
            mLinCourseware.setVisibility(View.VISIBLE);
            if (slidesList.size() >= 1) {
                //课件有一个 ： 第二个隐藏
                mCoursewareNext.setVisibility(View.INVISIBLE);
                SlideBean firstSlideBean = slidesList.get(0);
                mCoursewareFirstText.setText(firstSlideBean.getTitle());
                // The courseware cover URL gets the same "-avatar" to "-index" swap as the case
                // images.
                ImageLoader.showImage(firstSlideBean.getCover().replace("-avatar", "-index"), mCoursewareFirstImage);

                //课件有两个个：第二个显示
                if (slidesList.size() >= 2) {
                    mCoursewareNext.setVisibility(View.VISIBLE);
                    SlideBean secondSlideBean = slidesList.get(1);
                    mCoursewareNextText.setText(secondSlideBean.getTitle());
                    ImageLoader.showImage(secondSlideBean.getCover().replace("-avatar", "-index"), mCoursewareNextImage);
                }
            }
        }

        //知识
        List<KnowledgeBean> knowledgeList = bean.getParagraphs();
        mLinKnowledge.setVisibility(View.GONE);
        // Only the first paragraph is shown. Its content is parsed as HTML, so tags render as
        // formatted text.
        if (!CollectionsUtil.isEmpty(knowledgeList)) {
            mLinKnowledge.setVisibility(View.VISIBLE);
            KnowledgeBean knowledgeBean = knowledgeList.get(0);
            String knowledgeContent = knowledgeBean.getContent();
            mKnowledgeText.setText(Html.fromHtml(knowledgeContent));
        }

        //相关联
        List<DiseaseBean> connectionList = bean.getRelated();
        mLinConnection.setVisibility(View.GONE);
        if (!CollectionsUtil.isEmpty(connectionList)) {
            mLinConnection.setVisibility(View.VISIBLE);
            // The shared list is cleared and refilled rather than replaced, so the existing
            // adapter sees the new items when notified.
            mConnectionList.clear();
            mConnectionList.addAll(connectionList);
            // Turning off focus on the list inside the scroll view, and scrolling back to the top,
            // keeps the page at its start after the list changes.
            mConnectionLv.setFocusable(false);
            mConnectionAdapter.notifyDataSetChanged();
            mScrollView.scrollTo(0, 0);
            // Called last, once the new rows are in the adapter.
            ListViewUtil.fixHeight(mConnectionLv);
        }
    }

    @Override
    public int getContentViewId() {
        // Layout that holds every view looked up in initBodyViews.
        return R.layout.activity_disease_detail;
    }
}
