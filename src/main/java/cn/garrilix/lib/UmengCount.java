/*
 * Forwards analytics events and activity lifecycle calls to the StatService library and, for some
 * calls, to a second client reached through a_2.dY(context). The event and lifecycle methods run
 * only when the pw string resource is not "false", ignoring case. They catch any Exception and
 * print it instead of throwing. trackPageView and trackEvent skip both the gate and the catch.
 * Static fields also hold shared state: a stat tag, a share mode reset to NORMAL, a page key,
 * pending labels and the last event id.
 */
package cn.garrilix.lib;

import android.content.Context;

import cn.garrilix.lib.logging.Logger;
import cn.garrilix.motu.layout.EditLayoutController;

import com.baidu.photowonder.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengCount {

    static public void onCompareButtonClick(String label, EditLayoutController controller) {
        // Sends the click under one fixed event id, with the caller's label and the controller's
        // activity as context.
        onEvent(controller.getActivity(), "美化对比按钮点击", label);
    }

    public static void onEvent(final Context context, final String id, final String label) {
        try {
        	Logger.i("UmengCount","onEvent id = " + id + " label = " + label);
			// Case is ignored, so "FALSE" also turns tracking off, while any other text leaves it
			// on.
			if (!context.getString(R.string.pw).equalsIgnoreCase("false")) {
				com.baidu.mobstat.StatService.onEvent(context, id, label);
				// This call runs after StatService, so an exception from StatService skips it; it
				// always passes a count of 1.
				com.dianxinos.dxservice.core.a_2.dY(context).b(id, label, 1);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate as onEvent but reaches StatService only; its log line still reads onEvent.
     */
    public static void onEventStatOnly(final Context context, final String id, final String label) {
    	try {
    		Logger.i("UmengCount","onEvent id = " + id + " label = " + label);
    		if (!context.getString(R.string.pw).equalsIgnoreCase("false")) {
    			com.baidu.mobstat.StatService.onEvent(context, id, label);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Ends a StatService event for the same id and label; the second client is not told.
     */
    public static void onEventEnd(final Context context, final String id, final String label) {
        try {
        	Logger.i("UmengCount","onEventEnd id = " + id + " label = " + label);
			if (!context.getString(R.string.pw).equalsIgnoreCase("false")) {
				com.baidu.mobstat.StatService.onEventEnd(context, id, label);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(final Context context) {
        try {
			if (!context.getString(R.string.pw).equalsIgnoreCase("false")) {
				com.baidu.mobstat.StatService.onResume(context);
				// The second client gets a resume call here, but onPause does not forward to it.
				com.dianxinos.dxservice.core.a_2.dY(context).Gu();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(final Context context) {
        try {
			if (!context.getString(R.string.pw).equalsIgnoreCase("false")) {
				com.baidu.mobstat.StatService.onPause(context);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored and returned here; setStatTag overwrites any earlier value.
     */
    private static String statTag;
    public static void setStatTag(String statTag) {
        UmengCount.statTag = statTag;
    }
    public static String getStatTag() {
        return statTag;
    }


    public enum ShareMode{
        PK,
        COUPLE,
        PASS,
        EMOJI,
        HONGBAO,
        NORMAL, MV_UPLOAD, MV_MANANGER_LOCAL, MV_MANANGER_CLOUD, WEBPAGE
    }

    public static String pageKey;

    public static ArrayList<String> pendingLabels = new ArrayList<String>();

    public static String lastEventId = "";

    private static ShareMode shareMode = ShareMode.NORMAL;

    public static ShareMode getShareMode() {
        return shareMode;
    }

    public static void resetShareMode() {
        shareMode = ShareMode.NORMAL;
    }


    /**
     * Joins the parent directory name and the file name with a dash, for example
     * "/sdcard/DCIM/a.jpg" gives "DCIM-a.jpg". A path that does not exist gives the empty string.
     */
    public static String getParentAndFileName(String s){
        File f = new File(s);
        if(f.exists()){
            return f.getParentFile().getName() + "-" + f.getName();
        }
        return "";
    }


    /**
     * If put throws, the same object is returned, possibly empty, so callers always get a non-null
     * JSONObject.
     */
    public static JSONObject buildPageNameJson(String paramString) {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("pageName", paramString);
            return localJSONObject;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return localJSONObject;

    }

    public static void trackPageView(Context paramContext, String paramString) {
        // No pw gate and no catch, so tracking runs even when disabled by that resource, and an
        // exception from the client reaches the caller.
        com.dianxinos.dxservice.core.a_2.dY(paramContext).b("pageview", 1, buildPageNameJson(paramString));
    }

    public static void trackEvent(Context context, String id, String label)
    {
        // Same forwarding as the second call in onEvent, with a count of 1, but no logging, gate
        // or catch.
        com.dianxinos.dxservice.core.a_2.dY(context).b(id,label, 1);
    }

}
