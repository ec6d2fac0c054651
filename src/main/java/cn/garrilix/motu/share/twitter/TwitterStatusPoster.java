/*
 * Posts a status text with one attached file to Twitter's update_with_media endpoint, signed with
 * OAuth HMAC-SHA1. The constructor sets the user's token and secret on a consumer made from the
 * app key and secret, so each instance serves one user. postStatusWithMedia builds a two-part
 * multipart body, signs the request and sends it with Apache HttpClient. Every failure reaches the
 * caller as a thrown exception, and the reply body is dropped.
 */
package cn.garrilix.motu.share.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrilix.lib.multipart.FileFormPart;
import cn.garrilix.lib.multipart.FormPart;
import cn.garrilix.lib.multipart.MultipartBody;
import cn.garrilix.lib.multipart.TextFormPart;
import cn.garrilix.motu.share.ShareServers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class TwitterStatusPoster
{
    private static final String TWITTER_API_URL_WITH_MEDIA = "/1.1/statuses/update_with_media.json";
    /**
     * The consumer keeps the signing keys and token for the life of the instance; every request
     * from this object is signed with them.
     */
    private CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    
    public TwitterStatusPoster( String token, String token_secret) 
    {
        // The signer is set before the token, so sign() uses HMAC-SHA1 with the consumer secret
        // and token secret.
        consumer.setMessageSigner(new HmacSha1MessageSigner());
        consumer.setTokenWithSecret(token, token_secret);
    }
    
    public void postStatusWithMedia(String status, File file)
    throws OAuthMessageSignerException, 
    OAuthExpectationFailedException, 
    OAuthCommunicationException, 
    ClientProtocolException, 
    IOException, JSONException
    {
        HttpPost request = new HttpPost(ShareServers.twitterUrl(TWITTER_API_URL_WITH_MEDIA));

            // GIF is converted to a PNG next to the original before upload
            if (file.getName().endsWith(".gif")) {
                // If the GIF cannot be decoded, image is null and the original .gif file is
                // uploaded unchanged.
                Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (image != null) {
                    // The name is fixed inside the source folder, so each call overwrites the last
                    // converted file; any earlier copy is deleted first.
                    String fileName = file.getParent() + "/" + "share_gif" + ".png";
                    file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        // The stream is closed in finally even when compress fails; an IOException
                        // from close still reaches the caller.
                        out.close();
                    }
                }
            }
            
            List<FormPart> params = new ArrayList<FormPart>(2);
            params.add(new TextFormPart("status", status, "UTF-8"));
            try {
                // A FileNotFoundException from FileFormPart is logged and then rethrown, so the
                // caller still sees it and no request is sent.
                params.add(new FileFormPart("media", file, "png",
                        "utf-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            // The array is sized to the list, so toArray fills it in place: here two parts, status
            // then media.
            FormPart[] parray = new FormPart[params.size()];
            request.setEntity(new MultipartBody(params
                    .toArray(parray)));
            
            HttpParams httpParams = new BasicHttpParams();
            // 10 * 1000 ms gives a 10-second connection timeout in this params object.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams,
                    HTTP.DEFAULT_CONTENT_CHARSET);
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            // Signing adds the OAuth Authorization header. It runs after the URL and entity are
            // set, because the signature covers the request's method and URL.
            consumer.sign(request);

            HttpClient httpclient = new DefaultHttpClient();
            
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            try {
                // BasicResponseHandler throws HttpResponseException for a status of 300 or more; a
                // successful body is returned but ignored.
                httpclient.execute(request, responseHandler);
            } finally {
                // A new client is made for each call, and shutting down its connection manager in
                // finally frees the connection after both success and failure.
                httpclient.getConnectionManager().shutdown();
            }
    }
}
