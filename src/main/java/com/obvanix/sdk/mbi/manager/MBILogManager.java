/*
 * Writes each game event name and its JSON payload as one info line under the MBI tag.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

/**
 * The game's analytics events; this build prints them to the log.
 */
public class MBILogManager {
    public static void printGameEventLog(Context context, String event, String json) {
        Log.i("MBI", event + " " + json);
    }
}
