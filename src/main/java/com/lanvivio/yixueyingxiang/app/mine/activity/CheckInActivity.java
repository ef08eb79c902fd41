/*
 * Runs the daily check-in screen. It shows a road of 32 score milestones that scrolls sideways, a
 * car parked at the milestone reached, a three-digit day calendar, and a list of tasks. initData
 * fills the position tables before any view exists. initBodyViews reads the scale, sizes the road
 * and draws it with zero days. Each GET or POST response then goes through notifyView. notifyView
 * updates days, the shared index, the button and the task list, then calls changeScore to rebuild
 * the road. The fields days, index, SCALE and scrollY carry state between these steps and the
 * lifecycle callbacks.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MissionBean;
import com.lanvivio.yixueyingxiang.app.bean.response.CheckInResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.constants.TaskCase;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RestUrlBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckInActivity extends CommonActivity {
    private static final int BASE_WIDTH = 720;
    /**
     * Road size in design units; like every other size constant here it is multiplied by SCALE
     * before use. The road is 3864 wide and 424 tall.
     */
    private static final int ROAD_WIDTH = 3864;
    private static final int ROAD_HEIGHT = 848 / 2;

    private static final int CAR_WIDTH = 64;
    private static final int CAR_HEIGHT = 88 / 2;

    /**
     * Each milestone image is 104 x 148 design units.
     */
    private static final int SCORE_ITEM_WIDTH = 208 / 2;
    private static final int SCORE_ITEM_HEIGHT = 296 / 2;

    /**
     * Row height in design units; notifyView multiplies it by the row count and SCALE to size the
     * list, e.g. 5 rows at SCALE 1 give 1040 px.
     */
    private static final int LIST_ITEM_HEIGHT = 208;//任务列表item的高度

    private static final int BIRDS_WIDTH = 208 / 2;
    private static final int BIRDS_HEIGHT = 248 / 2;
    /**
     * Top margin of the bird animation, 654 design units.
     */
    private static final int BIRDS_TOP_MARGIN = 1308 >> 1;

    /**
     * Stays 0 until initBodyViews sets it to half of Screen.getScale, so every size computed
     * before that would be 0.
     */
    private float SCALE = 0;//放大倍数


    private Button mBtnCheckIn;
    private ScrollView mVScrollView;
    private HorizontalScrollView mHScrollView;
    private RelativeLayout mRoadScroll;
    private ListView mLvTask;
    private ImageView mFlyBirds;
    private ImageView mCalendarHundreds;
    private ImageView mCalendarDecade;
    private ImageView mCalendarUnit;
    /**
     * 积分说明按钮
     */
    private RelativeLayout mScoreDesc;

    private AnimationDrawable animationDrawable;//点击打卡后的飞鸟动画帧动画

    private TaskListViewAdapter adapter;
    /**
     * Lets the first onResume skip the fetch, since dealLogicAfterInitViews already requests the
     * data; later resumes refetch.
     */
    private boolean isFirstIn = true;
    /**
     * Set when the activity is created, so a check-in tap within the first second is ignored like
     * any double tap.
     */
    long lastClickTime = System.currentTimeMillis();

    /**
     * Both lists hold 32 ScoreData entries that line up by position with LIST_DAYS and the two
     * score image arrays; LIST_SCORE_DATA places milestone tiles, LIST_CAR_DATA places the car.
     */
    private List<ScoreData> LIST_SCORE_DATA = new ArrayList<>();
    private List<ScoreData> LIST_CAR_DATA = new ArrayList<>();

    /**
     * Indexed directly by a decimal digit 0 to 9 in changeScore.
     */
    private int[] LIST_CALENDAR_SOURCE = new int[]{R.mipmap.checkin_pic_num_0, R.mipmap.checkin_pic_num_1, R.mipmap.checkin_pic_num_2, R.mipmap.checkin_pic_num_3, R.mipmap.checkin_pic_num_4, R.mipmap.checkin_pic_num_5, R.mipmap.checkin_pic_num_6, R.mipmap.checkin_pic_num_7, R.mipmap.checkin_pic_num_8, R.mipmap.checkin_pic_num_9}; //日历的图片资源

    //道路上没有打卡的两个分数的资源
    private int[] LIST_SCORE_SOURCE = new int[]{R.mipmap.checkin_pic_score_1, R.mipmap.checkin_pic_score_2, R.mipmap.checkin_pic_score_4, R.mipmap.checkin_pic_score_7, R.mipmap.checkin_pic_score_11, R.mipmap.checkin_pic_score_16, R.mipmap.checkin_pic_score_22, R.mipmap.checkin_pic_score_29, R.mipmap.checkin_pic_score_37, R.mipmap.checkin_pic_score_46, R.mipmap.checkin_pic_score_56, R.mipmap.checkin_pic_score_67, R.mipmap.checkin_pic_score_79, R.mipmap.checkin_pic_score_92, R.mipmap.checkin_pic_score_106, R.mipmap.checkin_pic_score_121, R.mipmap.checkin_pic_score_137, R.mipmap.checkin_pic_score_154, R.mipmap.checkin_pic_score_172, R.mipmap.checkin_pic_score_191, R.mipmap.checkin_pic_score_211, R.mipmap.checkin_pic_score_230, R.mipmap.checkin_pic_score_248, R.mipmap.checkin_pic_score_265, R.mipmap.checkin_pic_score_281, R.mipmap.checkin_pic_score_296, R.mipmap.checkin_pic_score_310, R.mipmap.checkin_pic_score_323, R.mipmap.checkin_pic_score_335, R.mipmap.checkin_pic_score_346, R.mipmap.checkin_pic_score_356, R.mipmap.checkin_pic_score_365};
    //道路上已打卡的两个分数的资源
    private int[] LIST_SCORE_SOURCE_SELECTED = new int[]{R.mipmap.checkin_pic_score_selected_1, R.mipmap.checkin_pic_score_selected_2, R.mipmap.checkin_pic_score_selected_4, R.mipmap.checkin_pic_score_selected_7, R.mipmap.checkin_pic_score_selected_11, R.mipmap.checkin_pic_score_selected_16, R.mipmap.checkin_pic_score_selected_22, R.mipmap.checkin_pic_score_selected_29, R.mipmap.checkin_pic_score_selected_37, R.mipmap.checkin_pic_score_selected_46, R.mipmap.checkin_pic_score_selected_56, R.mipmap.checkin_pic_score_selected_67, R.mipmap.checkin_pic_score_selected_79, R.mipmap.checkin_pic_score_selected_92, R.mipmap.checkin_pic_score_selected_106, R.mipmap.checkin_pic_score_selected_121, R.mipmap.checkin_pic_score_selected_137, R.mipmap.checkin_pic_score_selected_154, R.mipmap.checkin_pic_score_selected_172, R.mipmap.checkin_pic_score_selected_191, R.mipmap.checkin_pic_score_selected_211, R.mipmap.checkin_pic_score_selected_230, R.mipmap.checkin_pic_score_selected_248, R.mipmap.checkin_pic_score_selected_265, R.mipmap.checkin_pic_score_selected_281, R.mipmap.checkin_pic_score_selected_296, R.mipmap.checkin_pic_score_selected_310, R.mipmap.checkin_pic_score_selected_323, R.mipmap.checkin_pic_score_selected_335, R.mipmap.checkin_pic_score_selected_346, R.mipmap.checkin_pic_score_selected_356, R.mipmap.checkin_pic_score_selected_365};

    //项目的天数的分级
    private int[] LIST_DAYS = new int[]{1, 2, 4, 7, 11, 16, 22, 29, 37, 46, 56, 67, 79, 92, 106, 121, 137, 154, 172, 191, 211, 230, 248, 265, 281, 296, 310, 323, 335, 346, 356, 365};

    /**
     * Stays 0 until a response carries a check-in object, and with 0 neither the car nor any
     * selected tile is drawn.
     */
    private int days = 0;//记录用户当前打卡的天数    对应service返回的count字段
    /**
     * Position in LIST_DAYS of the highest threshold that days has reached, also used to index
     * both margin tables.
     */
    private int index = 0;//记录目前选中的两个数字对应的index

    /**
     * Shared with the adapter as the same list object, so clearing and refilling it here is what
     * the list shows after notifyDataSetChanged.
     */
    private List<MissionBean> missionsData = new ArrayList<>();

    /**
     * Static launcher so callers need only a Context to open the screen.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, CheckInActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_check_in;
    }

    /**
     * initData runs before the views are built so the margin tables are filled before
     * initBodyViews reads them.
     */
    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        initData();
    }

    @Override
    protected void initHeadViews(View rootView) {
        super.initHeadViews(rootView);
        setTitle("我的打卡");
        mRight.setText("积分说明");
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The points explanation page opens only once LoginUtilActivity reports a
                // logged-in user.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        BrowserActivity.startAction(mContext, Urls.MISSIONS_DESC, "积分说明");
                    }
                });
            }
        });
    }

    @Override
    public void initBodyViews(View rootView) {
        // Must be set before changeScore and adapterView, because both multiply design units by
        // it.
        SCALE = Screen.getScale(this) / 2;

        mBtnCheckIn = getView(R.id.checkin_check);
        mVScrollView = getView(R.id.checkin_scroll);
        mHScrollView = getView(R.id.checkin_horizontal_scroll);
        mRoadScroll = getView(R.id.checkin_road_scroll);
        mLvTask = getView(R.id.checkin_task);
        mFlyBirds = getView(R.id.checkin_birds);
        mCalendarHundreds = getView(R.id.checkin_calendar_hundreds);
        mCalendarDecade = getView(R.id.checkin_calendar_decade);
        mCalendarUnit = getView(R.id.checkin_calendar_unit);
        mScoreDesc = getView(R.id.checkin_score_desc);

        adapter = new TaskListViewAdapter(this, missionsData);
        mLvTask.setAdapter(adapter);

        // With days still 0 this draws all 32 milestones unselected and no car; the real state
        // comes later from getCheckInData.
        changeScore();
        adapterView();

        /**
         * 初始时将道路滚动到当前分数的位置
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Places the current milestone 308 scaled units from the left edge of the
                // viewport. At SCALE 1 and index 0 the tile is at 3710, so the scroll is 3710 -
                // 308 = 3402; a negative result is clamped to 0.
                int score = (int) (LIST_SCORE_DATA.get(index).leftMargin * SCALE);
                int scrollX = (int) (score - 308 * SCALE);
                if (scrollX <= 0) {
                    scrollX = 0;
                }

                if (index < LIST_SCORE_DATA.size()) {
                    mHScrollView.scrollTo(scrollX, 0);
                } else {
                    mHScrollView.scrollTo((int) (mRoadScroll.getWidth() - 720 * SCALE), 0);
                }

                mVScrollView.scrollTo(0, 0);
            }
        }, 20);

    }

    @Override
    protected void dealLogicAfterInitViews() {
        // The first fetch runs here; onResume refetches only on later returns.
        getCheckInData();
    }


    @Override
    protected void setListeners() {
        mBtnCheckIn.setOnClickListener(this);
        mScoreDesc.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.checkin_check:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The press animation plays on every logged-in tap, but the birds and the
                        // request run only when more than 1000 ms have passed since the last
                        // accepted tap.
                        Animation animation = AnimationUtils.loadAnimation(CheckInActivity.this, R.anim.anim_btn_check_in_down);
                        mBtnCheckIn.startAnimation(animation);

                        if (System.currentTimeMillis() - lastClickTime > 1000) {
                            // The drawable is reset and stopped before start so the frame
                            // animation replays from its first frame on each check-in.
                            mFlyBirds.setImageResource(R.drawable.anim_fly_birds);
                            animationDrawable = (AnimationDrawable) mFlyBirds.getDrawable();
                            animationDrawable.stop();
                            animationDrawable.start();
                            checkIn();
                            lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                break;
            case R.id.checkin_score_desc:
                BrowserActivity.startAction(mContext, Urls.MISSIONS_DESC, "积分说明");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the vertical position saved in onPause; the first time scrollY is still 0.
        mVScrollView.scrollTo(0, scrollY);
        if (!isFirstIn) {
            getCheckInData();
        } else {
            isFirstIn = false;
        }
    }

    /**
     * Vertical scroll offset saved in onPause and applied in onResume and at the end of
     * notifyView.
     */
    private int scrollY = 0;

    @Override
    protected void onPause() {
        super.onPause();
        scrollY = mVScrollView.getScrollY();
    }

    /**
     * 获得打卡信息  同时要判断是否打卡过了
     */
    private void getCheckInData() {
        // A GET on the check-in URL both reports whether today is already checked in and returns
        // the task list; a failure only logs, so the screen keeps its last state.
        objectGetRequest(Urls.CHECK_IN, CheckInResp.class, new RequestCallback<CheckInResp>() {
            @Override
            public void onSuccess(CheckInResp checkInResp) {
                LoginUserProvider.saveCheckinStatus(checkInResp.getCheckin());
                notifyView(checkInResp);
            }

            @Override
            public void onFailure(String errorMessage) {
                LogD(errorMessage);
            }
        });
    }

    //请求网络打卡并打卡成功提示
    private void checkIn() {
        // A POST with an empty body on the same URL performs the check-in; its response has the
        // same shape as the GET, so it goes through the same notifyView path.
        objectPostRequest(Urls.CHECK_IN, new HashMap<>(), CheckInResp.class, new RequestCallback<CheckInResp>() {
            @Override
            public void onSuccess(CheckInResp checkInResp) {
                // Records an analytics event only after the server confirms the check-in.
                MobclickAgent.onEvent(mContext, "checkIn");
                LoginUserProvider.saveCheckinStatus(checkInResp.getCheckin());
                notifyView(checkInResp);
                ToastUtil.showCheckinTip(CheckInActivity.this.mContext, "今日打卡成功");
            }

            @Override
            public void onFailure(String errorMessage) {
                LogD(errorMessage);
            }
        });
    }

    /**
     * Rebuilds the list and the road from one response. removeUselessMissions filters the
     * response's own list in place before it is copied into missionsData.
     */
    private void notifyView(CheckInResp checkInResp) {
        missionsData.clear();
        removeUselessMissions(checkInResp.getMissions());
        missionsData.addAll(checkInResp.getMissions());
        adapter.notifyDataSetChanged();

        // Without a check-in object, days and the button keep their previous values.
        if (checkInResp.getCheckin() != null) {
            days = checkInResp.getCheckin().getCount();
            int stat = checkInResp.getCheckin().getStat();
            // Stat 0 enables the button, 1 and 2 disable it with different labels; any other value
            // leaves the button unchanged.
            switch (stat) {
                case 0:
                    mBtnCheckIn.setText("打卡");
                    mBtnCheckIn.setEnabled(true);
                    break;
                case 1:
                    mBtnCheckIn.setText("打卡中");
                    mBtnCheckIn.setEnabled(false);
                    break;
                case 2:
                    mBtnCheckIn.setText("已打卡");
                    mBtnCheckIn.setEnabled(false);
                    break;
            }
        }

        // Jumps to the top while content is replaced; the saved offset is restored at the end of
        // this method.
        mVScrollView.scrollTo(0, 0);

        //更新道路打卡界面
        for (int i = 0; i < LIST_DAYS.length; i++) {
            if (days >= LIST_DAYS[i]) {
                index = i;
            }
        }

        changeScore();

        //调整列表的高度
        LinearLayout.LayoutParams listTaskLp = ((LinearLayout.LayoutParams) mLvTask.getLayoutParams());
        listTaskLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        listTaskLp.height = (int) (missionsData.size() * LIST_ITEM_HEIGHT * SCALE);
        mLvTask.setLayoutParams(listTaskLp);

        mVScrollView.scrollTo(0, scrollY);
    }

    /**
     * 改变道路上的分数，日历显示
     */
    private void changeScore() {
        // Loaded once and shared by the three digit views that change.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.checkin_anim_calendar);

        // Clears the road so the car and tiles are re-added from scratch on each call rather than
        // stacked.
        mRoadScroll.removeAllViews();

        // The car is placed from LIST_CAR_DATA at the same index as the highest reached milestone.
        if (days != 0) {
            ImageView carIv = new ImageView(this);
            RelativeLayout.LayoutParams carLp = new RelativeLayout.LayoutParams((int) (CAR_WIDTH * SCALE), (int) (CAR_HEIGHT * SCALE));
            carLp.topMargin = (int) (LIST_CAR_DATA.get(index).topMargin * SCALE);
            carLp.leftMargin = (int) (LIST_CAR_DATA.get(index).leftMargin * SCALE);
            carIv.setLayoutParams(carLp);
            carIv.setBackgroundResource(R.mipmap.checkin_pic_car);
            mRoadScroll.addView(carIv);
        }

        for (int i = 0; i < LIST_SCORE_DATA.size(); i++) {
            final ImageView iv = new ImageView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (SCORE_ITEM_WIDTH * SCALE), (int) (SCORE_ITEM_HEIGHT * SCALE));
            lp.topMargin = (int) (LIST_SCORE_DATA.get(i).topMargin * SCALE);
            lp.leftMargin = (int) (LIST_SCORE_DATA.get(i).leftMargin * SCALE);
            iv.setLayoutParams(lp);

            // Tiles up to and including index use the selected image; when days is 0 every tile
            // stays unselected, even index 0.
            if (i <= index && days != 0) {
                iv.setBackgroundResource(LIST_SCORE_SOURCE_SELECTED[i]);
            } else {
                iv.setBackgroundResource(LIST_SCORE_SOURCE[i]);
            }

            // Tapping a tile only plays a zoom animation; it does not change state.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.small_2_big);
                    iv.startAnimation(animation);
                }
            });

            mRoadScroll.addView(iv);
        }


        // Splits days modulo 365 into three digits. For example, days 128 gives 1, 2, 8, and days
        // 365 wraps to 0, 0, 0.
        int hundreds = (int) ((days % 365) / 100.0);
        int decade = (days % 365 % 100 / 10);
        int unit = (days % 365 % 100 % 10);

        mCalendarHundreds.setImageResource(LIST_CALENDAR_SOURCE[hundreds]);
        mCalendarDecade.setImageResource(LIST_CALENDAR_SOURCE[decade]);
        mCalendarUnit.setImageResource(LIST_CALENDAR_SOURCE[unit]);

        // The same split for the previous day decides which digits changed. For 128 versus 127
        // only the units digit animates; for 100 versus 99 all three do. No digit animates when
        // days is 0.
        int tempHundreds = (days - 1) % 365 / 100;
        int tempDecade = (days - 1) % 365 % 100 / 10;
        int tempUnit = (days - 1) % 365 % 100 % 10;

        if (days > 0 && hundreds != tempHundreds) {
            mCalendarHundreds.startAnimation(animation);
        }

        if (days > 0 && decade != tempDecade) {
            mCalendarDecade.startAnimation(animation);
        }

        if (days > 0 && unit != tempUnit) {
            mCalendarUnit.startAnimation(animation);
        }

        //打卡满6天或者当前道路位置不超过3144时 就转到选定的位置
        if (days >= 6 || mHScrollView.getScrollX() <= 3144 * SCALE) {
            scrollTo();
        }
    }

    /**
     * After 100 ms, smooth-scrolls so the current milestone sits 308 scaled units from the left
     * edge. It moves only when the gap times SCALE exceeds 100, so small corrections are skipped.
     */
    private void scrollTo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards the table lookup in case index is outside the milestone list.
                if (index < LIST_SCORE_DATA.size()) {
                    int score = (int) (LIST_SCORE_DATA.get(index).leftMargin * SCALE);
                    int scrollX = (int) (score - 308 * SCALE);
                    if (scrollX <= 0) {
                        scrollX = 0;
                    }
                    if (Math.abs(scrollX - mHScrollView.getScrollX()) * SCALE > 100) {
                        mHScrollView.smoothScrollTo(scrollX, 0);
                    }
                }
            }
        }, 100);
    }

    /**
     * days is still 0 here, so the loop leaves index at 0. The tables are cleared first so calling
     * this again does not double them.
     */
    private void initData() {
        for (int i = 0; i < LIST_DAYS.length; i++) {
            if (days >= LIST_DAYS[i]) {
                index = i;
            }
        }

        LIST_SCORE_DATA.clear();
        // Margins are (top, left) in design units. Left margins fall from 3710 toward 82, so the
        // first milestone sits near the right end of the 3864-wide road and later ones run
        // leftward.
        LIST_SCORE_DATA.add(new ScoreData(0, 3710));
        LIST_SCORE_DATA.add(new ScoreData(46, 3534));
        LIST_SCORE_DATA.add(new ScoreData(209, 3546));
        LIST_SCORE_DATA.add(new ScoreData(204, 3274));
        LIST_SCORE_DATA.add(new ScoreData(0, 3274));
        LIST_SCORE_DATA.add(new ScoreData(16, 3056));
        LIST_SCORE_DATA.add(new ScoreData(254, 2988));
        LIST_SCORE_DATA.add(new ScoreData(252, 2774));
        LIST_SCORE_DATA.add(new ScoreData(34, 2780));
        LIST_SCORE_DATA.add(new ScoreData(34, 2548));
        LIST_SCORE_DATA.add(new ScoreData(240, 2532));
        LIST_SCORE_DATA.add(new ScoreData(242, 2318));
        LIST_SCORE_DATA.add(new ScoreData(14, 2376));
        LIST_SCORE_DATA.add(new ScoreData(14, 2190));
        LIST_SCORE_DATA.add(new ScoreData(104, 2028));
        LIST_SCORE_DATA.add(new ScoreData(228, 1928));
        LIST_SCORE_DATA.add(new ScoreData(96, 1826));
        LIST_SCORE_DATA.add(new ScoreData(14, 1668));
        LIST_SCORE_DATA.add(new ScoreData(16, 1462));
        LIST_SCORE_DATA.add(new ScoreData(181, 1464));
        LIST_SCORE_DATA.add(new ScoreData(284, 1556));
        LIST_SCORE_DATA.add(new ScoreData(260, 1310));
        LIST_SCORE_DATA.add(new ScoreData(30, 1202));
        LIST_SCORE_DATA.add(new ScoreData(64, 1030));
        LIST_SCORE_DATA.add(new ScoreData(258, 952));
        LIST_SCORE_DATA.add(new ScoreData(256, 780));
        LIST_SCORE_DATA.add(new ScoreData(196, 634));
        LIST_SCORE_DATA.add(new ScoreData(18, 634));
        LIST_SCORE_DATA.add(new ScoreData(16, 474));
        LIST_SCORE_DATA.add(new ScoreData(188, 356));
        LIST_SCORE_DATA.add(new ScoreData(190, 160));
        LIST_SCORE_DATA.add(new ScoreData(14, 82));

        LIST_CAR_DATA.clear();
        // Car positions, one per milestone, in the same (top, left) order and design units.
        LIST_CAR_DATA.add(new ScoreData(12, 3800));
        LIST_CAR_DATA.add(new ScoreData(144, 3644));
        LIST_CAR_DATA.add(new ScoreData(288, 3489));
        LIST_CAR_DATA.add(new ScoreData(288, 3364));
        LIST_CAR_DATA.add(new ScoreData(160, 3298));
        LIST_CAR_DATA.add(new ScoreData(88, 3152));
        LIST_CAR_DATA.add(new ScoreData(330, 3076));
        LIST_CAR_DATA.add(new ScoreData(330, 2866));
        LIST_CAR_DATA.add(new ScoreData(200, 2796));
        LIST_CAR_DATA.add(new ScoreData(128, 2628));
        LIST_CAR_DATA.add(new ScoreData(320, 2494));
        LIST_CAR_DATA.add(new ScoreData(320, 2399));
        LIST_CAR_DATA.add(new ScoreData(180, 2379));
        LIST_CAR_DATA.add(new ScoreData(90, 2278));
        LIST_CAR_DATA.add(new ScoreData(205, 2112));
        LIST_CAR_DATA.add(new ScoreData(335, 2011));
        LIST_CAR_DATA.add(new ScoreData(269, 1860));
        LIST_CAR_DATA.add(new ScoreData(178, 1694));
        LIST_CAR_DATA.add(new ScoreData(90, 1552));
        LIST_CAR_DATA.add(new ScoreData(243, 1559));
        LIST_CAR_DATA.add(new ScoreData(363, 1512));
        LIST_CAR_DATA.add(new ScoreData(363, 1397));
        LIST_CAR_DATA.add(new ScoreData(198, 1259));
        LIST_CAR_DATA.add(new ScoreData(121, 1133));
        LIST_CAR_DATA.add(new ScoreData(231, 1041));
        LIST_CAR_DATA.add(new ScoreData(364, 1866));
        LIST_CAR_DATA.add(new ScoreData(263, 727));
        LIST_CAR_DATA.add(new ScoreData(154, 658));
        LIST_CAR_DATA.add(new ScoreData(122, 554));
        LIST_CAR_DATA.add(new ScoreData(172, 453));
        LIST_CAR_DATA.add(new ScoreData(298, 246));
        LIST_CAR_DATA.add(new ScoreData(128, 32));
    }

    /**
     * 页面分辨率适配
     */
    private void adapterView() {
        //调整整个道路界面的大小
        mRoadScroll.setLayoutParams(new FrameLayout.LayoutParams((int) (ROAD_WIDTH * SCALE), (int) (ROAD_HEIGHT * SCALE)));

        LogD("ROAD_WIDTH:" + ROAD_WIDTH * SCALE);
        LogD("ROAD_HEIGHT:" + ROAD_HEIGHT * SCALE);

        //调整飞鸟的位置和高宽
        RelativeLayout.LayoutParams ivBirdsLp = (RelativeLayout.LayoutParams) mFlyBirds.getLayoutParams();
        ivBirdsLp.topMargin = (int) (BIRDS_TOP_MARGIN * SCALE);
        ivBirdsLp.width = (int) (BIRDS_WIDTH * SCALE);
        ivBirdsLp.height = (int) (BIRDS_HEIGHT * SCALE);
        mFlyBirds.setLayoutParams(ivBirdsLp);
    }

    /**
     * 分数的数据类
     */
    public class ScoreData {
        /**
         * Both values are design units; callers multiply them by SCALE when building layout
         * params.
         */
        public ScoreData(int topMargin, int leftMargin) {
            this.topMargin = topMargin;
            this.leftMargin = leftMargin;
        }

        public int topMargin;
        public int leftMargin;
    }

    //移除客户端不支持的任务和已完成的新手任务
    private static void removeUselessMissions(List<MissionBean> missions) {
        List<MissionBean> uselessMissions = new ArrayList<>();
        List<MissionBean> newbieFinished = new ArrayList<>();

        for (MissionBean missionBean : missions) {
            if (!TaskCase.contains(missionBean.getAction())) {
                uselessMissions.add(missionBean);
            }
            else if ("新手任务".equals(missionBean.getCategory()) && missionBean.getStat() == 2) {
                newbieFinished.add(missionBean);
            }
        }

        missions.removeAll(uselessMissions);
        missions.removeAll(newbieFinished);
    }

    class TaskListViewAdapter extends BaseAdapter {
        /**
         * Fallback row colours and button backgrounds, picked by position modulo 8, so row 9
         * reuses row 1's pair.
         */
        int[] colors = new int[]{
                R.color.user_task_item_color1, R.color.user_task_item_color2, R.color.user_task_item_color3, R.color.user_task_item_color4,
                R.color.user_task_item_color5, R.color.user_task_item_color6, R.color.user_task_item_color7, R.color.user_task_item_color8
        };

        int[] btnColors = new int[]{
                R.drawable.bg_check_in_user_task1_selector, R.drawable.bg_check_in_user_task2_selector,
                R.drawable.bg_check_in_user_task3_selector, R.drawable.bg_check_in_user_task4_selector,
                R.drawable.bg_check_in_user_task5_selector, R.drawable.bg_check_in_user_task6_selector,
                R.drawable.bg_check_in_user_task7_selector, R.drawable.bg_check_in_user_task8_selector
        };
        private LayoutInflater mInflater;
        private Context mContext;
        private List<MissionBean> mData;


        public TaskListViewAdapter(Context context, List<MissionBean> data) {
            this.mData = data;
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Empties the shared list, which is the activity's missionsData, and refreshes the view.
         */
        public void clear() {
            mData.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public MissionBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
            // only once per inflated row.
            final MissionBean bean = mData.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_user_task_item, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new TaskListViewAdapter.ViewHolder();
                holder.mark = convertView.findViewById(R.id.mark);
                holder.taskName = (TextView) convertView.findViewById(R.id.task_name);
                holder.taskScore = (TextView) convertView.findViewById(R.id.task_score);
                holder.taskStatus = (TextView) convertView.findViewById(R.id.task_status);
                holder.taskStatusFinished = (TextView) convertView.findViewById(R.id.task_status_finished);
                convertView.setTag(holder);
            }

            // Uses the server colour when it parses; Color.parseColor throws on a bad string, and
            // that falls back to the palette for both the mark and the status button.
            if (bean.getColor() != null && !bean.getColor().isEmpty()) {
                try {
                    holder.mark.setBackgroundColor(Color.parseColor(bean.getColor()));
                } catch (Exception e) {
                    holder.mark.setBackgroundResource(colors[position % 8]);
                    holder.taskStatus.setBackgroundResource(btnColors[position % 8]);
                }
            } else {
                holder.mark.setBackgroundResource(colors[position % 8]);
                holder.taskStatus.setBackgroundResource(btnColors[position % 8]);
            }

            holder.taskName.setText(bean.getName());

            if (bean.getAward() != null && !bean.getAward().isEmpty()) {
                holder.taskScore.setText("奖励：" + bean.getAward());
            }

            // Both status views are hidden first so a recycled row does not keep a stale state;
            // stat 0 and 1 show the action button, 2 shows the finished label, and any other value
            // shows neither.
            holder.taskStatus.setVisibility(View.GONE);
            holder.taskStatusFinished.setVisibility(View.GONE);
            switch (bean.getStat()) {
                case 0:
                    holder.taskStatus.setText("领取任务");
                    holder.taskStatus.setVisibility(View.VISIBLE);
                    holder.taskStatus.setEnabled(true);
                    break;
                case 1:
                    holder.taskStatus.setText("进行中");
                    holder.taskStatus.setVisibility(View.VISIBLE);
                    holder.taskStatus.setEnabled(true);
                    break;
                case 2:
                    holder.taskStatusFinished.setVisibility(View.VISIBLE);
                    break;
            }

            holder.taskStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tasks with a description page open it in the web screen after the URL is
                    // formatted and stored back on the bean; otherwise finished tasks do nothing
                    // and others open the native task screen.
                    if (!TextUtils.isEmpty(bean.getDescript_page())) {
                        String formattedUrl = RestUrlBuilder.formatUrl(bean.getDescript_page());
                        bean.setDescript_page(formattedUrl);
                        TaskCaseWebActivity.startAction(mContext, bean);
                    }
                    else {
                        if (bean.getStat() == 2) {
                            return;
                        }
                        TaskCaseActivity.startAction(mContext, bean);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            View mark;
            TextView taskName;
            TextView taskScore;
            TextView taskStatus;
            TextView taskStatusFinished;
        }
    }
}
