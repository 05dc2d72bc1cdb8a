package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Stand-in for the carrier sign-in SDK: receives the custom view once the auth page inflated it.
 */
public abstract class AbstractPnsViewDelegate {
    /**
     * The SDK's delegate also offers helpers such as getRootView and findViewById, which this stub
     * lacks.
     */
    public abstract void onViewCreated(View view);
}
