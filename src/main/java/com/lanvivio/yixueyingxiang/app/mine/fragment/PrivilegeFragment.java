/*
 * Shows the member's privileges as a vertical list inside a box whose height the caller passes in.
 * newInstance puts that height into the arguments, dealLogicBeforeInitViews reads it back, and
 * initContentViews uses it to size the RecyclerView and attach an adapter over mRightsList.
 * fetchMemberStatus fills that same list from the member-status endpoint, both after the views are
 * set up and on every resume, and then tells the adapter to redraw. Tapping a row opens its URL in
 * BrowserActivity.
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
import com.lanvivio.yixueyingxiang.app.bean.MemberStatus;
import com.lanvivio.yixueyingxiang.app.bean.RightsBean;
import com.lanvivio.yixueyingxiang.app.bean.response.MemberStatusResp;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeFragment extends CommonFragment {
    private RecyclerView mRecyclerPrivilege;
    private int mHeight;
    private List<RightsBean> mRightsList;
    CommonAdapter<RightsBean> mPrivilegeAdapter;

    /**
     * The height is stored under "video_detail_height", the key dealLogicBeforeInitViews reads, so
     * the fragment should be created here to get a non-null arguments bundle.
     */
    public static PrivilegeFragment newInstance(int mHeight) {
        PrivilegeFragment fragment = new PrivilegeFragment();
        Bundle args = new Bundle();
        args.putInt("video_detail_height", mHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mHeight = getArguments().getInt("video_detail_height");
    }

    @Override
    protected void onClickEvent(int id, View v) {
    }

    @Override
    public void initContentViews(View view) {
        dismissBodyOverlay();
        mRecyclerPrivilege = (RecyclerView) getView(R.id.fragment_member_privileges);
        // The width is the full screen width and the height comes from the arguments, so the list
        // fills exactly the space the caller set aside.
        mRecyclerPrivilege.setLayoutParams(new FrameLayout.LayoutParams(Screen.WIDTH, mHeight));
        mRecyclerPrivilege.setLayoutManager(new LinearLayoutManager(mActivity));
        // A transparent divider of size 30 adds an empty gap between rows rather than a visible
        // line.
        mRecyclerPrivilege.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mActivity).size(30).colorResId(R.color.transparent).build());

        mRightsList = new ArrayList<>();
        // The adapter holds the same mRightsList instance that fetchMemberStatus clears and
        // refills, so a notifyDataSetChanged is enough to show new data.
        mPrivilegeAdapter = new CommonAdapter<RightsBean>(R.layout.layout_member_privilege_item, mRightsList) {
            @Override
            protected void convert(BaseViewHolder helper, RightsBean bean) {
                String icon = bean.getIcon();
                // An icon is loaded only when the bean has one, and relative paths are turned into
                // full URLs through Urls.format.
                if (!TextUtils.isEmpty(icon)) {
                    ImageView imageView = helper.getView(R.id.member_privilege_icon);
                    ImageLoader.showImage(Urls.format(icon), imageView);
                }
                helper.setText(R.id.member_privilege_name, bean.getText());
                // setGone(id, hasAward) shows the award label when the tip is non-empty and hides
                // it otherwise.
                boolean hasAward = !TextUtils.isEmpty(bean.getTip());
                helper.setGone(R.id.member_privilege_award, hasAward);
                if (hasAward) {
                    helper.setText(R.id.member_privilege_award, bean.getTip());
                }
                helper.setText(R.id.member_privilege_convert, bean.getAction());
            }
        };
        mRecyclerPrivilege.setAdapter(mPrivilegeAdapter);
    }


    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        fetchMemberStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchMemberStatus();
    }

    @Override
    protected void setListeners() {
        // This reads mPrivilegeAdapter, so it depends on initContentViews having created the
        // adapter first. Rows with a null bean or an empty URL do nothing when tapped.
        mPrivilegeAdapter.setOnItemClickListener((adapter, view, position) -> {
            RightsBean b = mRightsList.get(position);
            if (null != b && !TextUtils.isEmpty(b.getUrl())) {
                BrowserActivity.startAction(mActivity, Urls.format(b.getUrl()));
            }
        });
    }

    private void fetchMemberStatus() {
        // Only a successful response changes the list; on failure the rows already shown are kept.
        objectGetRequest(Urls.MEMBER_STATUS, MemberStatusResp.class, new RequestCallback<MemberStatusResp>() {
            @Override
            public void onSuccess(MemberStatusResp data) {
                MemberStatus m = data.getMember_status();
                // A null member status leaves the list as it is. A status whose rights are null or
                // empty clears the list, so the screen shows no rows.
                if (null != m) {
                    mRightsList.clear();
                    if (!CollectionsUtil.isEmpty(m.getRights())) {
                        mRightsList.addAll(m.getRights());
                    }
                    mPrivilegeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_member_privilege;
    }
}
