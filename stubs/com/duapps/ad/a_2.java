// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad;

/** The SDK's load error. */
public class a_2 {
    public static final a_2 NO_FILL = new a_2(1001, "No Fill");

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
