/*
 * Base for JSON HTTP requests: subclasses give the URL and parameters, and may override the method
 * and the parser. execute passes these to a VolleyHttpWorker. A reply is turned into a
 * BaseResponse by parseResponse, and a network error is turned into one by buildError with code
 * -1; either result goes to the callback.
 */
package cn.garrilix.motu.material.request;

import android.content.Context;

import cn.garrilix.lib.network.HttpWorker;
import cn.garrilix.lib.network.ResponseListener;
import cn.garrilix.lib.network.VolleyHttpWorker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    /**
     * Default is null; every request subclass here overrides it.
     */
    protected String getUrl() {
        return null;
    }

    public HttpWorker.HttpMethod getMethod() {
        return HttpWorker.HttpMethod.GET;
    }

    public abstract Map<String, String> getParams();

    /**
     * 解析网络的返回内容
     *
     */
    public BaseResponse parseResponse(JSONObject json) throws JSONException {
        return new BaseResponse(json);
    }

    /**
     * 构造一个{@link BaseResponse}用以返回错误的信息
     *
     * @param errCode  错误码
     * @param errorMsg 错误信息
     * @return {@link BaseResponse}
     */
    public BaseResponse buildError(int errCode, String errorMsg) {
        return new BaseResponse(errCode, errorMsg);
    }

    public void execute(Context context, final ResponseCallback callback) {
        final BaseRequest self = this;
        VolleyHttpWorker worker = new VolleyHttpWorker(context, self.getUrl(), self.getMethod(), self.getParams());
        worker.execute(new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // If parsing throws, the error is only printed and the callback is never
                    // called; a subclass parser that returns null hands null to the callback.
                    callback.onResult(self.parseResponse(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                callback.onResult(self.buildError(-1, error));
            }
        });
    }

    /**
     * 回调接口
     *
     */
    public interface ResponseCallback {
        void onResult(BaseResponse aResponse);
    }
}
