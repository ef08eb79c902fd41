/*
 * Shows a summary title and body in a ListView header, lists related slides below it, and opens a
 * slide's detail screen when one is tapped. Text arrives two ways: as fragment arguments read
 * before the views exist, or through setSummary. setSummary writes straight to the TextViews once
 * initContentViews has built them, and otherwise parks the values in fields for initContentViews
 * to apply. The slides live in one field list that the adapter is built around and that setSummary
 * refills in place.
 */
package com.lanvivio.yixueyingxiang.app.courseware.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public class SummaryFragment extends CommonFragment {

    private TextView mTitleText;
    private TextView mContentText;
    private ListView mRelatedSlidesListView;
    private View mRelatedSlidesDividerView;

    private String mTitle;
    private String mContent;
    private List<SlideBean> mRelatedSlides = new ArrayList<>();
    private CommonAdapter<SlideBean> mAdapter;


    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        // Arguments only fill fields that are still empty, so a title or content given to
        // setSummary before the views were built takes precedence.
        if (getArguments() != null) {
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = getArguments().getString("title");
            }
            if (TextUtils.isEmpty(mContent)) {
                mContent = getArguments().getString("content");
            }
        }
    }

    @Override
    public void initContentViews(View rootView) {
        dismissBodyOverlay();
        mRelatedSlidesListView = getView(R.id.summary_related_slides_lv);
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.layout_fragment_summary_head, null);
        // The header is inflated without a parent and added to the ListView, so it takes position
        // 0 and shifts every slide row down by one.
        mRelatedSlidesListView.addHeaderView(headerView);
        mTitleText = getView(headerView, R.id.summary_title);
        mContentText = getView(headerView, R.id.summary_content);
        mRelatedSlidesDividerView = getView(headerView, R.id.summary_related_slides_divider);

        mTitleText.setText(mTitle);
        mContentText.setText(mContent);
        // The divider stays hidden until setSummary receives a non-empty slide list.
        mRelatedSlidesDividerView.setVisibility(View.GONE);

        mAdapter = new CourseWareAdapter(mActivity, mRelatedSlides, R.layout.listview_slide_item2);
        mRelatedSlidesListView.setAdapter(mAdapter);
    }

    public void setSummary(String title, String content, List<SlideBean> relatedSlideBeans) {
        if (mTitleText != null && mContentText != null) {
            mTitleText.setText(title);
            mContentText.setText(content);
        } else {
            mTitle = title;
            mContent = content;
        }
        // A null or empty list leaves the current slides and the divider as they were.
        if (!CollectionsUtil.isEmpty(relatedSlideBeans)) {
            if (mRelatedSlidesDividerView != null) {
                mRelatedSlidesDividerView.setVisibility(View.VISIBLE);
            }
            // mRelatedSlides is refilled rather than reassigned, because it is the list handed to
            // the adapter when the adapter was created.
            mRelatedSlides.clear();
            mRelatedSlides.addAll(relatedSlideBeans);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void setListeners() {
        mRelatedSlidesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {//position==0的Item是ListView Header所占用的位置
                    // Subtracting one skips the header, so the row tapped at position 3 opens
                    // mRelatedSlides.get(2).
                    CourseWareDetailActivity.startAction(mActivity, mRelatedSlides.get(position - 1));
                }
            }
        });

    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Override
    public int getContentId() {
        return R.layout.fragment_summary;
    }
}
