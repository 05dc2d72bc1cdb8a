/*
 * Maps a server status to a localised string resource and falls back to the server's own msg.
 */
package com.obvanix.pd.utils;

import android.content.Context;

/**
 * Messages for the server's failure statuses.
 */
public class ErrorMessages {
    /**
     * The string ServerCode_<status> where the SDK has one, else the server's own msg.
     */
    public static String getErrorMessage(int status, Context context, String msg) {
        // For example, status 1003 looks up ServerCode_1003; an id of 0 is treated as no such
        // string.
        int id = ResourcesUtil.getStringId("ServerCode_" + status);
        return id == 0 ? msg : context.getString(id);
    }
}
