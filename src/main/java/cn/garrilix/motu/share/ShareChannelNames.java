/*
 * Maps a numeric share channel id to that channel's display name, using the same ids as
 * ShareTargetFactory; any other id returns the fallback string.
 */
package cn.garrilix.motu.share;

public class ShareChannelNames {
    public static String getChannelName(int shareId) {
        switch (shareId) {
            case 20:
                return "Instagram";
            case 7:
                return "FaceBook";
            case 8:
                return  "Twitter";
            case 9:
                return "更多";
            case 10:
                return "KakaoTalk";
            case 11:
                return "KaKaoStory";
            case 12:
                return "邮件";
            case 16:
                return "Line";
            default:
                return "未知";
        }
    }
}
