/*
 * Checks that the SdkTestBase setup, which calls PDManager.init, leaves the loaded app key and
 * server URL, the layout lookup and the result listener in place.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obvanix.pd.utils.ResourcesUtil;

import org.junit.Test;

public class PDManagerTest extends SdkTestBase {

    @Test
    public void initLoadsTheSettingsAndPreparesTheSdk() {
        PDManager sdk = PDManager.getInstance();
        assertEquals("pd_demo_app", sdk.getPdInfo().getAppKey());
        assertEquals("http://127.0.0.1:18765", sdk.getPdInfo().getServerUrl());
        // The name must resolve to the same id as the generated R field when null is the second
        // argument.
        assertEquals(R.layout.pd_sdk_confirm_alert_dialog, ResourcesUtil.getLayoutId("pd_sdk_confirm_alert_dialog", null));
        assertNotNull(sdk.getResultListener());
    }
}
