package com.baidu.network;

/**
 * The signed-in user's session, sent with every request as the BDUSS cookie. Empty while no one is
 * signed in (the app has no sign-in of its own here).
 */
public class AuthState {

    public static String bduss = "";
}
