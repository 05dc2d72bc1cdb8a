/*
 * Shows ConfirmDialog and NewConfirmDialog on a Robolectric activity and checks which views each
 * button setup leaves visible and what a click does. An OK-only dialog hides the cancel button and
 * the divider, a two-button dialog shows both, and NewConfirmDialog hides an OK button that was
 * given empty text. Each click must pass the dialog itself to its listener and leave the dialog
 * dismissed, and the calls list records what the listeners saw.
 */
package com.obvanix.pd.UI.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.R;
import com.obvanix.pd.utils.ResourcesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private Activity activity;
    /**
     * Holds the dialog passed to a listener and, for OK, the isShowing value seen inside it, in
     * the order they were added.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This class does not start the SDK, so ResourcesUtil is set up directly with the activity
        // before any dialog is built.
        ResourcesUtil.init(activity);
    }

    @Test
    public void okOnlyDialogShowsMessageHidesCancelAndDividerAndClosesOnOk() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("确定退出游戏吗？");
        dialog.setOkButton("确定", new ConfirmDialog.OkListener() {
            @Override
            public void onOk(ConfirmDialog d) {
                calls.add(d);
                // Records isShowing while onOk runs; the test expects true, so the listener is
                // called before the dialog is dismissed.
                calls.add(d.isShowing());
            }
        });
        dialog.show();

        assertEquals("确定退出游戏吗？", ((TextView) dialog.findViewById(R.id.pd_sdk_alert_tips)).getText().toString());
        Button ok = dialog.findViewById(R.id.pd_sdk_alert_btn_ok);
        assertEquals("确定", ok.getText().toString());
        // With no cancel button set, both the cancel button and the divider line between the
        // buttons must be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.pd_sdk_alert_btn_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.pd_sdk_alert_btn_line).getVisibility());

        ok.performClick();
        assertSame(dialog, calls.get(0));
        assertEquals(true, calls.get(1));
        // The OK click dismisses the dialog after the listener runs, even though the listener
        // never calls dismiss.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonDialogShowsCancelAndDividerAndClosesOnCancel() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // A null OK listener is accepted; this test only clicks cancel.
        dialog.setOkButton("确定", null);
        dialog.setCancelButton("取消", new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel(ConfirmDialog d) {
                calls.add(d);
            }
        });
        dialog.show();

        Button cancel = dialog.findViewById(R.id.pd_sdk_alert_btn_cancel);
        assertEquals("取消", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Setting a cancel button makes both it and the divider VISIBLE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pd_sdk_alert_btn_line).getVisibility());

        cancel.performClick();
        assertSame(dialog, calls.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newDialogRunsCancelListenerAndHidesAnEmptyOkButton() {
        NewConfirmDialog dialog = new NewConfirmDialog(activity);
        dialog.setMessage("是否绑定手机？");
        // NewConfirmDialog must treat empty OK text with a null listener as no OK button at all.
        dialog.setOkButton("", null);
        dialog.setCancelButton("取消", new NewConfirmDialog.CancelListener() {
            @Override
            public void onCancel(NewConfirmDialog d) {
                calls.add(d);
            }
        });
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.pd_sdk_alert_btn_ok).getVisibility());
        Button cancel = dialog.findViewById(R.id.pd_sdk_alert_btn_cancel);
        assertEquals("取消", cancel.getText().toString());
        // The dialog is still showing after show(), so the dismissal checked below comes from the
        // cancel click.
        assertTrue(dialog.isShowing());

        cancel.performClick();
        assertSame(dialog, calls.get(0));
        // The cancel click must both call the listener with the dialog and close it.
        assertFalse(dialog.isShowing());
    }
}
