/*
 * Edits the user's real name with no network call: the screen is opened for a result, prefilled
 * from the realName preference, and on save returns the entered text under the realName extra with
 * RESULT_OK. It inflates the nickname layout, so the name is typed into the view with id nickname.
 * Nothing here writes the name back to preferences.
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

public class UpdateRealNameActivity extends BaseActivity {

    private Context mContext;
    private EditText edtName;

    @Bind(R.id.title_name) TextView titleName;
    @Bind(R.id.from) TextView from;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.save)
    void toSave() {
        toUpdateName(null);
    }


    /**
     * The cast requires the context to be an Activity; the from text becomes the back label.
     */
    public static void start4Result(Context context, String from, int reqCode) {
        Intent intent = new Intent(context, UpdateRealNameActivity.class);
        intent.putExtra("from", from);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_updatename);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        String fromStr = this.getIntent().getStringExtra("from");
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText(fromStr);

        // Only the font is reset here, so the title keeps whatever text the layout gives it.
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        edtName = (EditText) this.findViewById(R.id.nickname);
        String name = PreUtils.loadString("realName", "");
        edtName.setText(name);
        edtName.setSelection(name.length());
        // Requests the keyboard for the name field 100 ms after onCreate, through this activity's
        // Handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtName, 0);
            }
        }, 100);
    }

    private Handler mHandler = new Handler();

    public void toBackFinish(View v) {
        finish();
    }

    public void toUpdateName(View v) {
        String name = edtName.getText().toString();
        // Accepts untrimmed names of two or more characters: "Li" passes, while "L" or an empty
        // field shows the fill-in tip, and two spaces also pass.
        if (!"".equals(name) && name.length() > 1) {
            Intent intent = new Intent();
            intent.putExtra("realName", name);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            APP.showTip(mContext, "请填写真实姓名");
        }
    }

}
