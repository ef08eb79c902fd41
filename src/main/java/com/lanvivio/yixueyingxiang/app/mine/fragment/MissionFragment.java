/*
 * Shows the missions returned by the check-in endpoint in a RecyclerView sized to the full screen
 * width and to the height passed to newInstance. Each row shows the icon, name and award, plus a
 * button whose text and enabled state follow the mission's stat value. fetchMissions runs after
 * the views are built; it filters the missions with removeUselessMissions and swaps them into
 * mMissionList, which backs mAdapter. The button opens a web task page when the mission has a
 * descript page, and otherwise opens a task screen for any mission whose stat is not 2.
 */
package com.lanvivio.yixueyingxiang.app.mine.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MissionBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckInResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.TaskCase;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.TaskCaseActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.TaskCaseWebActivity;

import java.util.ArrayList;
import java.util.List;

public class MissionFragment extends CommonFragment {

    private RecyclerView mRecyclerView;
    private CommonAdapter mAdapter;
    private List<MissionBean> mMissionList = new ArrayList<>();

    /**
     * Height given to the RecyclerView's layout params, read back from the arguments set in
     * newInstance.
     */
    private int mHeight;

    public static MissionFragment newInstance(int height) {
        MissionFragment fragment = new MissionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("video_detail_height", height);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mHeight = getArguments().getInt("video_detail_height");
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_member_mission;
    }

    @Override
    protected void onClickEvent(int viewId, View view) {
    }

    @Override
    public void initContentViews(View view) {
        // The overlay is hidden up front, because the callback in fetchMissions has no onFinish
        // that would hide it later.
        dismissBodyOverlay();
        mRecyclerView = (RecyclerView) getView(R.id.fragment_member_missions);
        // These FrameLayout params fit only a FrameLayout parent; the width is Screen.WIDTH and
        // the height is mHeight.
        mRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(Screen.WIDTH, mHeight));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // A transparent divider of Screen.SCALE * 15, truncated to int, acts as spacing between
        // rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.transparent).size((int) (Screen.SCALE * 15)).build());
        mAdapter = new CommonAdapter<MissionBean>(R.layout.layout_member_mission_item, mMissionList) {
            @Override
            protected void convert(final BaseViewHolder helper, final MissionBean bean) {
                String icon = bean.getIcon();
                // When the icon is empty, the image load is skipped.
                if (!TextUtils.isEmpty(icon)) {
                    ImageView imgIcon = helper.getView(R.id.member_mission_icon);
                    ImageLoader.showImage(Urls.format(icon), imgIcon);
                }
                helper.setText(R.id.member_mission_name, bean.getName());
                helper.setText(R.id.member_mission_award, "奖励：" + bean.getAward());
                // Stat 0 and 1 keep the button enabled and stat 2 disables it; any other value
                // leaves the text and enabled state as they were.
                switch (bean.getStat()) {
                    case 0:
                        helper.setText(R.id.member_mission_convert, "领取任务");
                        helper.getView(R.id.member_mission_convert).setEnabled(true);
                        break;
                    case 1:
                        helper.setText(R.id.member_mission_convert, "进行中");
                        helper.getView(R.id.member_mission_convert).setEnabled(true);
                        break;
                    case 2:
                        helper.setText(R.id.member_mission_convert, "已完成");
                        helper.getView(R.id.member_mission_convert).setEnabled(false);
                        break;
                    default:
                        break;
                }
                // The listener is set on each bind, so it always acts on the bean currently bound
                // to this row.
                helper.setOnClickListener(R.id.member_mission_convert, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 优先进入网页任务
                        if (!TextUtils.isEmpty(bean.getDescript_page())) {
                            // The formatted URL is written back into the bean before the bean is
                            // passed to the web screen.
                            String url = RestUrlBuilder.formatUrl(bean.getDescript_page());
                            bean.setDescript_page(url);
                            TaskCaseWebActivity.startAction(mContext, bean);
                        } else if (bean.getStat() != 2) {
                            TaskCaseActivity.startAction(mContext, bean);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchMissions();
    }

    @Override
    protected void setListeners() {

    }

    private void fetchMissions() {
        objectGetRequest(Urls.CHECK_IN, CheckInResp.class, new RequestCallback<CheckInResp>() {
            @Override
            public void onSuccess(CheckInResp bean) {
                List<MissionBean> missions = bean.getMissions();
                // An empty or missing list leaves the old rows in place; notifyDataSetChanged
                // still runs afterwards.
                if (!CollectionsUtil.isEmpty(missions)) {
                    removeUselessMissions(missions);
                    mMissionList.clear();
                    mMissionList.addAll(missions);
                }
                mAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the list as it was and shows nothing.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    // Drops unsupported missions and finished beginner missions
    private static void removeUselessMissions(List<MissionBean> missions) {
        // Matches are collected first and removed after the loop, because removing from missions
        // while iterating it with for-each would throw ConcurrentModificationException.
        List<MissionBean> toRemove = new ArrayList<>();
        List<MissionBean> temp = new ArrayList<>();
        for (MissionBean bean : missions) {
            // A mission whose action TaskCase does not contain is dropped.
            if (!TaskCase.contains(bean.getAction())) {
                toRemove.add(bean);
            } else {
                // Example: a mission in this category with stat 2 is dropped, while the same
                // category with stat 1 stays.
                if ("新手任务".equals(bean.getCategory()) && bean.getStat() == 2) {
                    temp.add(bean);
                }
            }
        }
        // removeAll matches elements through MissionBean's equals.
        missions.removeAll(toRemove);
        missions.removeAll(temp);
    }
}
