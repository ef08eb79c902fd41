/*
 * Shows the case-challenge list under two drop-down filters, one for sort order and one for
 * department, and loads it from the server with Volley requests. The chosen filters live in
 * mCurrentIntegrated and mCurrentSection. getChallegeList turns them into a query at offset 0 and
 * replaces the list, while loadItems uses the current item count as the offset and appends. One
 * PostsMenuPopupwindow serves both menus: mChoiceData is refilled in place from either option list
 * before notifyData, and mStatus records which menu is open so a pick updates the right filter.
 * RefreshListView's pull-to-refresh and load-more callbacks reach these two loaders after a delay.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.bean.ChallegeBean;
import com.lanvivio.yixueyingxiang.bean.ChallengePostsMenuBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.ChallegeListResp;
import com.lanvivio.yixueyingxiang.net.response.SelectMenuResp;
import com.lanvivio.yixueyingxiang.ui.posts.DetailsActivity;
import com.lanvivio.yixueyingxiang.ui.posts.ListViewAdapter;
import com.lanvivio.yixueyingxiang.ui.posts.ReviewAnswerActivity;
import com.lanvivio.yixueyingxiang.view.PostsMenuPopupwindow;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 病例挑战
 */
public class FragmentChallenge extends Fragment implements View.OnClickListener, RefreshListView.OnLoadListener,RefreshListView.OnRefreshListener {

	private RefreshListView mLvChallengePosts;
	private ListViewAdapter mAdapter;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, so the adapter built in
	 * onCreateView keeps seeing it.
	 */
	private List<ChallegeBean> mAdpData = new ArrayList<>();
	/**
	 * The list instance handed to the popup in setData; only its contents change, switching
	 * between sort options and department options.
	 */
	private List<ChallengePostsMenuBean> mChoiceData = new ArrayList<ChallengePostsMenuBean>();
	private Context mContext;

	private TextView mTvIntegrated;
	private TextView mTvSection;

	private int mStatus = 0; // 0未展开,1综合排序,2按科室浏览

	private PostsMenuPopupwindow mPopWindow;
	private Animation animation180, animation360;
	private ImageView integrated_arrows; // 箭头
	private ImageView section_arrows;

	private LinearLayout mAnchor;

	private List<ChallengePostsMenuBean> mIntegratedChoice = new ArrayList<>(); // 综合排序数据
	/**
	 * Index into mIntegratedChoice (0, 1 or 2), sent as order_by.
	 */
	private int mCurrentIntegrated = 0; // 当前综合排序值，默认0

	private List<ChallengePostsMenuBean> mSectionChoice = new ArrayList<>(); // 科室浏览数据
	/**
	 * Item text of the chosen department; both "全部" and empty mean no tag filter.
	 */
	private String mCurrentSection = ""; // 当前科室浏览值，默认为空

