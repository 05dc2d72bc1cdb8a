/*
 * Checks that FormInputWatcher enables the button only while every field it watches holds
 * non-blank text, and re-checks after each edit.
 */
package com.obvanix.pd.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FormInputWatcherTest {

    @Test
    public void buttonIsEnabledOnlyWhileEveryFieldHasText() {
        Context context = RuntimeEnvironment.getApplication();
        EditText account = new EditText(context);
        EditText password = new EditText(context);
        Button login = new Button(context);
        // The watcher is not kept in a variable; it keeps working through the listeners it
        // attaches to the fields.
        new FormInputWatcher(Arrays.asList(account, password), login);

        password.setText("secret");
        assertFalse(login.isEnabled());
        // Text made only of spaces does not count as filled in.
        account.setText("   ");
        assertFalse(login.isEnabled());
        account.setText("player");
        assertTrue(login.isEnabled());
        // Clearing any one field disables the button again.
        password.setText("");
        assertFalse(login.isEnabled());
    }
}
