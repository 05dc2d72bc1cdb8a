/*
 * Resolves resource IDs by name and type with Resources.getIdentifier, using a package name and
 * Resources kept in static fields. init fills those fields from the application context. Every
 * getter except getLayoutId needs init to have run first; getLayoutId can fill the fields itself
 * from the context it is given. getIdentifier returns 0 when no resource matches, and callers
 * compare against 0 to detect a missing resource. The class also decodes raw resources into
 * bitmaps.
 */
package com.obvanix.pd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {
    /**
     * Shared by every getter and set by init, or lazily by getLayoutId.
     */
    private static String mPackageName;
    private static Resources mResources;

    public static int getAnimId(String animName) {
        return mResources.getIdentifier(animName, "anim", mPackageName);
    }

    public static int getColorId(String colorName) {
        return mResources.getIdentifier(colorName, "color", mPackageName);
    }

    public static int getDimenId(String dimenName) {
        return mResources.getIdentifier(dimenName, "dimen", mPackageName);
    }

    public static int getDrawableId(String resName) {
        return mResources.getIdentifier(resName, "drawable", mPackageName);
    }

    public static int getIdId(String idName) {
        return mResources.getIdentifier(idName, "id", mPackageName);
    }


    /**
     * If either field is null, both are filled from the given context's application context before
     * the lookup. With a null context they stay unset.
     */
    public static int getLayoutId(String resName, Context activity) {
        if (mResources == null || mPackageName == null) {
            PDLog.e("mResources or mPackageName is null");

            if (activity != null) {
                mResources =  activity.getApplicationContext().getResources();
                mPackageName = activity.getApplicationContext().getPackageName();
            } else {
                PDLog.e("set mResources or mPackageName error context is null!");
            }
        }

        return mResources.getIdentifier(resName, "layout", mPackageName);
    }

    public static int getStringId(String resName) {
        return mResources.getIdentifier(resName, "string", mPackageName);
    }


    public static int getStyleId(String styleName) {
        return mResources.getIdentifier(styleName, "style", mPackageName);
    }

    /**
     * Takes the package name and Resources from the application context, so lookups do not depend
     * on an activity's lifetime.
     */
    public static void init(Context context) {
        if (context != null) {
            mPackageName = context.getApplicationContext().getPackageName();
            mResources =  context.getApplicationContext().getResources();
        } else {
            PDLog.e("ResourcesUtil init context is null");
        }
    }

    public static Bitmap decodeRawBitmap(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel with no alpha channel, half of ARGB_8888. The purgeable
        // and input-shareable flags are ignored on Android 5.0 and later.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            // The stream is closed after decoding. A close failure is only logged, and the decoded
            // bitmap is still returned.
            inputStream.close();
        } catch (IOException e) {
            PDLog.e(e);
        }
        return bitmap;
    }
}
