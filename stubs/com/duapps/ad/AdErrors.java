// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

/** An SDK error: a code and a message. */
public class AdErrors {
    public static final AdErrors NETWORK_ERROR = new AdErrors(1000, "Network Error");
    public static final AdErrors NO_FILL = new AdErrors(1001, "No Fill");
    public static final AdErrors INTERNAL_ERROR = new AdErrors(2001, "Internal Error");
    public static final AdErrors NETWORK_NOT_AVAILABLE_ERROR = new AdErrors(1000, "Network Not Available");
    public static final AdErrors FACEBOOK_INVALIDE_INTERTITIAL_BANNER = new AdErrors(3001, "Invalid Facebook interstitial");

    private final int errorCode;
    private final String errorMessage;

    public AdErrors(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
