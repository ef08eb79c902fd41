/*
 * Lists the recommended courseware slides carried by a disease detail bean and opens a slide's
 * detail screen when it is tapped. Callers launch it through startAction. The slides are copied
 * once from the intent into a list that the adapter displays and the click handler reads by
 * position.
 */
package com.lanvivio.yixueyingxiang.app.courseware.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.rest.DiseaseDetailBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.courseware.adapter.CourseWareAdapter;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐课件
 */

public class CourseWareRecommendActivity extends CommonActivity {

    private RefreshListView mCourseWareListView;
    private CommonAdapter<SlideBean> mAdapter;
    /**
     * Created eagerly so the adapter always gets a non-null list, even when the intent carries no
     * slides.
     */
    private List<SlideBean> mCourseWareList = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_courseware_recommend;
    }

    /**
     * Puts the bean in the intent under the same key that dealLogicBeforeInitViews reads.
     */
    public static void startAction(Context context, DiseaseDetailBean bean) {
        Intent intent = new Intent(context, CourseWareRecommendActivity.class);
        intent.putExtra("encyclopedia_data", bean);
        context.startActivity(intent);
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        DiseaseDetailBean bean = (DiseaseDetailBean) getIntent().getSerializableExtra("encyclopedia_data");
        // A missing bean or a bean with no slides leaves the list empty, giving an empty screen
        // rather than an error.
        if (bean != null && bean.getSlides() != null)
            mCourseWareList.addAll(bean.getSlides());
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("推荐课件");
    }

    @Override
    public void initBodyViews(View view) {
        mCourseWareListView = (RefreshListView) getView(R.id.courseware_recommend_list);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The adapter is given the same list instance that holds the slides copied from the
        // intent.
        mAdapter = new CourseWareAdapter(mContext, mCourseWareList, R.layout.listview_slide_item);
        mCourseWareListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mCourseWareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of the slide list are ignored, so only rows backed
                // by a slide open its detail screen.
                if (position < mCourseWareList.size())
                    CourseWareDetailActivity.startAction(mContext, mCourseWareList.get(position));
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }


}
