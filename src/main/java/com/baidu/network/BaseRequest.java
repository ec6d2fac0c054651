package com.baidu.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that needs no caller context: send() runs it on the application's queue (through the
 * material requests' execute) and answers with a {@link BaseResponse} of this package.
 */
public abstract class BaseRequest extends cn.garrilix.motu.material.request.BaseRequest {

    @Override
    public BaseResponse parseResponse(JSONObject json) throws JSONException {
        return new BaseResponse(json);
    }

    @Override
    public BaseResponse buildError(int errCode, String errorMsg) {
        return new BaseResponse(errCode, errorMsg);
    }

    public void send(final ResultListener listener) {
        execute(null, new ResponseCallback() {
            @Override
            public void onResult(cn.garrilix.motu.material.request.BaseResponse aResponse) {
                listener.onResult((BaseResponse) aResponse);
            }
        });
    }

    public interface ResultListener {
        void onResult(BaseResponse response);
    }
}
