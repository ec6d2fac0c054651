/*
 * Maps a one-character ad code to an ad source; unrecognised characters, including a space, fall
 * back to DEFAULT.
 */
package cn.garrilix.motu.advertisement.config;

public enum AdType {
    DEFAULT, NULL, MOTU, FACEBOOK, DU;


    public static AdType fromCode(char adCode) {
        switch (adCode) {
            case ' ':
                return AdType.DEFAULT;
            case '1':
                return AdType.MOTU;
            case 'd':
                return AdType.DU;
            case '8':
                return AdType.FACEBOOK;
            // '2' yields NULL, a value distinct from the DEFAULT fallback.
            case '2':
                return AdType.NULL;
            default:
                return AdType.DEFAULT;
        }
    }
}
