/*
 * Check-in result dialog that shows the streak count as three digit boxes. Beside them it shows
 * either a reward amount with its unit or a message from the response, and it closes itself after
 * two seconds. setSignData shows the dialog when needed, which creates the views, and then fills
 * them from the response.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.SignResp;

public class CheckinDialog extends Dialog {

    private TextView mDay1;
    private TextView mDay2;
    private TextView mDay3;
    private TextView mScore;
    private TextView mUnit;
    private Context mContext;

    public CheckinDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which it must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(mContext, R.layout.dialog_layout_checkin2, null);
        setContentView(view);
        mDay1 = (TextView) view.findViewById(R.id.sign_day1);
        mDay2 = (TextView) view.findViewById(R.id.sign_day2);
        mDay3 = (TextView) view.findViewById(R.id.sign_day3);
        mScore = (TextView) view.findViewById(R.id.sign_score);
        mUnit = (TextView) view.findViewById(R.id.sign_unit);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 触摸外部是否可以关闭对话框
        setCanceledOnTouchOutside(true);
        // 是否可以按下返回键取消
        setCancelable(true);
    }


    public void setSignData(SignResp data) {
        // The first show() triggers onCreate, which assigns the view fields used below. Without it
        // those fields would still be null here.
        if (!isShowing())
            show();
        int count = 0;
        String message = "";
        // The message is read only when check-in data exists. Without that data the count stays 0
        // and the reward branch is used.
        if (data.getCheckin() != null) {
            count = data.getCheckin().getCount();
            message = data.getMessage();
        }
        int amount = 0;
        String unit = "积分";
        if (data.getAward() != null) {
            amount = data.getAward().getAmount();
            unit = data.getAward().getUnit();
        }
        // Splits the count into hundreds, tens and ones: 125 gives 1, 2, 5, and 7 gives 0, 0, 7.
        mDay1.setText(String.valueOf(count / 100));
        mDay2.setText(String.valueOf(count % 100 / 10));
        mDay3.setText(String.valueOf(count % 10));
        // Both views are cleared first so that values from an earlier call do not linger.
        mUnit.setText("");
        mScore.setText("");
        // An empty message shows "+amount" with the unit. A non-empty message goes in the unit
        // view instead, and the score stays blank.
        if (TextUtils.isEmpty(message)) {
            mScore.setText("+" + String.valueOf(amount));
            if (!unit.isEmpty())
                mUnit.setText(unit);
        } else {
            mUnit.setText(message);
        }
        // Posted on a view, so it runs on the UI thread after 2000 ms. The isShowing check skips
        // dismiss if the user has already closed the dialog.
        mScore.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CheckinDialog.this.isShowing())
                    CheckinDialog.this.dismiss();
            }
        }, 2 * 1000L);

    }
}
