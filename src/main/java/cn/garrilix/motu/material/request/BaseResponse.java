/*
 * Holds a status code and message, either given directly, as for errors, or read from a JSON
 * reply, where message is used as a fallback when err_msg is missing or empty.
 */
package cn.garrilix.motu.material.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    public int mStatus;
    public String msg;

    public BaseResponse(int status, String msg) {
        mStatus = status;
        this.msg = msg;
    }

    public BaseResponse(JSONObject json) throws JSONException {
        // optInt gives 0 when err_code is absent.
        mStatus = json.optInt("err_code");
        msg = json.optString("err_msg");
        if (TextUtils.isEmpty(msg)) {
            msg = json.optString("message");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status = " + mStatus).append(" ");
        sb.append("msg = " + msg).append(" ");
        return sb.toString();
    }

}
