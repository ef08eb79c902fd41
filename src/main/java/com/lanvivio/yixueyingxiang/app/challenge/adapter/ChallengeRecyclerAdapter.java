/*
 * Binds each challenge entry to a list row and wires the row's favorite and share buttons. The row
 * shows category, title, participation state, counts, the formatted creation time and an image.
 * Both buttons go through LoginUtilActivity.checkLogin and act only in its onLogin callback.
 * Favoriting toggles the state on the server, then writes the returned count and the new state
 * back into the same ChallengeBean and the tapped view, so later rebinds show the updated values.
 * Sharing opens a share dialog keyed by the challenge id and shows its messages in a snackbar when
 * the context is a NormalActivity.
 */
package com.lanvivio.yixueyingxiang.app.challenge.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ChallengeBean;
import com.lanvivio.yixueyingxiang.app.bean.response.VideoCollectResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.NormalActivity;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.utils.DateTimeUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareChallengeDialog;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

import java.util.List;

public class ChallengeRecyclerAdapter extends CommonAdapter<ChallengeBean> {

    public ChallengeRecyclerAdapter(List<ChallengeBean> list) {
        super(R.layout.layout_challenge_item, list);
    }

    /**
     * Runs on every row bind and creates fresh click listeners that capture this row's bean, so a
     * recycled row acts on the bean it currently displays.
     */
    @Override
    protected void convert(BaseViewHolder helper, final ChallengeBean bean) {
        helper.setText(R.id.fragment_challenge_category, bean.getCategory());
        helper.setText(R.id.fragment_challenge_desc, bean.getTitle());
        // Boolean state is carried by the selected flag on the status and collect views, while the
        // collect view also shows the favorite count as its text.
        helper.getView(R.id.fragment_challenge_status).setSelected(bean.isHas_participated());
        helper.setText(R.id.operation_challenge_read_count, String.valueOf(bean.getNum_participants()));
        helper.getView(R.id.operation_challenge_collect).setSelected(bean.isFavorited());
        helper.setText(R.id.operation_challenge_collect, String.valueOf(bean.getFav_count()));
        helper.setText(R.id.operation_challenge_share, String.valueOf(bean.getShare_count()));
        helper.setText(R.id.operation_challenge_date, DateTimeUtil.formatJson(bean.getCreate_time()));
        ImageView v = helper.getView(R.id.fragment_challenge_image);
        ImageLoader.showImage(bean.getImage_url(), v);
        // The tapped view is passed on so collectChallenge can animate it and update its text
        // directly.
        helper.setOnClickListener(R.id.operation_challenge_collect, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        collectChallenge(bean, v);
                    }
                });
            }
        });

        helper.setOnClickListener(R.id.operation_challenge_share, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        shareChallenge(bean);
                    }
                });
            }
        });
    }

    private void collectChallenge(final ChallengeBean bean, final View collect) {
        // Records an analytics event on every attempt, before the request is sent and whatever its
        // outcome.
        MobclickAgent.onEvent(mContext, "favoriteChallenge");
        String url = Urls.CHALLENGE + "/" + bean.getId() + "/favorites";
        // The current state picks the verb: an already favorited challenge gets DELETE, otherwise
        // PUT, and onSuccess reuses this choice to derive the new state.
        final RequestMethod method = bean.isFavorited() ? RequestMethod.DELETE : RequestMethod.PUT;
        if (!bean.isFavorited()) {
            // Runs only when adding a favorite: alpha dips to 0.5 while scale grows to 1.5x, then
            // both return to 1.0 over 1000 ms, starting before the response arrives.
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f, 1.0f);
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1.0f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(collect,
                    alphaHolder, scaleXHolder, scaleYHolder).setDuration(1000);

            animator.start();
        }
        RequestSender.sendRequest(new RequestModel(url, method, VideoCollectResp.class, new RequestCallback<VideoCollectResp>() {
            @Override
            public void onSuccess(VideoCollectResp resp) {
                // New state comes from the method sent and the count from the server response, not
                // a local increment; for example, a successful PUT marks the bean favorited and
                // shows resp.getCount().
                bean.setFavorited(method == RequestMethod.PUT);
                bean.setFav_count(resp.getCount());
                collect.setSelected(bean.isFavorited());
                // The cast holds because convert also sets text on this same collect view.
                TextView textView = (TextView) collect;
                textView.setText(String.valueOf(bean.getFav_count()));
                ToastUtil.show(bean.isFavorited() ? "收藏成功" : "取消收藏");
            }

            @Override
            public void onFailure(String errorMsg) {
                // The bean is left unchanged on failure, so isFavorited still gives the
                // pre-request state: true means a removal failed, false means an add failed.
                ToastUtil.show(bean.isFavorited() ? "取消收藏失败" : "收藏失败");
            }
        }));
    }

    private void shareChallenge(final ChallengeBean bean) {
        String id = String.valueOf(bean.getId());
        String title = bean.getTitle();
        String path = bean.getImage_url();
        // The challenge id is passed both as the dialog's keyed value and, with the title and
        // image URL, as the share message.
        ShareChallengeDialog svd = new ShareChallengeDialog(mContext, ShareDialog.ShareType.CHALLENGE,
                "imagechallenge_id", id);
        svd.setShareMsg(title, path, id).setListener(new ShareDialog.CallBack() {
            @Override
            public void showMsg(String code, String msg) {
                // Messages are dropped when the context is not a NormalActivity.
                if (mContext instanceof NormalActivity) {
                    ((NormalActivity) mContext).showSnackBar(msg);
                }
            }
        });
        svd.show();
    }
}
