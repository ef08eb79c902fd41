package com.lanvivio.yixueyingxiang.app.baike.adapter;

import android.content.Context;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;

/**
 * Divider line under each row of the disease list, in the body divider colour.
 */
public class DividerDecoration extends HorizontalDividerItemDecoration {

    /**
     * Only the colour is set on the builder; every other divider setting stays at the builder's
     * defaults.
     */
    public DividerDecoration(Context context) {
        super(new Builder(context).colorResId(R.color.body_divider));
    }
}
