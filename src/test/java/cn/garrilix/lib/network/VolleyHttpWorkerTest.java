/*
 * Sends requests through VolleyHttpWorker to a local StandInServer. Before each test the server is
 * started, UrlConstants is pointed at its base URL, and a fixed AppInfoProvider is installed in
 * VolleyHttpWorker's static setting. After each test the server is stopped and the worker's queue
 * is released for the application. Answer captures the listener's single callback and waits for it
 * by idling the main looper; AppUpdateTest reuses Provider as well.
 */
package cn.garrilix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyHttpWorkerTest {

    /** What the app's NetworkParamProvider gives, on the test's application context. */
    public static class Provider implements AppInfoProvider {
        /**
         * Fixed values for every field the worker may ask for: the app id is taken from
         * UrlConstants, and most of the other strings are constants or empty.
         */
        public String getAppId(Context c) { return UrlConstants.appId; }
        public String getVersion(Context c) { return "1.0"; }
        public String getVersionCode(Context c) { return "1"; }
        public String getChannel(Context c) { return "test"; }
        public String getChannelId(Context c) { return ""; }
        public String getLanguage(Context c) { return "en"; }
        public String getApiKey(Context c) { return ""; }
        public String getGuid(Context c) { return "guid"; }
        public String getNetType(Context c) { return "wifi"; }
        public String getBduss(Context c) { return ""; }
        public String getImei(Context c) { return ""; }
        public String getMac(Context c) { return ""; }
        public String getCuid(Context c) { return ""; }
        /**
         * The Robolectric application, which is the same context the tests pass to releaseQueue.
         */
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public boolean isLogEnabled(Context c) { return false; }
        /**
         * Always reports the network as available, whatever Robolectric's connectivity state is.
         */
        public boolean isNetworkAvailable(Context c) { return true; }
    }

    /** Collects one answer of a worker, running the main looper until it arrives. */
    public static class Answer implements ResponseListener {
        public JSONObject response;
        public String error;
        /**
         * Set by either callback, so await ends on an error as well as on a response.
         */
        boolean done;

        public void onResponse(JSONObject r) { response = r; done = true; }
        public void onError(String msg) { error = msg; done = true; }

        /**
         * Polls for up to 10 seconds, idling the main looper each round so that a callback posted
         * there runs, then fails if neither callback has come.
         */
        public Answer await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer in time", done);
            return this;
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The real base URL is read back from the server with baseUrl and not assumed from the
        // port argument.
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        // Static, so it stays set for every worker created afterwards, including workers in other
        // test classes, until it is set again.
        VolleyHttpWorker.setAppInfoProvider(new Provider());
    }

    @After
    public void tearDown() {
        server.stop();
        VolleyHttpWorker.releaseQueue(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postSendsItsParamsAsAFormBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("material_id", "12");
        Answer answer = new Answer();
        new VolleyHttpWorker(null, UrlConstants.materialDownloadNumUrl, HttpWorker.HttpMethod.POST, params)
                .execute(answer);
        // The error text is the assertion message, so a failed request shows the server's or
        // Volley's reason.
        assertNotNull(answer.error, answer.await().response);
        // Exactly one request to /material/downloadnum that carries the value 12 must have reached
        // the server.
        assertEquals(1, server.count("/material/downloadnum", "12"));
    }

    @Test
    public void getWithNoParamAtAllIsStillSent() throws Exception {
        Answer answer = new Answer();
        // Passes null params together with the extra false argument; the test passes as long as a
        // response comes back and not an error.
        new VolleyHttpWorker(null, UrlConstants.bindDownloadUrl, HttpWorker.HttpMethod.GET, null, false)
                .execute(answer);
        assertNotNull(answer.error, answer.await().response);
    }
}
