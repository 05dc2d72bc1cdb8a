/*
 * Declares three result callbacks for a share, each with a code and a message.
 */
package com.obvanix.pd.share;

/**
 * The game's callback for a share's result.
 */
public interface PDShareCallback {
    void onComplete(int code, String msg);

    void onCancel(int code, String msg);

    void onError(int code, String msg);
}
