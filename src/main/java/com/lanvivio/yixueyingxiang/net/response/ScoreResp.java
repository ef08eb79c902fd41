/*
 * Score response extending BaseResp: a percentage rank, an absolute rank, an accuracy rate, the
 * avatar and a name. The three measures are ints, so an absent field reads as 0.
 */
package com.lanvivio.yixueyingxiang.net.response;

import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.bean.AuthorBean;

public class ScoreResp extends BaseResp {

    private int rank_pct;
    private int rank_abs;
    /**
     * When parsed with Gson, a fractional value such as 85.5 cannot go into this int. The parse
     * fails with a JsonSyntaxException, which MyRequest turns into a ParseError.
     */
    private int accuracy_rate;
    /**
     * The avatar is typed as a whole AuthorBean object, not a URL string, so the JSON value must
     * be an object.
     */
    private AuthorBean avatar;
    private String name;

    public int getRank_pct() {
        return rank_pct;
    }

    public void setRank_pct(int rank_pct) {
        this.rank_pct = rank_pct;
    }

    public int getRank_abs() {
        return rank_abs;
    }

    public void setRank_abs(int rank_abs) {
        this.rank_abs = rank_abs;
    }

    public int getAccuracy_rate() {
        return accuracy_rate;
    }

    public void setAccuracy_rate(int accuracy_rate) {
        this.accuracy_rate = accuracy_rate;
    }

    public AuthorBean getAvatar() {
        return avatar;
    }

    public void setAvatar(AuthorBean avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ScoreResp{" +
                "rank_pct=" + rank_pct +
                ", rank_abs=" + rank_abs +
                ", accuracy_rate=" + accuracy_rate +
                ", avatar=" + avatar +
                ", name='" + name + '\'' +
                '}';
    }
}
