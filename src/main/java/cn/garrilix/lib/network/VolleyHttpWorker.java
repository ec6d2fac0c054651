/*
 * Runs one HTTP request through Volley and hands the JSON reply or the error text to a
 * ResponseListener. The constructor fixes the context, merges common app and device parameters
 * into the caller's map, and fetches or creates a started queue cached per context. execute then
 * places the parameters in the URL or the body, registers a cookie, chooses caching by
 * connectivity and enqueues the request, which cancel can stop. Call setAppInfoProvider before
 * use: the constructor consults the provider for a null or non-Activity/Service context and for
 * common parameters, and execute consults it throughout.
 */
package cn.garrilix.lib.network;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class VolleyHttpWorker implements HttpWorker {

    private String mUrl;
    private HttpMethod httpMethod;
    /**
     * Never null after construction, because setParams replaces null with an empty map.
     */
    private Map<String, String> params;
    /**
     * Set only by the POST constructor. When it is non-empty, params go to the query string and
     * this string becomes the body.
     */
    private String postBody;
    private boolean addCommonParams;
    private JsonObjectRequest request;
    private Context mContext;

    /**
     * One queue per context, shared by every worker built on that context. The keys are held
     * weakly, and releaseQueue stops and removes an entry explicitly.
     */
    private static WeakHashMap<Context, RequestQueue>  requestQueues = new WeakHashMap<Context, RequestQueue>();
    private RequestQueue queue;
    /**
     * Static, so a single provider serves every worker.
     */
    private static AppInfoProvider appInfoProvider;

    public static void setAppInfoProvider(AppInfoProvider provider) {
        appInfoProvider = provider;
    }

    public VolleyHttpWorker(String url, HttpMethod method, Map<String, String> params) {
        this(null, url, method, params);
    }

    public VolleyHttpWorker(Context context, String url, HttpMethod method, Map<String, String> params) {
        this(context, url, method, params, true);
    }

    /**
     * Accepts a null context, an Activity, a Service, or exactly the provider's own context; any
     * other Context throws IllegalArgumentException. The && chain reaches the provider only when
     * the context is non-null and is neither an Activity nor a Service.
     */
    public VolleyHttpWorker(Context context, String url, HttpMethod method, Map<String, String> params, boolean addCommonParams) {
        if (context != null && !(context instanceof Activity) && !(context instanceof Service)
                && context != appInfoProvider.getContext()) {
            throw new IllegalArgumentException("Parameter 'context' must be activity or service.");
        }

        // mContext and addCommonParams must be set before setParams, because it reads both;
        // setting them later would drop the common parameters.
        mContext = context;
        if (mContext == null) {
            mContext = appInfoProvider.getContext();
        }
        this.addCommonParams = addCommonParams;
        this.setUrl(url);
        this.setHttpMethod(method);
        this.setParams(params);
        // If neither the caller nor the provider gives a context, queue stays null and execute
        // later does nothing.
        if (mContext != null) {
            queue = requestQueues.get(mContext);
            if (queue == null) {
                // Created and started once per context; later workers on the same context reuse
                // it.
                queue = Volley.newRequestQueue(mContext);
                requestQueues.put(mContext, queue);
                queue.start();
            }
        }
    }

    /**
     * With a non-empty postBody, params move to the query string and postBody is the body. An
     * empty postBody falls back to the encoded params in the body.
     */
    public VolleyHttpWorker(Context context, String url, String postBody, boolean addCommonParams, Map<String, String> params) {
        this(context, url, HttpMethod.POST, params, addCommonParams);
        this.postBody = postBody;
    }


    /**
     * Appends "?" and the encoded params to mUrl, so empty params give the URL followed by a bare
     * "?".
     */
    private String buildGetUrl() {
        StringBuilder urlBuilder = new StringBuilder(mUrl);
        urlBuilder.append("?").append(encodeParams());

        return urlBuilder.toString();
    }

    /**
     * Joins URL-encoded key=value pairs with "&", skips null values and trims the trailing "&".
     * For example, {a=1, b=null, c=x y} gives a=1&c=x+y, with the pair order following the map's
     * iteration. An empty map gives an empty string.
     */
    private String encodeParams() {
        StringBuilder bodyBuilder = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    bodyBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=");
                    bodyBuilder.append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
                }
            }
            if (bodyBuilder.length() > 0) {
                bodyBuilder.deleteCharAt(bodyBuilder.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bodyBuilder.toString();
    }


    // Copies srcParams into dstParams; with force set, keys already in dstParams are kept.
    private void mergeParams(Map<String, String> dstParams, Map<String, String> srcParams, boolean force) {
        // For example, dst {version=9} and src {version=3, net=wifi} give {version=9, net=wifi}
        // when forced and {version=3, net=wifi} otherwise.
        if (force) {
            for (String key : srcParams.keySet()) {
                if (!dstParams.containsKey(key)) {
                    dstParams.put(key, srcParams.get(key));
                }
            }
        } else {
            dstParams.putAll(srcParams);
        }
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setHttpMethod(HttpMethod method) {
        this.httpMethod = method;
    }


    /**
     * Replaces params, turning null into an empty map. When a context exists and addCommonParams
     * is true, it also adds the provider's values, the SDK level and the default locale language
     * under fixed keys.
     */
    public void setParams(Map<String, String> param) {
        this.params = param;
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }

        if (mContext != null && addCommonParams) {

            Map<String, String> commonParams = new HashMap<String, String>();

            commonParams.put("api_key", appInfoProvider.getApiKey(mContext));
            commonParams.put("adk", String.valueOf(Build.VERSION.SDK_INT));
            commonParams.put("app_id", appInfoProvider.getAppId(mContext));

            commonParams.put("version", appInfoProvider.getVersion(mContext));
            commonParams.put("language", appInfoProvider.getLanguage(mContext));
            // written_language is added only when the locale reports a non-empty language code,
            // such as en.
            String lang = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(lang)) {
                commonParams.put("written_language", lang);
            }

            commonParams.put("versioncode", appInfoProvider.getVersionCode(mContext));
            commonParams.put("channel", appInfoProvider.getChannel(mContext));

            commonParams.put("channel_id", appInfoProvider.getChannelId(mContext));
            commonParams.put("guid", appInfoProvider.getGuid(mContext));
            commonParams.put("imei", appInfoProvider.getImei(mContext));
            commonParams.put("mac", appInfoProvider.getMac(mContext));
            commonParams.put("cuid", appInfoProvider.getCuid(mContext));
            commonParams.put("net", appInfoProvider.getNetType(mContext));

            // Caller values override common ones whenever the caller passed any entries; with an
            // empty map the common values are simply copied in.
            boolean bForce = !this.params.isEmpty();
            mergeParams(this.params, commonParams, bForce);

        }
    }

    @Override
    public void execute(final ResponseListener listener) {
        // Without a context nothing runs, so the listener is never called either.
        if (mContext != null) {
            try {
                String url;
                // GET, and POST with a non-empty postBody, carry params in the query string. Other
                // POST and PUT requests send them in the body through getBody.
                if (HttpMethod.GET.equals(httpMethod) || !TextUtils.isEmpty(postBody)) {
                    url = buildGetUrl();
                } else {
                    url = mUrl;
                }
                if (appInfoProvider.isLogEnabled(mContext)) {
                    Log.i("HttpWorker", "network request: " + url);
                }

                // The JSON body argument is null; the body actually sent comes from the overridden
                // getBody.
                request = new JsonObjectRequest(httpMethod.getMethod(), url, (JSONObject) null,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object oObject) {
                                handleResponse((JSONObject) oObject);
                            }

                            // Logs the reply when the provider enables logging, then forwards it;
                            // with a null listener the reply is dropped.
                            public void handleResponse(JSONObject response) {

                                if (appInfoProvider.isLogEnabled(mContext)) {
                                    Log.i("HttpWorker", "request response: " + response);
                                }

                                if (null != listener) {
                                    listener.onResponse(response);
                                }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (appInfoProvider.isLogEnabled(mContext)) {
                            Log.i("HttpWorker", "request error:" + error.getLocalizedMessage());
                        }

                        if (null != listener) {
                            // Only the error's message text reaches the listener, and that text
                            // may be null.
                            listener.onError(error.getMessage());
                        }
                    }

                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();

                        // Content-Type follows the Volley method: JSON for GET and form-encoded
                        // otherwise.
                        if (Method.GET == getMethod()) {
                            headers.put("Content-Type", "application/json; charset=utf-8");
                        } else {
                            headers.put("Content-Type", "application/x-www-form-urlencoded");
                        }

                        return headers;

                    }

                    @Override
                    public byte[] getBody() {
                        // Returns null for GET. Otherwise it returns postBody if that is
                        // non-empty, else the encoded params, and null when both are empty.
                        // getBytes uses the platform default charset.
                        byte[] bodyByte = null;

                        if (!HttpMethod.GET.equals(httpMethod)) {
                            String bodyStr = postBody;
                            if (TextUtils.isEmpty(bodyStr)) {
                                bodyStr = encodeParams();
                            }
                            if (!TextUtils.isEmpty(bodyStr)) {
                                bodyByte = bodyStr.getBytes();
                            }
                        }

                        return bodyByte;
                    }

                };

                // Response caching is turned on for this request only when the provider reports
                // that no network is available.
                if (appInfoProvider.isNetworkAvailable(mContext)) {
                    request.setShouldCache(false);
                }else{
                    request.setShouldCache(true);
                }

                // Stores the provider's BDUSS value as a Set-Cookie entry in the process-wide
                // default CookieManager, which is created first if absent, under a URI built from
                // the request URL's parts.
                List<String> cookieStr = new ArrayList<String>();
                cookieStr.add("BDUSS=" + appInfoProvider.getBduss(mContext));

                Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
                cookieMap.put("Set-Cookie", cookieStr);
                try {
                    if (CookieManager.getDefault() == null)
                        CookieManager.setDefault(new CookieManager());
                    if (null != url) {
                        URI ori = new URI(url);
                        CookieManager.getDefault().put(
                                new URI(ori.getScheme(), ori.getSchemeSpecificPart(), ori.getHost()),
                                cookieMap);
                    }
                } catch (URISyntaxException e) {
                    // A malformed URL skips only the cookie step; the request is still queued.
                    e.printStackTrace();
                }
                // queue is non-null here, since the constructor created it whenever mContext was
                // non-null.
                queue.add(request);

            } catch (Exception e) {
                // Any failure while building or enqueuing is printed and reported to the listener
                // as onError with the exception's message.
                e.printStackTrace();
                if (null != listener) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }


    @Override
    public void cancel() {
        // Only the request from the latest execute call can be cancelled; before execute, or once
        // it is already cancelled, nothing happens.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    /**
     * Stops and removes this context's queue, so the next worker on that context builds a new one.
     * A context with no queue is ignored.
     */
    public static void releaseQueue(Context context) {
        RequestQueue queue = requestQueues.get(context);
        if (queue != null) {
            queue.stop();
            requestQueues.remove(context);
        }
    }
}
