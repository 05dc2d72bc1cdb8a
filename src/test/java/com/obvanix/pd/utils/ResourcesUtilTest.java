/*
 * Checks under Robolectric that ResourcesUtil maps resource names to the same ids as the generated
 * R constants, that the layout lookup sets up its own static state from a context when init was
 * never called, and that a drawable decodes into an RGB_565 bitmap.
 */
package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.obvanix.pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesUtilTest {

    /**
     * One application context, taken from Robolectric, serves every test; ResourcesUtil keeps what
     * init gives it in static fields, so that state can outlive a single test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsIdsByNameAfterInit() {
        ResourcesUtil.init(context);
        assertEquals(R.string.pd_sdk_error_connect_net, ResourcesUtil.getStringId("pd_sdk_error_connect_net"));
        assertEquals(R.id.pd_sdk_alert_tips, ResourcesUtil.getIdId("pd_sdk_alert_tips"));
        assertEquals(R.dimen.pd_sdk_floatwindows_size, ResourcesUtil.getDimenId("pd_sdk_floatwindows_size"));
        assertEquals(R.drawable.pd_floatball, ResourcesUtil.getDrawableId("pd_floatball"));
        assertEquals(R.color.pd_sdk_nor_color, ResourcesUtil.getColorId("pd_sdk_nor_color"));
        assertEquals(R.anim.in_activity, ResourcesUtil.getAnimId("in_activity"));
        // An unknown name yields 0 rather than throwing, so callers must treat 0 as not found.
        assertEquals(0, ResourcesUtil.getStringId("no_such_string"));
    }

    @Test
    public void layoutLookupInitialisesItselfFromTheContext() throws Exception {
        // Clears the two private static fields so the class looks as if init never ran; a renamed
        // field makes getDeclaredField throw NoSuchFieldException.
        for (String name : new String[]{"mResources", "mPackageName"}) {
            Field field = ResourcesUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals(R.layout.pd_sdk_policyconfirm_dialog, ResourcesUtil.getLayoutId("pd_sdk_policyconfirm_dialog", context));
        // A string lookup with no context passes only because getLayoutId left the static state
        // set for every later lookup.
        assertEquals(R.string.pd_sdk_toast_pay_fail, ResourcesUtil.getStringId("pd_sdk_toast_pay_fail"));
    }

    @Test
    public void decodesARawImageAsRgb565() {
        Bitmap bitmap = ResourcesUtil.decodeRawBitmap(context, R.drawable.pd_floatball);
        assertNotNull(bitmap);
        // 48 is the width this test expects for pd_floatball; changing the drawable or the way
        // decodeRawBitmap scales it changes this number.
        assertEquals(48, bitmap.getWidth());
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
    }
}
