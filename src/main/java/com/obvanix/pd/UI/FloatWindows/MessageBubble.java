/*
 * Shows one text overlay at a time beside the float ball and removes it after SHOW_MILLIS through
 * a main-thread handler. show first hides any bubble still present, which also cancels its pending
 * timer, so a new message restarts the three seconds. Only the timed end calls the PopEndListener;
 * an explicit hide stays silent. The end runnable and the bubble view are the state that show,
 * hide and the timer share.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message shown beside the float ball for a few seconds; when it ends by itself it tells its
 * PopEndListener. hide() takes it away without telling.
 */
public class MessageBubble {
    static final long SHOW_MILLIS = 3000L;

    private final Activity activity;
    private final PopEndListener listener;
    private final WindowManager windowManager;
    /**
     * Uses the main looper, so the timed end runs on the UI thread, where window views may be
     * removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            // hide runs first, so the bubble is already gone from the window when the listener is
            // told.
            hide();
            listener.onPopEnd();
        }
    };
    private TextView bubble;

    public MessageBubble(Activity activity, PopEndListener listener) {
        this.activity = activity;
        this.listener = listener;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows message beside a ball at (x, y): right of it on the left half, left of it otherwise.
     */
    public void show(int x, int y, int ballWidth, String message) {
        // Clears the previous bubble and its pending end, so two timers never run at once and no
        // earlier view stays on screen.
        hide();
        bubble = new TextView(activity);
        bubble.setText(message);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xE6333333);
        int padding = FloatUtils.dpToPx(activity, 8);
        bubble.setPadding(padding, padding, padding, padding);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                FloatUtils.getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // On the left half, gravity START makes x an offset from the left edge; on the right half,
        // gravity END makes it a distance from the right edge.
        params.gravity = Gravity.TOP | (x < screenWidth / 2 ? Gravity.START : Gravity.END);
        // Left half: with ball width 120 and x -20, max gives 0, so the bubble starts at 120, just
        // right of the ball. Right half: with screen 1080, width 120 and x 900, min(900, 960) is
        // 900, so x is 180 and the bubble ends at the ball's left edge.
        params.x = x < screenWidth / 2 ? Math.max(x, 0) + ballWidth : screenWidth - Math.min(x, screenWidth - ballWidth);
        params.y = y;
        windowManager.addView(bubble, params);
        handler.postDelayed(end, SHOW_MILLIS);
    }

    public void hide() {
        // Cancels the timer first, so hiding before the three seconds are up keeps the listener
        // from being called later.
        handler.removeCallbacks(end);
        if (bubble != null) {
            windowManager.removeView(bubble);
            // Nulled so that a second hide skips removeView for a view that is no longer attached.
            bubble = null;
        }
    }
}
