/*
 * Reads the real-name certification flag from a login refusal's JSON data.
 */
package com.obvanix.pd.utils;

import org.json.JSONObject;

public class CertificationUtils {
    /**
     * The real-name certification that the server asks of the player ("1" required, "0" not), from
     * a login's refusal data.
     */
    public static String getCertificationFlag(JSONObject data) {
        // optString gives "0" when the key is missing, so absent data counts as no certification
        // required.
        return data.optString("certification_flag", "0");
    }
}
