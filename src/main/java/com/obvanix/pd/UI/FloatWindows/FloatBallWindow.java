/*
 * Shows a draggable floating ball in a system overlay window above the activity, with timed
 * fading, edge snapping, a message bubble and a way to turn it off. The constructor sets up the
 * window parameters and adds the view hidden; onResume or showMessage then makes it visible. Every
 * delayed runnable goes through trackRunnable and every animator through animateX or
 * animateProperty, so cancelPendingTasks can stop them all at once. A tap or drag begins by
 * cancelling that pending work. Fades then lead to a snap that slides the ball partly off the
 * nearest side edge. The fields edgeState (0 left, 2 right) and clickEnabled link the touch, click
 * and animation paths.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

public class FloatBallWindow {
    /**
     * Obtained in initWindowParams; all addView and updateViewLayout calls for the ball go through
     * it.
     */
    private WindowManager windowManager = null; //窗口管理对象
    private Display display = null; //窗口显示
    /**
     * Subtracted from raw touch y while dragging and from screenHeight to get usableHeight.
     */
    private int statusBarHeight = 0;
    private WindowManager.LayoutParams layoutParams; //悬浮球布局对象
    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度
    /**
     * Vertical range the ball may use: the full screen height minus the status bar. Drag clamping
     * and the constructor's percentage placement are measured against it.
     */
    private int usableHeight;
    /**
     * Side the ball rests on: 0 for left, 2 for right. updateEdgeState and the ACTION_UP drag
     * branch set it by comparing x with half the screen width.
     */
    private int edgeState = 0;
    /**
     * False while the ball is snapped partly off-screen, so the first tap only arms it. The click
     * handler sets it true again 50 ms later, so a second tap opens the web page.
     */
    private boolean clickEnabled = false;

    //用于判断是否是按住移动还是按下松开操作
    private float xDown;
    private float yDown;
    /**
     * Raw release point, compared with xDown and yDown to tell a tap from a drag.
     */
    private float xUpFull;
    private float yUpFull;

    private int xInScreen;
    private int yInScreen;
    /**
     * Touch offset inside the ball at ACTION_DOWN. It is kept so the ball does not jump under the
     * finger while dragged.
     */
    private float xInView;
    private float yInView;

    private MessageBubble messageBubble;
    private BubbleHelper bubbleHelper;
    /**
     * Static, so it holds the image view of the most recently attached instance.
     */
    private static ImageView ballImage;

    //布局
    private LinearLayout rootLayout;


    private Activity activity;
    private Context context;
    private int ballSize;               //悬浮球大小，默认使用资源宽度
    private PDGanmeInfo gameInfo;
    private boolean snappedRight;
    /**
     * True while ShowBubbleRunnable has swapped in the hint image and shown the message bubble.
     * The next ACTION_DOWN restores the normal image and hides the bubble.
     */
    private boolean ballHidden = false;
    /**
     * When true, snapToEdge switches to the side-specific hint image instead of the plain ball. A
     * click that opens the web page clears it.
     */
    private boolean hintShown = false;
    private ValueAnimator slideAnimator;
    private ObjectAnimator alphaAnimator;
    /**
     * Every runnable posted to handler is recorded here so cancelPendingTasks can remove it before
     * it runs.
     */
    private ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    private ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();
    private ArrayList<ValueAnimator> valueAnimators = new ArrayList<>();
    private String message = "";
    /**
     * Runs when the message bubble finishes. It drops any queued work and starts a fade after 500
     * ms, which then snaps the ball back to the edge.
     */
    private PopEndListener popEndListener = new PopEndListener() {
        @Override
        public void onPopEnd() {
            PDLog.d("Pop框结束");
            cancelPendingTasks();
            if (rootLayout != null) {
                scheduleFadeOut(500L);
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds this object; all delayed fades, snaps and
     * bubble tasks run on it.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * 初始化悬浮球窗口（相对屏幕坐标）
     * initialPos 为可用高度的百分比，负数表示显示在右边
     */
    public FloatBallWindow(Activity activity, int initialPos) {
        // The application context inflates the view and reads window and preference data; the
        // activity itself is still needed for the status bar height, dialogs and starting
        // activities.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        //气泡消息框
        bubbleHelper = new BubbleHelper(activity);
        messageBubble = new MessageBubble(activity, popEndListener);
        //通过窗口管理器获得窗口的参数对象
        initWindowParams();
        // Example with usableHeight 2000 and ballSize 150: initialPos 60 puts y at 1200 - 150 =
        // 1050 on the left; initialPos -30 puts x at screenWidth - 150 and y at 600. From 50
        // percent down, ballSize is subtracted so the ball sits above the mark. Values beyond ±100
        // keep the defaults from initWindowParams.
        int realPos = Math.abs(initialPos);
        if (realPos >= 0 && realPos <= 100) {
            if (initialPos >= 0) {
                PDLog.d("在左边显示县浮球");
                if (realPos >= 50) {
                    layoutParams.y = usableHeight * initialPos / 100 - ballSize;
                } else {
                    layoutParams.y = usableHeight * initialPos / 100;
                }
            } else {
                PDLog.d("在右边显示县浮球");
                layoutParams.x = screenWidth - ballSize;
                if (realPos >= 50) {
                    layoutParams.y = usableHeight * realPos / 100 - ballSize;
                } else {
                    layoutParams.y = usableHeight * realPos / 100;
                }
            }
        }
        //窗口对象的布局
        attachView();
    }

    /**
     * 初始化悬浮球窗口（相对屏幕坐标）
     */
    public FloatBallWindow(Activity activity) {
        // Keeps the default position from initWindowParams: left edge, one third of the screen
        // height down.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        //气泡消息框
        bubbleHelper = new BubbleHelper(activity);
        messageBubble = new MessageBubble(activity, popEndListener);
        //通过窗口管理器获得窗口的参数对象
        initWindowParams();
        //窗口对象的布局
        attachView();
    }


    /**
     * 窗口对象的布局
     */
    public void attachView() {
        // If work from a previous attach is still queued, it is cancelled before the listeners are
        // bound again.
        cancelPendingTasks();
        // The inflated layout is reused if present. It is added in the GONE state, so nothing
        // appears until onResume or showMessage makes it visible.
        if (rootLayout == null) {
            rootLayout = (LinearLayout) View.inflate(context, ResourcesUtil.getLayoutId("pd_sdk_floatwindow_small", context), null);
        }
        rootLayout.setVisibility(View.GONE);
        ballImage = rootLayout.findViewById(ResourcesUtil.getIdId("pd_sdk_floatwindow_small_imageView"));
        ballImage.setImageResource(ResourcesUtil.getDrawableId("pd_floatball"));
        ballImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PDLog.d("长点击触发");
                return false;
            }
        });
        ballImage.setOnClickListener(clickListener);
        ballImage.setOnTouchListener(touchListener);
        windowManager.addView(rootLayout, layoutParams);
        // Derives the resting side from the starting x so the first snap and hint image pick the
        // right side.
        updateEdgeState();

    }

    /**
     * 悬浮球的触摸监听器
     */
    private Boolean dragging = false;
    /**
     * Drag logic: ACTION_DOWN cancels pending fades, snaps and bubbles and restores full opacity.
     * ACTION_MOVE follows the finger and sets dragging, which lets the drop target appear after a
     * short delay. ACTION_UP decides between tap and drag. Returning true after a drag consumes
     * the release, so the click listener does not fire. A tap falls through to return false, so
     * the click goes on to clickListener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            xInScreen = (int) event.getRawX();
            yInScreen = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelPendingTasks();
                    ballImage.setAlpha(1f);
                    if (ballHidden) {
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pd_floatball"));
                        messageBubble.hide();
                        ballHidden = false;
                    }
                    PDLog.d("start  wmParams.x " + layoutParams.x + "wmParams.y " + layoutParams.y);
                    xDown = event.getRawX();
                    yDown = event.getRawY();
                    xInView = event.getX();
                    yInView = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    scheduleBubbleHide();
                    dragging = true;
                    // x is not clamped, so the ball can be dragged partly off either side;
                    // snapToEdge uses that to choose partial hiding.
                    layoutParams.x = (int) (xInScreen - xInView);
                    // y is clamped to 0..usableHeight minus the ball height. Example: usableHeight
                    // 2000 and a 150 px ball cap y at 1850.
                    int tempY = (int) (yInScreen - yInView - statusBarHeight);
                    if (tempY < 0) {
                        layoutParams.y = 0;
                    } else if (tempY > usableHeight - ballImage.getHeight()) {
                        layoutParams.y = usableHeight - ballImage.getHeight();
                    } else {
                        layoutParams.y = (int) (yInScreen - yInView - statusBarHeight);
                    }
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Releasing the ball over the drop target shown by bubbleHelper asks whether
                    // to turn the ball off.
                    if (isOverlapBubble()) {
                        PDLog.d("重合了,触发隐藏事件");
                        showHideConfirmDialog();
                    }
                    bubbleHelper.hideBubble();
                    PDLog.d("end   wmParams.x " + layoutParams.x + "wmParams.y " + layoutParams.y);
                    xUpFull = event.getRawX();
                    yUpFull = event.getRawY();
                    // Movement under 3 dp on both axes counts as a tap. restorePosition then pulls
                    // the ball fully back onto its current edge, so a tap on a half-hidden ball
                    // reveals it.
                    if ((Math.abs(xUpFull - xDown) < FloatUtils.dpToPx(context, 3)
                            && Math.abs(yUpFull - yDown) < FloatUtils.dpToPx(context, 3))) {
                        PDLog.d("mTouchEndX " + xUpFull + "mTouchStartX " + xDown);
                        PDLog.d("mTouchEndY " + yUpFull + "mTouchStartY " + yDown);
                        PDLog.d("这次点击移动的距离不够移动悬浮窗");
                        restorePosition();
                    } else {
                        // The side is chosen by the ball's left x against half the width. On a
                        // 1080 px screen, x = 540 snaps right and x = 539 snaps left.
                        if (layoutParams.x >= screenWidth / 2) {
                            snappedRight = true;
                            edgeState = 2;
                        } else {
                            snappedRight = false;
                            edgeState = 0;
                        }
                        snapToEdge();
                        // After the snap, the ball fades to 0.4 alpha one second later and then
                        // slides partly off-screen.
                        scheduleFadeOut(1000L);
                        return true;
                    }
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * Animates the ball to the edge recorded in edgeState. If it was released partly past the
     * edge, it goes straight to the partly hidden spot and clicks are disabled. Otherwise it
     * slides flush to the edge with clicks enabled.
     */
    private void snapToEdge() {
        if (edgeState == 0) {
            if (hintShown) {
                ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
            }
            PDLog.d("0 区域 ,玩家手动吸附");
            if (layoutParams.x < 0) {
                PDLog.d("移动到屏幕外,直接吸附");
                clickEnabled = false;
                // Integer math: with a 150 px ball, 150 / 3 * 2 = 100, so x becomes -100 and 50 px
                // stays visible.
                animateX(layoutParams.x, -ballImage.getWidth() / 3 * 2, 200L, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        layoutParams.x = animatedValue;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    }
                });
            } else {
                PDLog.d("移动到屏幕内,贴边吸附");
                clickEnabled = true;
                animateX(layoutParams.x, 0, 300L, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        layoutParams.x = animatedValue;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    }
                });
            }
        } else if (edgeState == 2) {
            PDLog.d("右 区域 ,玩家手动吸附");
            if (hintShown) {
                ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
            }
            if (layoutParams.x + ballImage.getWidth() > screenWidth) {
                PDLog.d("移动到屏幕外,直接吸附");
                clickEnabled = false;
                // With a 150 px ball on a 1080 px screen, x becomes 1080 - 50 = 1030, leaving a
                // third of the ball visible.
                animateX(layoutParams.x, screenWidth - ballImage.getWidth() / 3, 200L, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        layoutParams.x = animatedValue;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    }
                });
            } else {
                PDLog.d("移动到屏幕内,贴边吸附");
                clickEnabled = true;
                animateX(layoutParams.x, screenWidth - ballImage.getWidth(), 300L, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        layoutParams.x = animatedValue;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    }
                });
            }
        }
    }

    /**
     * 悬浮球的点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The body is posted rather than run inline, so it comes after the touch listener's
            // ACTION_UP work for this tap.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelPendingTasks();
                    if (clickEnabled) {
                        PDLog.d("触发点击事件");
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pd_floatball"));
                        openFloatWeb();
                        hintShown = false;
                        clickEnabled = false;
                    } else {
                        EnableClickRunnable enableClickRunnable = new EnableClickRunnable();
                        trackRunnable(enableClickRunnable);
                        handler.postDelayed(enableClickRunnable,50);
                    }
                    // Every click, either branch, ends with a fade and snap one second later.
                    scheduleFadeOut(1000L);
                }
            });
        }
    };

    /**
     * Snaps x instantly to the flush position for the current edge without animating. Case 1 only
     * logs and leaves the position unchanged.
     */
    private void restorePosition() {
        switch (edgeState) {
            case 0:
                layoutParams.x = 0;
                windowManager.updateViewLayout(rootLayout, layoutParams);
                break;
            case 1:
                if (layoutParams.y > screenHeight) {
                    PDLog.d("1 ,玩家点击悬浮窗进行展示");
                }
                break;
            case 2:
                PDLog.d("2 区域 ,玩家手动吸附");
                layoutParams.x = screenWidth - ballImage.getWidth();
                windowManager.updateViewLayout(rootLayout, layoutParams);
                break;
            default:
                break;
        }
    }


    private void openFloatWeb() {
        Intent intent = new Intent(activity, PDFloatWebActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Makes the ball visible, then two seconds later eases alpha from its current value to 0.4 and
     * snaps to the edge. It runs on the UI thread because callers may not be on it.
     */
    private void showFloatBallFade() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                    scheduleFadeIn(2000L);
                }
            }
        });
    }

    /**
     * Like showFloatBallFade, but it uses FadeOutRunnable after three seconds, which always starts
     * the fade from full opacity.
     */
    private void showFloatBall() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                    scheduleFadeOut(3000L);
                }
            }
        });
    }

    /**
     * The text is stored for ShowBubbleRunnable to show later. When firstChanged is true the ball
     * is made visible first. The bubble itself is posted 500 ms later and only appears if the ball
     * is visible by then.
     */
    public void showMessage(String msg, Boolean firstChanged) {
        message = msg;
        if (isLoggedIn()) {
            if (firstChanged)
                showFloatBall();
            scheduleBubble();
        } else {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        }
    }

    /**
     * Relies on isLoggedIn having just refreshed gameInfo. The stored per-game flag is the one set
     * to false by the hide dialog.
     */
    private Boolean checkFloatEnabled() {
        if (isLoggedIn()) {
            return FloatUtils.isFloatEnabled(context, gameInfo.getGameUid());
        } else {
            return false;
        }
    }

    /**
     * Also refreshes gameInfo from PDManager; the hide dialog later reads the game uid from it.
     */
    private Boolean isLoggedIn() {
        //检查登录状态
        gameInfo = PDManager.getInstance().getPdGameInfo();
        if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getGameUid())) {
            return true;
        } else {
            PDLog.e("玩家还未登录");
            return false;
        }
    }

    /**
     * Listeners are removed before cancel and end, so a stopped fade cannot fire onAnimationEnd
     * and queue a new snap. The lists are cleared so each runnable or animator is handled only
     * once.
     */
    private void cancelPendingTasks() {
        PDLog.d("清除所有的Runnable");
        for (Runnable runnable : pendingRunnables) {
            handler.removeCallbacks(runnable);
        }
        pendingRunnables.clear();
        for (ObjectAnimator animator : objectAnimators) {
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
        }
        objectAnimators.clear();
        for (ValueAnimator animator : valueAnimators) {
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
        }
        valueAnimators.clear();
    }

    /**
     * Despite the name, this shows the drop target 208 ms after a move if the finger is still
     * dragging. Each ACTION_MOVE queues another such check until ACTION_UP or the next cancel.
     */
    private void scheduleBubbleHide() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dragging)
                    bubbleHelper.showBubble();
            }
        };
        trackRunnable(runnable);
        handler.postDelayed(runnable, 208);
    }

    /**
     * 窗口管理器,相关参数设置，窗口大小等相关
     */
    public void initWindowParams() {

        //获得窗口管理器
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // From API 17, getRealSize gives the full physical display including system bars; older
        // versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        screenWidth = point.x;

        statusBarHeight = FloatUtils.getStatusBarHeight(activity);
        screenHeight = point.y;
        usableHeight = screenHeight - statusBarHeight;

        // 新建窗口实例
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = FloatUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // NOT_FOCUSABLE leaves key input with the activity below. NO_LIMITS allows the window to
        // extend past the screen edges, which the partly hidden snap positions need.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // 设置悬浮窗口长宽数据
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = screenHeight / 3;
        layoutParams.x = 0;
        // The ball size from resources is used only by the constructor's position math; drag and
        // snap code use the measured view size instead.
        ballSize = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_floatwindows_size"));
    }

    public void hideHint() {
        if (isLoggedIn()) {
            if (isVisible()) {
                ballImage.setImageResource(ResourcesUtil.getDrawableId("pd_floatball"));
            }
        } else {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        }
    }

    /**
     * Switches to the hint image for the current side at full opacity. hintShown makes later snaps
     * keep that image, and the ball fades and snaps again after three seconds.
     */
    public void showEdgeHint() {
        if (isLoggedIn()) {
            if (isVisible()) {
                hintShown = true;
                ballImage.setAlpha(1f);
                switch (edgeState) {
                    case 0:
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
                        break;
                    case 2:
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
                        break;
                    default:
                        break;
                }
                scheduleFadeOut(3000L);
            }
        } else {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        }
    }

    /**
     * Sets hintShown before the delay, so a drag within those 500 ms already snaps with the hint
     * image.
     */
    private void scheduleBubble() {
        hintShown = true;
        ShowBubbleRunnable runnable = new ShowBubbleRunnable();
        trackRunnable(runnable);
        handler.postDelayed(runnable, 500);
    }

    /**
     * Animates from the ball's current alpha, unlike scheduleFadeOut, so a ball shown at low alpha
     * does not flash to full first.
     */
    private void scheduleFadeIn(Long delay) {
        FadeToAlphaRunnable runnable = new FadeToAlphaRunnable(500L, 0.4f);
        trackRunnable(runnable);
        handler.postDelayed(runnable, delay);
    }

    private void scheduleFadeOut(Long delay) {
        FadeOutRunnable runnable = new FadeOutRunnable(500L, 0.4f);
        trackRunnable(runnable);
        handler.postDelayed(runnable, delay);
    }

    private void trackRunnable(Runnable runnable) {
        PDLog.d("添加Runnable");
        if (pendingRunnables != null) {
            pendingRunnables.add(runnable);
        }
    }

    /**
     * Compares the ball's on-screen rectangle with the drop target's. It only counts when the
     * target is showing and both views have a measured size; otherwise it returns false.
     */
    private Boolean isOverlapBubble() {
        int[] bubbleLoc = new int[2];
        int[] anchorLoc = new int[2];
        Boolean shown = false;
        if (BubbleHelper.anchorView.isShown()) {
            ballImage.getLocationOnScreen(bubbleLoc);
            if (ballImage.getWidth() > 0 && ballImage.getHeight() > 0) {
                Rect rect1 = new Rect(bubbleLoc[0], bubbleLoc[1], bubbleLoc[0] + ballImage.getWidth(), bubbleLoc[1] + ballImage.getHeight());
                if (BubbleHelper.anchorView != null && BubbleHelper.anchorView.getWidth() > 0 && BubbleHelper.anchorView.getHeight() > 0) {
                    BubbleHelper.anchorView.getLocationOnScreen(anchorLoc);
                    Rect rect2 = new Rect(anchorLoc[0], anchorLoc[1], anchorLoc[0] + BubbleHelper.anchorView.getWidth(), anchorLoc[1] + BubbleHelper.anchorView.getHeight());
                    // Rect.intersect returns true when the two rectangles overlap.
                    shown = rect1.intersect(rect2);
                }
            }
        }
        return shown;
    }

    public Boolean isVisible() {
        if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }


    /**
     * 将悬浮球从指定x坐标平移到指定x坐标
     *
     * @param fromX              其实x坐标（ImageView的左上角坐标）
     * @param toX                目标x坐标（ImageView的左上角坐标）
     * @param animationDuration  动画时长，单位ms
     * @param animationInterface 动画插值器
     */
    public void animateX(int fromX, int toX, long animationDuration, TimeInterpolator animationInterface, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        // The animator is tracked in valueAnimators so a later touch or cancel can stop the slide
        // partway. The update listener writes each value into layoutParams.x and relayouts the
        // window.
        slideAnimator = ValueAnimator.ofInt(fromX, toX);
        slideAnimator.setDuration(animationDuration);
        slideAnimator.setInterpolator(animationInterface);
        slideAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimators.add(slideAnimator);
        slideAnimator.start();
    }

    public void animateProperty(Object target, String propertyName, float fromAlpha, float toAlpha, long animationDuration, TimeInterpolator animationInterface, AnimatorListenerAdapter animatorListenerAdapter) {
        // Below the API check no animator is created, so the end listener never runs and no snap
        // follows the fade.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            alphaAnimator = ObjectAnimator.ofFloat(target, propertyName, fromAlpha, toAlpha);
            alphaAnimator.setDuration(animationDuration).setInterpolator(animationInterface);
            if (animatorListenerAdapter != null) {
                alphaAnimator.addListener(animatorListenerAdapter);
            }
            objectAnimators.add(alphaAnimator);
            alphaAnimator.start();
        }

    }

    /**
     * Posted 50 ms after a click on a ball that is partly hidden, so the next tap opens the web
     * page.
     */
    public class EnableClickRunnable implements Runnable {

        @Override
        public void run() {
            clickEnabled = true;
        }

    }

    /**
     * Slides the ball to the partly hidden spot for its side with a slight overshoot and disables
     * clicks. The constructor argument is not stored.
     */
    public class SnapToEdgeRunnable implements Runnable {

        SnapToEdgeRunnable(Long delayMillis) {
        }

        @Override
        public void run() {
            switch (edgeState) {
                case 0:
                    animateX(layoutParams.x, -ballImage.getWidth() / 3 * 2, 200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (int) animation.getAnimatedValue();
                            layoutParams.x = animatedValue;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                    break;
                case 2:
                    animateX(layoutParams.x, screenWidth - ballImage.getWidth() / 3, 200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (int) animation.getAnimatedValue();
                            layoutParams.x = animatedValue;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                    break;
            }
            FloatBallWindow.this.clickEnabled = false;
        }
    }

    /**
     * Shows the queued message. It first cancels any fade or snap so the ball stays fully opaque
     * with the side-specific hint image. The bubble is placed from the ball's window x, y and
     * width.
     */
    public class ShowBubbleRunnable implements Runnable {

        ShowBubbleRunnable() {
        }

        @Override
        public void run() {
            if (isVisible()) {
                ballHidden = true;
                cancelPendingTasks();
                ballImage.setAlpha(1f);
                switch (edgeState) {
                    case 0:
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
                        break;
                    case 2:
                        ballImage.setImageResource(ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
                        break;
                    default:
                        break;
                }
                // ballHidden set above tells the next ACTION_DOWN to hide this bubble and restore
                // the normal image.
                messageBubble.show(layoutParams.x, layoutParams.y, ballImage.getWidth(), message);
            } else {
                PDLog.d("悬浮窗气泡不用展现");
            }
        }
    }

    /**
     * Eases alpha from its value at run time to the target, then posts a snap. The snap is tracked
     * so it can still be cancelled.
     */
    public class FadeToAlphaRunnable implements Runnable {
        Float targetAlpha;
        Long duration;
        FadeToAlphaRunnable(Long duration, Float targetAlpha) {
            this.duration = duration;
            this.targetAlpha = targetAlpha;
        }
        @Override
        public void run() {
            Float currentAlpha = ballImage.getAlpha();
            animateProperty(ballImage, "alpha", currentAlpha, targetAlpha, duration, new AccelerateInterpolator(),new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SnapToEdgeRunnable snapRunnable = new SnapToEdgeRunnable(200L);
                    trackRunnable(snapRunnable);
                    handler.post(snapRunnable);
                }
            });
        }
    }

    /**
     * Always starts the alpha animation at 1, so the ball visibly dims from full opacity to the
     * target before the snap is posted.
     */
    public class FadeOutRunnable implements Runnable {
        Float targetAlpha;
        Long duration;
        FadeOutRunnable(Long duration, Float targetAlpha) {
            this.duration = duration;
            this.targetAlpha = targetAlpha;
        }
        @Override
        public void run() {
            Float currentAlpha = 1f;
            animateProperty(ballImage, "alpha", currentAlpha, targetAlpha, duration, new AccelerateInterpolator(),new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SnapToEdgeRunnable snapRunnable = new SnapToEdgeRunnable(200L);
                    trackRunnable(snapRunnable);
                    handler.post(snapRunnable);
                }
            });
        }
    }

    /**
     * Uses the same half-screen split as the ACTION_UP drag branch.
     */
    private void updateEdgeState(){
        if (layoutParams.x >= screenWidth / 2) {
            edgeState = 2;
        } else {
            edgeState = 0;
        }
    }

    /**
     * Hides the ball, bubble and drop target, and cancels queued work so no fade or snap runs
     * while the activity is in the background.
     */
    public void onPause(Activity activity) {
        if (rootLayout != null) {
            messageBubble.hide();
            rootLayout.setVisibility(View.GONE);
            bubbleHelper.hideBubble();
            cancelPendingTasks();
        }
    }

    /**
     * The ball is hidden while the dialog is open. Cancel or back shows it again. Confirming keeps
     * it gone and saves the disabled flag for this game uid, which checkFloatEnabled reads on
     * later resumes.
     */
    private void showHideConfirmDialog() {
        rootLayout.setVisibility(View.GONE);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResourcesUtil.getStringId("Pd_floatWindow_hide_title")))
                .setMessage(ResourcesUtil.getStringId("Pd_floatWindow_hide_hint"))
                .setNegativeButton(ResourcesUtil.getStringId("Pd_floatWindow_hide_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                })
                .setPositiveButton(ResourcesUtil.getStringId("Pd_floatWindow_hide_press"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rootLayout.setVisibility(View.GONE);
                        FloatUtils.setFloatEnabled(context,gameInfo.getGameUid(),false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    /**
     * Shows the ball only for a logged-in game with the ball enabled, and resets clickEnabled so
     * the first tap works.
     */
    public void onResume(Activity activity) {
        if (checkFloatEnabled()) {
            showFloatBallFade();
            clickEnabled = true;
        }
    }
}
