/*
 * Lets the user edit a hospital name and hands it back to the calling activity as a result.
 * start4Result passes the back-label text and starts the screen with the caller's request code.
 * onCreate fills the field from the saved hospitalName preference and opens the keyboard.
 * toUpdateName returns the name in the hospitalName extra with RESULT_OK. The preference is never
 * written here; the caller gets the name in onActivityResult.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.utils.PreUtils;

public class UpdateHospitalActivity extends BaseActivity {

    private Context mContext;
    private EditText edtName;
    private Handler mHandler = new Handler();
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.save)
    void toUpdateName() {
        toUpdateName(null);
    }

    /**
     * mContext must be an Activity, because starting for a result needs the cast.
     */
    public static void start4Result(Context mContext, String from, int reqCode) {
        Intent i = new Intent(mContext, UpdateHospitalActivity.class);
        i.putExtra("from", from);
        ((Activity)mContext).startActivityForResult(i, reqCode);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_updatename);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        String fromStr = getIntent().getStringExtra("from");

        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText(fromStr);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        edtName = (EditText) findViewById(R.id.nickname);

        String name = PreUtils.loadString("hospitalName", "");
        edtName.setText(name);
        // Places the cursor after the prefilled text.
        edtName.setSelection(name.length());

        // Asks for the soft keyboard 100 ms after creation rather than immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtName,0);
            }
        },100);
    }

    public void toBackFinish(View view) {
        finish();
    }

    public void toUpdateName(View view) {
        String name = edtName.getText().toString();
        // Names under two characters, such as "A", get a tip and the screen stays open.
        if (!"".equals(name) && name.length() > 1) {

            Intent i = new Intent();
            i.putExtra("hospitalName",name);
            setResult(RESULT_OK,i);
            finish();
        } else {
            APP.showTip(mContext, "请填写医院完整名称");
        }
    }
}
