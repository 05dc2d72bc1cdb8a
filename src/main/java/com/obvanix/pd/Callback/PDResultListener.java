/*
 * Declares the game-side listener that PDReflectResult calls: login results carry a code and the
 * login's Bundle, pay results only a code.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

/**
 * The game's listener for the SDK's results, handed to PDManager.init.
 */
public interface PDResultListener {
    void onLoginResult(int code, Bundle data);

    void onPayResult(int code);
}
