/*
 * Lets a span in a text view forward its tap, with the tapped widget, to an ordinary
 * View.OnClickListener, so existing click handlers can serve as text links.
 */
package com.obvanix.pd.utils;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text that hands the tap to a View.OnClickListener.
 */
public class ClickableTextSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public ClickableTextSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
