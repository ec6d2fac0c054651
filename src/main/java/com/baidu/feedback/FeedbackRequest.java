/*
 * Describes one feedback POST for BaseRequest's send. The URL and params are built when the
 * request runs, and a parsed JSON answer or an error code both become a FeedbackResponse, whose
 * isSuccess checks the status.
 */
package com.baidu.feedback;

import cn.garrilix.lib.network.HttpWorker;

import com.baidu.network.BaseRequest;
import com.baidu.network.UrlConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a feedback text with the user's contact and the collected log to the app's server
 * ("/feedback" under UrlConstants.baseUrl(), POST). Success and failure both answer with a
 * {@link FeedbackResponse}.
 */
public class FeedbackRequest extends BaseRequest {

    private final String content;
    private final String contact;
    private final String logs;

    public FeedbackRequest(String content, String contact, String logs) {
        this.content = content;
        this.contact = contact;
        this.logs = logs;
    }

    @Override
    protected String getUrl() {
        // Read on each call, so a base changed through UrlConstants.setBaseUrl applies to the next
        // request.
        return UrlConstants.baseUrl() + "/feedback";
    }

    @Override
    public HttpWorker.HttpMethod getMethod() {
        return HttpWorker.HttpMethod.POST;
    }

    @Override
    public Map<String, String> getParams() {
        // content and contact are put as given, null included; only the log is replaced by an
        // empty string when it is null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlConstants.appId);
        params.put("content", content);
        params.put("contact", contact);
        params.put("log", logs == null ? "" : logs);
        return params;
    }

    @Override
    public FeedbackResponse parseResponse(JSONObject json) throws JSONException {
        return new FeedbackResponse(json);
    }

    @Override
    public FeedbackResponse buildError(int errCode, String errorMsg) {
        return new FeedbackResponse(errCode, errorMsg);
    }
}
