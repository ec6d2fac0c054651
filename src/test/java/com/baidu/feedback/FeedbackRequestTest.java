/*
 * Sends a FeedbackRequest twice and checks that the listener receives an unsuccessful
 * FeedbackResponse both times: first while the local StandInServer runs, then after it stops. send
 * polls up to 250 rounds of 20 ms, idling the main looper so the listener can run, and asserts the
 * answer's type before casting it.
 */
package com.baidu.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import com.baidu.network.BaseRequest;
import com.baidu.network.BaseResponse;
import com.baidu.network.UrlConstants;
import com.baidu.network.server.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhotoWonderApplication.class)
public class FeedbackRequestTest {

    /** The feedback dialog casts every answer to FeedbackResponse, failures included. */
    @Test
    public void refusedAndUnreachableFeedbackBothAnswerWithAFeedbackResponse() throws Exception {
        // The server serves from the working directory on a free port chosen through port 0.
        StandInServer server = StandInServer.start(new File(System.getProperty("user.dir")), 0);
        try {
            // The stand-in has no feedback endpoint: a server answer with err_code 404.
            UrlConstants.setBaseUrl(server.baseUrl());
            assertFalse(send().isSuccess());
        } finally {
            server.stop();
        }
        // Nothing listens any more: the network error answer.
        assertFalse(send().isSuccess());
    }

    private static FeedbackResponse send() throws InterruptedException {
        final BaseResponse[] answer = new BaseResponse[1];
        new FeedbackRequest("The crop tool is great", "me@example.com", "").send(new BaseRequest.ResultListener() {
            @Override
            public void onResult(BaseResponse response) {
                answer[0] = response;
            }
        });
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // String.valueOf prints null when no answer arrived within about 5 seconds, so the
        // assertion message shows what came back.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof FeedbackResponse);
        return (FeedbackResponse) answer[0];
    }
}
