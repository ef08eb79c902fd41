/*
 * Runs a keyword search over the feed and shows the results in a pull-to-refresh list with paging.
 * The typed text is URL-encoded into searchKey. refresh, pull-to-refresh and the
 * "RefreshSearchData" broadcast all reuse searchKey to reload the first page, while onLoad appends
 * further pages. All results live in the single searchData object the adapter was built on, so
 * each response changes it in place and then calls notifyDataSetChanged. The receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Util;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchActivity extends BaseActivity implements RefreshListView.OnLoadListener,
		RefreshListView.OnRefreshListener {

	private Context mContext;
	private RefreshListView mListView;
	public ListViewAdapter adapter;
	private Handler mHandler = new Handler();
	/**
	 * Shared with the adapter. It is changed in place and never replaced, so the adapter always
	 * sees the current list.
	 */
	private HomeResp searchData = new HomeResp();
	@Bind(R.id.search) EditText mEdtSearch;
	@Bind(R.id.to_search)
	Button toSearch;
	@Bind(R.id.from)
	TextView from;
	/**
	 * The last encoded query. It is empty until the first search and is reused by refresh, paging
	 * and the broadcast.
	 */
	private String searchKey = "";
	InputMethodManager im;

	@OnClick(R.id.lin_back)
	void toBack() {
		toBackFinish(null);
	}

	@OnClick(R.id.to_search)
	void toSearch() {
		toSearch(null);
	}

	public static void startAction(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected ViewGroup getRootView() {
		return (ViewGroup) AppUtil.inflate(R.layout.activity_search);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mListView = (RefreshListView) findViewById(R.id.content_search);
		mEdtSearch.requestFocus();

		AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(toSearch, FontManager.Element.BUTTON_BACK);
		AppUtil.resetFont(mEdtSearch, FontManager.Element.SEARCH);

		im = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);

		// Registered here and removed in onDestroy; without that pairing Android reports a leaked
		// receiver when the activity is destroyed.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("RefreshSearchData");
		mContext.registerReceiver(receiver, filter);

		mListView.setOnLoadListener(SearchActivity.this);
		mListView.setOnRefreshListener(SearchActivity.this);

		adapter = new ListViewAdapter(1, mContext,
				searchData);
		mListView.setAdapter(adapter);

		// Posted 100 ms later so the keyboard is requested after onCreate returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				im.showSoftInput(mEdtSearch, 0);
			}
		}, 100);

		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME send action and a hardware Enter key start a search. The event is
				// consumed either way, even when the timing check drops it.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					if (!Util.isDoubleClick(lastClickTime)) {
						lastClickTime = System.currentTimeMillis();
						toSearch(null);
					}

					return true;
				}
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void toBackFinish(View v) {
		im.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
		finish();
	}

	public void toSearch(View v) {
		String text = mEdtSearch.getText().toString();
		// Only an empty box is skipped; text made only of spaces is searched as typed.
		if (!text.isEmpty()) {

			im.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);

			// Encodes the query for the URL, e.g. "a b" becomes "a+b". If encoding fails,
			// searchKey keeps its previous value and that query is reloaded.
			try {
				searchKey = URLEncoder.encode(mEdtSearch.getText().toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			refresh(searchKey);
		}
	}

	@Override
	public void toRefresh() {
		// Reloads after 500 ms through the handler, using whatever searchKey holds when the
		// runnable runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh(searchKey);
			}
		}, 500);
	}

	@Override
	public void onLoad() {
		// Posting instead of calling directly makes the page load run after the list's callback
		// has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems(searchKey);
			}
		}, 1);
	}

	private void refresh(String key) {
		@SuppressWarnings("unchecked")
		Class<HomeResp> responseClass = (Class<HomeResp>) HomeResp.class;
		String url = Constant.getSearchFeed + key;
		MyRequest<HomeResp> req = new MyRequest<>(Method.GET, responseClass, url,
				new Response.Listener<HomeResp>() {
					@Override
					public void onResponse(HomeResp response) {
						List<MessageBean> list = response.getData();
						// A non-empty page replaces the shared list. An empty one leaves earlier
						// results in searchData and only reports zero rows to the list.
						if (list.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
							searchData.setData(list);
							adapter.notifyDataSetChanged();
							mListView.setResultSize(list.size());
							mListView.onRefreshComplete();
							mListView.showHeadView();
						} else {
							mListView.setResultSize(0);
							mListView.onRefreshComplete();
							APP.showTip(mContext, "未搜索到内容");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						APP.showTip(mContext, "请检查网络");
						mListView.setResultSize(0);
						mListView.onRefreshComplete();
					}
				}, null);
		APP.getQueue().add(req);
	}

	private void geneItems(String key) {
		// The offset is the number of rows already held: with 20 rows loaded, the request asks for
		// offset=20 and the new rows are appended.
		int page = searchData.getData().size();
		String url = Constant.getSearchFeed + key + "?" + "offset=" + page;
		System.out.println("geneItems_url:" + url);
		MyRequest<HomeResp> req = new MyRequest<>(Method.GET, HomeResp.class, url,
				new Response.Listener<HomeResp>() {
					@Override
					public void onResponse(HomeResp response) {
						System.out.println("geneItems:" + response.toString());
						List<MessageBean> list = response.getData();
						if (list.size() < 1) {
							APP.showTip(mContext, "没有更多了！亲~");
						} else {
							searchData.getData().addAll(list);
							adapter.notifyDataSetChanged();
						}
						// The list gets this page's row count, which is 0 when nothing more
						// arrived.
						mListView.setResultSize(list.size());
						mListView.onRefreshComplete();
						mListView.showHeadView();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						APP.showTip(mContext, "请检查网络");
						mListView.setResultSize(0);
						mListView.onLoadComplete();
					}
				}, null);
		APP.getQueue().add(req);
	}

	/**
	 * Reruns the current search when a "RefreshSearchData" broadcast carries what="refresh"; any
	 * other value is ignored.
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String what = intent.getStringExtra("what");
			if ("refresh".equals(what)) {
				System.out.println("BroadcastReceiver");
				refresh(searchKey);

			}
		}
	}

	Receiver receiver;
	/**
	 * Time of the last accepted keyboard-action search, passed to Util.isDoubleClick. The button
	 * path through toSearch() does not check it.
	 */
	long lastClickTime = System.currentTimeMillis();

}
