/*
 * Builds a "drag here to hide" label once per helper and adds it to, or removes it from, the
 * window manager as an overlay at the bottom centre. The view is kept in a static field so the
 * dragged ball can compare its position with the target. showBubble and hideBubble first check
 * whether the view is attached, so repeated calls do nothing rather than adding it twice or
 * removing it when it is absent.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The drop target shown at the bottom of the screen while the ball is dragged: dropping the ball
 * on it asks to hide the ball.
 */
public class BubbleHelper {
    /**
     * The drop target's view; the ball checks whether it overlaps it.
     */
    public static View anchorView;

    private final WindowManager windowManager;

    public BubbleHelper(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        TextView target = new TextView(activity);
        target.setText("拖到此处隐藏");
        target.setTextColor(Color.WHITE);
        // An ARGB colour whose top byte 0xCC is the alpha, so the target is slightly translucent.
        target.setBackgroundColor(0xCCD32F2F);
        target.setGravity(Gravity.CENTER);
        // 12 dp in pixels; at density 2.0 that is 24.5 truncated to 24.
        int padding = FloatUtils.dpToPx(activity, 12);
        target.setPadding(padding, padding, padding, padding);
        anchorView = target;
    }

    public void showBubble() {
        // getParent is non-null only while the view sits in a window, which keeps the same view
        // from being added twice.
        if (anchorView.getParent() == null) {
            // FLAG_NOT_TOUCHABLE lets touches pass through to the ball and the game beneath, and
            // FLAG_NOT_FOCUSABLE leaves key input with the game.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    FloatUtils.getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(anchorView, params);
        }
    }

    public void hideBubble() {
        if (anchorView.getParent() != null) {
            windowManager.removeView(anchorView);
        }
    }
}
