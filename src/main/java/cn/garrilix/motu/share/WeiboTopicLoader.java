/*
 * Fetches a topic list from a server on a new thread and stores it through AppSettings. The thread
 * reads the body of a GET to ShareServers.topicListUrl() with 20-second connect and read timeouts.
 * It then parses the body as JSON and, when "msg" is "ok", saves the "result" array as a string.
 * Every failure is only logged and nothing reports completion, so callers see only whether the
 * stored value changes.
 */
package cn.garrilix.motu.share;

import android.content.Context;

import cn.garrilix.lib.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboTopicLoader {
    Context mContext;
    private static int CONNECT_TIMEOUT = 20000;
    private static int socketTimeout = 20*1000;

    public WeiboTopicLoader(Context context) {
        mContext = context;
    }

    public void loadTopics(){
        // Each call starts its own thread; calls made at the same time are not merged.
        new TopicFetchThread().start();
    }

    class TopicFetchThread extends Thread {
        public void run() {
            final HttpGet method = new HttpGet(ShareServers.topicListUrl());
            String resultstr = "";
            {
                StringBuffer sBuf = new StringBuffer();
                InputStream stream = null;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
                DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                try {

                    // Any failure while requesting or reading is logged, and whatever was already
                    // read stays in sBuf and is still parsed below.
                    final HttpResponse resp = client.execute(method);
                    stream = resp.getEntity().getContent();
                    InputStreamReader sr = new InputStreamReader(stream);
                    // Reads in chunks of 10240 chars until read returns -1 at the end of the
                    // stream; the reader uses the platform default charset.
                    char buffer[] = new char[10240];
                    int len = 0;
                    while ((len = sr.read(buffer, 0, buffer.length)) > 0) {
                        sBuf.append(buffer, 0, len);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                resultstr = sBuf.toString();
            }
            try {
				// An empty body, as after a failed request, skips parsing and leaves the stored
				// topics unchanged.
				if(resultstr.length() > 0){
					JSONObject jResult = new JSONObject(resultstr);
					// getString throws JSONException if "msg" is missing, which is caught below;
					// any value other than "ok" leaves the setting unchanged.
					if(jResult.getString("msg").equals("ok")){
						JSONArray array = jResult.getJSONArray("result");
						// Stored as the array's JSON text from toString.
						AppSettings.setShareTopic(array.toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
        }
    }
}
