package com.baidu.feedback;

import com.baidu.network.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a {@link FeedbackRequest}: accepted when err_code is 0.
 */
public class FeedbackResponse extends BaseResponse {

    public FeedbackResponse(int status, String msg) {
        super(status, msg);
    }

    public FeedbackResponse(JSONObject json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return mStatus == 0;
    }
}
