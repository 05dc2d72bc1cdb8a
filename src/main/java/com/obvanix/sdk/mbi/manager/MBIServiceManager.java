/*
 * A static lookup that forwards to the PDManager singleton, so it returns whatever context that
 * singleton holds at the time of the call.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.pd.PDManager;

public class MBIServiceManager {
    /**
     * The application context that PDManager.init keeps.
     */
    public static Context getContext() {
        return PDManager.getInstance().getContext();
    }
}
