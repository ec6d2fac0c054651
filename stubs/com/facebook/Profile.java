// Stand-in for the Facebook SDK's Profile (com.facebook.android:facebook-core), a sign-in service
// that is not rebuilt: nobody is ever signed in. Members named as the first commit calls them.
package com.facebook;

public class Profile {
    /**
     * The signed-in user's profile: always null here.
     */
    public static Profile Nt() {
        return null;
    }
}
