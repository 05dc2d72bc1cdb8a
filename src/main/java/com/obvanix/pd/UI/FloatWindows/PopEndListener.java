/*
 * Declares the callback that MessageBubble calls after its timed end, never after an explicit
 * hide.
 */
package com.obvanix.pd.UI.FloatWindows;

/**
 * Told when a message bubble has ended by itself.
 */
public interface PopEndListener {
    void onPopEnd();
}
