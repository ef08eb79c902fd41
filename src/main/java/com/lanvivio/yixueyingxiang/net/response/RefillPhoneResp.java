/*
 * Reply to a phone refill request, carrying the user id, the requested refill amount and a record
 * number. All three are kept as Strings, so a caller that needs the amount as a number must parse
 * it and handle non-numeric or null values. toString wraps each value in single quotes, so null
 * prints as 'null'.
 */
package com.lanvivio.yixueyingxiang.net.response;

import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;

public class RefillPhoneResp extends BaseResp {

    private static final long serialVersionUID = 1L;

    private String user_id;
    private String request_refill_amount;
    private String record_number;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRequest_refill_amount() {
        return request_refill_amount;
    }

    public void setRequest_refill_amount(String request_refill_amount) {
        this.request_refill_amount = request_refill_amount;
    }

    public String getRecord_number() {
        return record_number;
    }

    public void setRecord_number(String record_number) {
        this.record_number = record_number;
    }

    @Override
    public String toString() {
        return "RefillPhoneResp{" +
                "user_id='" + user_id + '\'' +
                ", request_refill_amount='" + request_refill_amount + '\'' +
                ", record_number='" + record_number + '\'' +
                '}';
    }
}
