/*
 * Single-choice picker that lists only the anatomy categories from the category request in a
 * one-column RecyclerView. The launcher passes the current choice as one string under
 * "choose_category", and matching rows are shown as selected. A tap on any row immediately returns
 * that row's name under the same key and closes the screen.
 */
package com.lanvivio.yixueyingxiang.app.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CategoryResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;
import com.lanvivio.yixueyingxiang.app.framework.utils.BackgroundUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity2 extends CommonActivity {

    private RecyclerView mRecyclerView;
    private CommonAdapter<CategoryBean> mAdapter;
    private List<CategoryBean> mListData = new ArrayList<>();
    /**
     * The current choice from the launching intent. Rows are matched against it with
     * String.contains, which is a substring test.
     */
    private String mCategory;

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        mCategory = getIntent().getStringExtra("choose_category");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_category2;
    }

    @Override
    public void initBodyViews(View v) {
        mRecyclerView = (RecyclerView) getView(R.id.category_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by 1-unit dividers in the body_divider2 color.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
                .size(1)
                .colorResId(R.color.body_divider2)
                .build());
        mAdapter = new CommonAdapter<CategoryBean>(R.layout.layout_category_recycler_item, mListData) {
            @Override
            protected void convert(BaseViewHolder helper, CategoryBean item) {
                helper.setText(R.id.category_item, item.getName());
                helper.getView(R.id.category_item).setSelected(item.isSelected());
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The list is fetched once on open; this screen has no pull to refresh.
        fetchCategory();
    }

    @Override
    protected void onClickEvent(int id, View v) {

    }

    @Override
    protected void setListeners() {
        // A tap returns at once with no confirm step, so the selected marks are for display only
        // and are not read when building the result.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent data = new Intent();
                data.putExtra("choose_category", mListData.get(position).getName());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private void fetchCategory() {
        objectGetRequest(Urls.CATEGORY, CategoryResp.class, new RequestCallback<CategoryResp>() {
            @Override
            public void onSuccess(CategoryResp response) {

                // Clearing first makes the response replace the list, and only the anatomy half of
                // the response is used.
                mListData.clear();
                mListData.addAll(response.getAnatomy());

                for (CategoryBean item : mListData) {
                    // This is a substring match on the current choice. For example, a current
                    // choice of "ABC" marks rows named "ABC", "AB" and "B".
                    if (mCategory.contains(item.getName())) {
                        item.setSelected(true);
                    }
                }

                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String errorMsg) {
                // The empty background is shown only when nothing has ever loaded, so a failed
                // retry does not hide rows that are already listed.
                if (CollectionsUtil.isEmpty(mListData)) {
                    BackgroundUtil.showEmptyBackground(mRecyclerView);
                }
            }
        });
    }

    public static void startForResult(Activity activity, String category, int requestCode) {
        Intent intent = new Intent(activity, CategoryActivity2.class);
        intent.putExtra("choose_category", category);
        activity.startActivityForResult(intent, requestCode);
    }
}
