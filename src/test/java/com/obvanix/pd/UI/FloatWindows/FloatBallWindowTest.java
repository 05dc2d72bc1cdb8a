/*
 * Drives FloatBallWindow on a Robolectric activity after a simulated login, takes the ball's root
 * view from the shadow WindowManager and moves the paused main looper by hand. It checks that the
 * ball shows on resume, fades and tucks two thirds past the left edge after a few seconds, hides
 * on pause, snaps to the nearer screen edge after a drag, and opens PDFloatWebActivity when tapped
 * once it is out. It also checks that messages and edge hints need a logged-in game uid, and that
 * dropping the ball on the target asks first and then hides it for that user only.
 */
package com.obvanix.pd.UI.FloatWindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

public class FloatBallWindowTest extends SdkTestBase {

    private FloatBallWindow ball;
    private View root;
    private ImageView image;

    @Before
    public void loginAndCreateTheBall() {
        // The ball is created after the login for user 20001, and its root is the newest view in
        // the window manager.
        loginPlayer("20001");
        ball = new FloatBallWindow(activity);
        List<View> views = windowViews();
        root = views.get(views.size() - 1);
        image = root.findViewById(R.id.pd_sdk_floatwindow_small_imageView);
    }

    private void loginPlayer(String userid) {
        Bundle data = new Bundle();
        data.putString("userid", userid);
        // A successful login is sent straight through PDReflectResult with only userid set, and
        // nothing is sent to the server.
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, data);
    }

    private List<View> windowViews() {
        WindowManager manager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The views come in the order they were added, so the newest window is last.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static void run(long millis) {
        // Moves the paused main looper's clock forward by millis and runs everything due by then,
        // so animations and delays finish when the test asks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WindowManager.LayoutParams position() {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    private int shownImage() {
        // The resource id the drawable was created from, which tells the plain ball apart from the
        // hint image.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A finger at (rawX, rawY) on the screen, 24px into the ball. */
    private void touch(int action, float rawX, float rawY) {
        // The event is built at the screen point, then offsetLocation moves its local coordinates
        // to (24, 24) while the raw coordinates stay on the screen point.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(24 - rawX, 24 - rawY);
        image.dispatchTouchEvent(event);
        // Each touch is followed by 20 ms of looper time so the work it posts gets run.
        run(20);
    }

    private void tap() {
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        // DOWN and UP on the same spot, 24px into the ball, with no move in between, make a tap.
        touch(MotionEvent.ACTION_DOWN, at[0] + 24, at[1] + 24);
        touch(MotionEvent.ACTION_UP, at[0] + 24, at[1] + 24);
    }

    @Test
    public void resumeShowsTheBallThenItFadesAndTucksAndPauseHidesIt() {
        ball.onResume(activity);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(1f, image.getAlpha(), 0.01);
        // After 3500 ms the ball must have faded to 0.4 and tucked partly past the left edge.
        run(3500);
        assertEquals(0.4f, image.getAlpha(), 0.01);
        // Integer arithmetic: a 50px image gives -50/3 = -16, times 2 is -32.
        assertEquals(-image.getWidth() / 3 * 2, position().x);
        // Pause must leave the root GONE.
        ball.onPause(activity);
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void aDragSnapsToTheNearerEdgeAndATapOnTheOutBallOpensThePage() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        ball.onResume(activity);
        run(3500);
        // The first tap on a tucked ball only brings it back out to x 0 and starts no activity.
        tap();
        assertEquals(0, position().x);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The drag starts 24px into the ball at its left edge, at its current height.
        touch(MotionEvent.ACTION_DOWN, 24, position().y + 24);
        // During the move the ball follows the finger less the 24px grab offset; on a 1080px-wide
        // screen the finger is at 810, so the ball is at 786.
        touch(MotionEvent.ACTION_MOVE, screenWidth * 3 / 4, 300);
        assertEquals(screenWidth * 3 / 4 - 24, position().x);
        touch(MotionEvent.ACTION_UP, screenWidth * 3 / 4, 300);
        // Released three quarters of the way across, nearer the right edge, the ball must slide
        // within 400 ms to the screen width minus its own width.
        run(400);
        assertEquals(screenWidth - image.getWidth(), position().x);

        tap();
        // A tap on a ball that is already out starts PDFloatWebActivity, read from the shadow
        // activity's next intent.
        assertEquals(PDFloatWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesAndHintsShowOnlyAfterLogin() {
        // An empty game uid counts as logged out, so showMessage must not show the ball.
        PDManager.getInstance().getPdGameInfo().setGameUid("");
        ball.showMessage("新活动开启", true);
        run(600);
        assertEquals(View.GONE, root.getVisibility());

        loginPlayer("20001");
        // After login the message bubble is the newest window, and the ball shows the left hint
        // image while the bubble is up.
        ball.showMessage("新活动开启", true);
        run(600);
        View bubble = windowViews().get(windowViews().size() - 1);
        assertEquals("新活动开启", ((TextView) bubble).getText().toString());
        assertEquals(R.drawable.pdfloatimage_hint_left, shownImage());
        // After MessageBubble.SHOW_MILLIS more, the bubble window is removed.
        run(MessageBubble.SHOW_MILLIS);
        assertTrue(!windowViews().contains(bubble));
        // Another 1500 ms later the ball has faded to 0.4.
        run(1500);
        assertEquals(0.4f, image.getAlpha(), 0.01);

        // hideHint brings back the plain ball image.
        ball.hideHint();
        assertEquals(R.drawable.pd_floatball, shownImage());
        // showEdgeHint puts the hint image back and makes the ball opaque again.
        ball.showEdgeHint();
        assertEquals(R.drawable.pdfloatimage_hint_left, shownImage());
        assertEquals(1f, image.getAlpha(), 0.01);
    }

    /** Drags the ball onto the drop target and lets go; the hide question that follows. */
    private AlertDialog dropOnTheTarget() {
        // Press on the ball and move it to (120, 240), then wait 250 ms so the drop target can
        // appear and be laid out before its position is read.
        touch(MotionEvent.ACTION_DOWN, 24, position().y + 24);
        touch(MotionEvent.ACTION_MOVE, 120, 240);
        run(250);
        int[] target = new int[2];
        // The target's screen position comes from BubbleHelper's static anchorView.
        BubbleHelper.anchorView.getLocationOnScreen(target);
        touch(MotionEvent.ACTION_MOVE, target[0] + 24, target[1] + 24);
        // Releasing over the target hides the ball straight away, and the confirmation is the
        // latest dialog Robolectric recorded.
        touch(MotionEvent.ACTION_UP, target[0] + 24, target[1] + 24);
        assertEquals(View.GONE, root.getVisibility());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void droppingOnTheTargetHidesTheBallForThatPlayerOnlyOnConfirm() {
        ball.onResume(activity);
        run(100);
        // The negative button brings the ball back.
        dropOnTheTarget().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(10);
        assertEquals(View.VISIBLE, root.getVisibility());

        // After the positive button, a later resume for the same user keeps the ball hidden.
        dropOnTheTarget().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        ball.onResume(activity);
        assertEquals(View.GONE, root.getVisibility());

        // A different userid is not affected, so resume shows the ball again.
        loginPlayer("20002");
        ball.onResume(activity);
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
