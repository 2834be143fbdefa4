// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.JLibrary (not served by any registry).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    /** The SDK loads its native part here; the stand-in has none to load. */
    public static void InitEntry(Context context) {
    }
}
