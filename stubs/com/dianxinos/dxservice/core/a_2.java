// Stand-in for the DX stat service (not served by any registry): only the members this app calls.
package com.dianxinos.dxservice.core;

import android.content.Context;

import org.json.JSONObject;

/** The DX stat reporter; this stand-in records nothing. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 dY(Context context) {
        return INSTANCE;
    }

    /** Activity started. */
    public void Gt() {
    }

    /** Activity resumed. */
    public void Gu() {
    }

    public void a(String key, Object value) {
    }

    public void b(String id, String label, int count) {
    }

    public void b(String id, int count, JSONObject value) {
    }
}
