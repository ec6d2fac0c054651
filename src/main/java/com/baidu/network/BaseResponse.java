package com.baidu.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer for requests sent with {@link BaseRequest#send}: status and message as the
 * material requests read them (err_code / err_msg).
 */
public class BaseResponse extends cn.garrilix.motu.material.request.BaseResponse {

    public BaseResponse(int status, String msg) {
        super(status, msg);
    }

    public BaseResponse(JSONObject json) throws JSONException {
        super(json);
    }
}
