/*
 * Runs RecommendLoader against a local StandInServer and checks the carousel it parses. A second
 * load after the server stops must still give the items from the first load. parseResult on a
 * response without banners must give an empty list. setUp points UrlConstants at the server and
 * gives VolleyHttpWorker an app info provider before any request is made; tearDown stops the
 * server and releases the Volley queue tied to the application.
 */
package cn.garrilix.motu.photowonder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.lib.network.VolleyHttpWorkerTest;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;

import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendLoaderTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, and baseUrl() then carries that port.
        server = StandInServer.start(new File("."), 0);
        UrlConstants.setBaseUrl(server.baseUrl());
        VolleyHttpWorker.setAppInfoProvider(new VolleyHttpWorkerTest.Provider());
        AppSettings.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Releasing the queue for this application keeps one test's requests from reaching the
        // next test.
        VolleyHttpWorker.releaseQueue(app);
    }

    private RecommendLoader.RecommendResult load() throws InterruptedException {
        // A one-element array lets the anonymous callback hand the response back out of its scope.
        final BaseResponse[] result = new BaseResponse[1];
        new RecommendLoader(app).execute(app, new BaseRequest.ResponseCallback() {
            @Override
            public void onResult(BaseResponse aResponse) {
                result[0] = aResponse;
            }
        });
        // Polls for up to 10 seconds, idling the main looper each round so a result posted there
        // reaches the callback. On timeout it returns null, and the caller then fails on the null
        // result.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (RecommendLoader.RecommendResult) result[0];
    }

    @Test
    public void loadsTheCarouselAndFallsBackToTheCachedOneWhenOffline() throws Exception {
        RecommendLoader.RecommendResult online = load();
        assertEquals(0, online.mStatus);
        List<RecommendItem> items = online.getItems();
        assertEquals(2, items.size());
        assertEquals("New collage templates", items.get(0).getPageTitle());
        assertTrue(items.get(0).getIcon1().startsWith(server.baseUrl() + "/images/"));

        // With the server stopped the request cannot connect, so the same title can only come from
        // what the first load kept.
        server.stop();
        RecommendLoader.RecommendResult offline = load();
        assertEquals(0, offline.mStatus);
        assertEquals("New collage templates", offline.getItems().get(0).getPageTitle());
    }

    @Test
    public void aResponseWithNoBannersGivesAnEmptyList() throws Exception {
        RecommendLoader.RecommendResult result = new RecommendLoader(app)
                .parseResult(new JSONObject("{\"err_code\":0,\"data\":{}}"));
        assertEquals(0, result.mStatus);
        assertTrue(result.getItems().isEmpty());
    }
}