	private Handler mHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_challenge, container,
				false);

		((TextView) mView.findViewById(R.id.title_name)).setText("病例挑战");

		mLvChallengePosts = (RefreshListView) mView.findViewById(R.id.content);
		mLvChallengePosts.setOnLoadListener(this);
		mLvChallengePosts.setOnRefreshListener(this);
		// Skips the reload in the first onResume after this view is built, because the calls below
		// already load the menu and the list.
		refreshFlag = false;

		mTvIntegrated = (TextView) mView.findViewById(R.id.sortall);
		integrated_arrows = (ImageView) mView
				.findViewById(R.id.integrated_arrows);
		mTvSection = (TextView) mView.findViewById(R.id.sortapart);
		section_arrows = (ImageView) mView.findViewById(R.id.section_arrows);
		mAnchor = (LinearLayout) mView.findViewById(R.id.anchor);

		getSelectMenu();
		getChallegeList(false);

		TextView titleName = (TextView) mView.findViewById(R.id.title_name);
		AppUtil.resetFont(titleName, FontManager.Element.TITLE);
		mView.findViewById(R.id.lin_integrated).setOnClickListener(this);
		mView.findViewById(R.id.lin_section).setOnClickListener(this);
		mAdapter = new ListViewAdapter(mContext, mAdpData);
		mLvChallengePosts.setAdapter(mAdapter);

		// 初始化综合排序数据
		mIntegratedChoice.clear();
		// Order matters: each entry's position becomes the order_by value.
		mIntegratedChoice.add(new ChallengePostsMenuBean("综合排序"));
		mIntegratedChoice.add(new ChallengePostsMenuBean("时间排序"));
		mIntegratedChoice.add(new ChallengePostsMenuBean("热门程度"));

		animation180 = AnimationUtils.loadAnimation(mContext,
				R.anim.arrows_rotating_180);
		animation180.setInterpolator(new AccelerateInterpolator());
		animation360 = AnimationUtils.loadAnimation(mContext,
				R.anim.arrows_rotating_360);
		animation360.setInterpolator(new AccelerateInterpolator());

		mChoiceData.clear();
		// Starts with the sort options so the popup has data before any header is tapped.
		mChoiceData.addAll(mIntegratedChoice);
		mPopWindow = new PostsMenuPopupwindow(mContext);
		mPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// However the popup closes, both headers go back to the unselected colour
						// and arrow image.
						integrated_arrows.clearAnimation();
						section_arrows.clearAnimation();
						setSelectedFont(mTvIntegrated, false);
						setSelectedFont(mTvSection, false);
						integrated_arrows
								.setImageResource(R.mipmap.icon_challegelist_indicator);
						section_arrows
								.setImageResource(R.mipmap.icon_challegelist_indicator);

					}
				});

		mPopWindow.setData(mContext, mChoiceData,
				new PostsMenuPopupwindow.ClicksListener() {

					@Override
					public void onClick(int position,
							ChallengePostsMenuBean bean) {
						mPopWindow.dismiss();
						// mStatus still tells which menu was open when the item was tapped: 1 is
						// sort order, and any other value is treated as department.
						if (mStatus == 1) { //综合
							for (int i = 0; i < mIntegratedChoice.size(); i++) {
								mIntegratedChoice.get(i).setStatus(false);
							}
							mCurrentIntegrated = position;
							mTvIntegrated.setText(bean.getItem());
							setSelectedFont(mTvIntegrated, false);
							showArrows360(integrated_arrows);
						} else {
							for (int i = 0; i < mSectionChoice.size(); i++) {
								mSectionChoice.get(i).setStatus(false);
							}
							mCurrentSection = bean.getItem();
							if ("全部".equals(mCurrentSection)) {
								mTvSection.setText("按科室浏览");
							} else {
								mTvSection.setText(mCurrentSection);
							}
							setSelectedFont(mTvSection, false);
							showArrows360(section_arrows);
						}

						// Only the tapped entry stays marked, since every entry of its list was
						// cleared just above.
						bean.setStatus(true);
						
						// A new filter reloads from offset 0 and replaces the list.
						getChallegeList(false);

					}
				});
		mLvChallengePosts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// List positions run one ahead of mAdpData indexes, so row 1 maps to the first
				// bean. A long press opens details only for challenges already taken part in.
				ChallegeBean bean = mAdpData.get(position-1);
				if(bean.isHas_participated()){
					DetailsActivity.startAction(mContext, ""+bean.getId());
				}
				return true;
			}
		});
		mLvChallengePosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taken part: review the answer; not yet: open the challenge details.
				ChallegeBean bean = mAdpData.get(position - 1);
				if (bean.isHas_participated()) {
					ReviewAnswerActivity.startAction(mContext, "" + bean.getId());
				} else {
					DetailsActivity.startAction(mContext, "" + bean.getId());
				}

			}
		});

		ButterKnife.bind(this, mView);

		return mView;
	}

	private Boolean refreshFlag = true;

	@Override
	public void onResume() {
		super.onResume();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (refreshFlag) {
					getChallegeList(false);
					getSelectMenu();
				}
				// After the first skipped pass the flag stays true, so every later resume
				// refetches both the list and the menu.
				refreshFlag = true;

			}
		}, 100);

	}

	@Override
	public void onClick(View v) {
		// Asks for the department menu again while it is still empty, so a later tap can show it.
		if (mSectionChoice.size() == 0) {
			getSelectMenu();
		}
		switch (v.getId()) {
		case R.id.lin_integrated:// 综合排序点击
			mChoiceData.clear();
			mChoiceData.addAll(mIntegratedChoice);
			mPopWindow.notifyData();

			// Tapping the sort header while its own menu is open closes it. Otherwise the popup
			// opens; if the department menu was showing instead, its arrow turns back and the same
			// popup now lists sort options.
			if (mPopWindow.isShowing() && mStatus == 1) {
				mStatus = 0;
				mPopWindow.dismiss();
				setSelectedFont(mTvIntegrated, false);
				showArrows360(integrated_arrows);

			} else {

				if (!mPopWindow.isShowing()) {
					mPopWindow.showPopupWindow(mAnchor);// 弹出菜单
				} else {
					showArrows360(section_arrows);
				}

				showArrows180(integrated_arrows);

				mStatus = 1;
				setSelectedFont(mTvIntegrated, true);
				setSelectedFont(mTvSection, false);
			}

			break;
		case R.id.lin_section: // 按科室浏览点击

			// The arrow turns at once, even when this tap closes the menu; in that case the 360
			// turn follows.
			showArrows180(section_arrows);

			// 重置科室排序集合数据
			mChoiceData.clear();
			// Copies the current department entries; this may be empty if getSelectMenu has not
			// answered yet.
			mChoiceData.addAll(mSectionChoice);
			mPopWindow.notifyData();

			if (mPopWindow.isShowing() && mStatus == 2) {
				mStatus = 0;
				mPopWindow.dismiss();
				showArrows360(section_arrows);
				setSelectedFont(mTvSection, false);

			} else {
				if (!mPopWindow.isShowing()) {
					mPopWindow.showPopupWindow(mAnchor);// 弹出菜单
				} else {
					showArrows360(integrated_arrows);
				}
				showArrows180(section_arrows);
				mStatus = 2;
				setSelectedFont(mTvIntegrated, false);
				setSelectedFont(mTvSection, true);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 改变文本颜色到选中
	 */
	private void setSelectedFont(TextView tv, Boolean b) {
		if (b) {
			tv.setTextColor(Color.rgb(0x6f, 0xc6, 0xc5));
		} else {
			tv.setTextColor(Color.rgb(0xae, 0xae, 0xae));
		}
	}

	/**
	 * @d 加载科室菜单数据 路径：imageChallengSelectmenu
	 */
	private void getSelectMenu() {
		Class c = SelectMenuResp.class;
		String url = Constant.imageChallengSelectmenu;
		MyRequest<SelectMenuResp> req = new MyRequest<SelectMenuResp>(
				Method.GET, c, url, new Response.Listener<SelectMenuResp>() {

					@Override
					public void onResponse(SelectMenuResp resp) {
						// Rebuilds the department list with "全部" (no filter) first, then each
						// server category in order. mChoiceData is not touched, so the popup shows
						// the new entries only after the department header is tapped again.
						List<String> categories = resp.getCategories();
						mSectionChoice.clear();
						mSectionChoice.add(new ChallengePostsMenuBean("全部"));
						for (int i = 0; i < categories.size(); i++) {
							mSectionChoice.add(new ChallengePostsMenuBean(
									categories.get(i)));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							int statusCode = error.networkResponse.statusCode;
						}
						APP.showTip(mContext, "请检查网络");
						error.printStackTrace();
					}
				}, null);
		APP.getQueue().add(req);
	}

	/**
	 * @d 加载出题列表
	 *  路径：imageChallengeList；
	 */
	private void getChallegeList(final Boolean isRefresh) {
		String url = Constant.imageChallengeList;
		int offset = 0;
		int order_by = mCurrentIntegrated;
		String tag = mCurrentSection;
		// Example: sort index 1 with "全部" gives ?order_by=1&tag=&offset=0, while a department name
		// is URL-encoded as UTF-8.
		if ("全部".equals(tag)) {
			tag = "";
		}
		try {
			tag = URLEncoder.encode(tag, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Class c = ChallegeListResp.class;
		url = url + "?order_by=" + order_by + "&tag=" + tag + "&offset="
				+ offset;
		MyRequest<ChallegeListResp> req = new MyRequest<ChallegeListResp>(
				Method.GET, c, url, new Response.Listener<ChallegeListResp>() {

					@Override
					public void onResponse(ChallegeListResp resp) {
						mLvChallengePosts.setPageSize(resp.getPage_size());
						mAdpData.clear();
						mAdpData.addAll(resp.getData());
						mAdapter.notifyDataSetChanged();

						// Fewer than three items triggers an immediate load-more, starting at the
						// current count.
						if (resp.getData().size() < 3) {
							loadItems();
						}
						// Only a pull-to-refresh call passes true, so only it ends the refresh
						// state, passing the number of items received.
						if (isRefresh) {
							mLvChallengePosts.setResultSize(resp.getData().size());
							mLvChallengePosts.onRefreshComplete();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							int statusCode = error.networkResponse.statusCode;
						}
						APP.showTip(mContext, "请检查网络");
						// A failed refresh still ends, with zero results, and the old list stays.
						if (isRefresh) {
							mLvChallengePosts.setResultSize(0);
							mLvChallengePosts.onRefreshComplete();
						}
						error.printStackTrace();
					}
				}, null);
		APP.getQueue().add(req);

	}

	/**
	 * @d 加载出题列表(加载更多) 路径：imageChallengeList；
	 */
	private void loadItems() {
		String url = Constant.imageChallengeList;
		// The offset is the number of items already shown, so 10 loaded items request from offset
		// 10. The filters are built the same way as in getChallegeList.
		int offset = mAdpData.size();
		int order_by = mCurrentIntegrated;
		String tag = mCurrentSection;
		if ("全部".equals(tag)) {
			tag = "";
		}
		try {
			tag = URLEncoder.encode(tag, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Class c = ChallegeListResp.class;
		url = url + "?order_by=" + order_by + "&tag=" + tag + "&offset="
				+ offset;
		MyRequest<ChallegeListResp> req = new MyRequest<ChallegeListResp>(
				Method.GET, c, url, new Response.Listener<ChallegeListResp>() {

					@Override
					public void onResponse(ChallegeListResp resp) {
						mAdpData.addAll(resp.getData());
						mAdapter.notifyDataSetChanged();
						// The count of newly received items goes to the list along with the end of
						// the load.
						mLvChallengePosts.setResultSize(resp.getData().size());
						mLvChallengePosts.onLoadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							int statusCode = error.networkResponse.statusCode;
						}
						APP.showTip(mContext, "请检查网络");
						// A failed load-more reports zero results and ends the loading state.
						mLvChallengePosts.setResultSize(0);
						mLvChallengePosts.onLoadComplete();
						error.printStackTrace();
					}
				}, null);
		APP.getQueue().add(req);
	}

	@Override
	public void onLoad() {
		// Both loaders run 500 ms after the list asks, posted through mHandler.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				loadItems();
			}
		}, 500);
	}
	
	@Override
    public void toRefresh() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	getChallegeList(true);
            }
        }, 500);
    }

	/**
	 * 箭头旋转180
	 */
	private void showArrows180(ImageView v) {
		// Cleared first so a rotation already running is replaced and restarts from its first
		// frame.
		v.clearAnimation();
		v.setAnimation(animation180);
		v.startAnimation(animation180);
	}

	/**
	 * 箭头旋转360
	 */
	private void showArrows360(ImageView v) {
		v.clearAnimation();
		v.setAnimation(animation360);
		v.startAnimation(animation360);
	}

	public PostsMenuPopupwindow getmPopWindow() {
		return mPopWindow;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bindings made by ButterKnife.bind in onCreateView.
		ButterKnife.unbind(this);
	}

	

}
