/*
 * Builds VerifyEditText from attributes for box count, width, margin and text color, and checks
 * how typed or preset text fills its row of boxes. The first child is the EditText that takes the
 * input and the second is the LinearLayout with one TextView per box; the tests read both
 * directly. The content listener must stay silent until every box is full, input beyond the count
 * is dropped, deleting empties the last box, measuring shrinks boxes that are too wide, and a
 * count below two becomes two.
 */
package com.obvanix.pd.UI.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifyEditTextTest {

    /**
     * The initializer runs for every test instance, so each test gets its own activity and
     * contents list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> contents = new ArrayList<>();

    private VerifyEditText build(String count, String margin) {
        // Only count and margin vary; the 30px width and the red text stay fixed, and px values
        // are plain pixels.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.verify_count, count)
                .addAttribute(R.attr.verify_width, "30px")
                .addAttribute(R.attr.verify_margin, margin)
                .addAttribute(R.attr.verify_textColor, "#ff0000")
                .build();
        VerifyEditText view = new VerifyEditText(activity, attrs);
        // Every content the view reports is appended, so index 0 holds the first report.
        view.setContentListener(new VerifyEditText.ContentListener() {
            @Override
            public void onContentChanged(String content) {
                contents.add(content);
            }
        });
        return view;
    }

    /**
     * Example: three filled boxes out of four render as "[1][2][3][]", so an empty box shows as
     * [].
     */
    private static String boxes(VerifyEditText view) {
        LinearLayout row = (LinearLayout) view.getChildAt(1);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            shown.append('[').append(((TextView) row.getChildAt(i)).getText()).append(']');
        }
        return shown.toString();
    }

    @Test
    public void typedCharactersFillTheBoxesAndAFullRowReachesTheListener() {
        VerifyEditText view = build("4", "6px");
        LinearLayout row = (LinearLayout) view.getChildAt(1);
        TextView second = (TextView) row.getChildAt(1);
        // The second box must carry width 30, left margin 6 and Color.RED from the attributes.
        assertEquals(30, second.getLayoutParams().width);
        assertEquals(6, ((LinearLayout.LayoutParams) second.getLayoutParams()).leftMargin);
        assertEquals(Color.RED, second.getCurrentTextColor());

        EditText input = (EditText) view.getChildAt(0);
        // Each append is one separate edit, as a key press would be.
        input.append("1");
        input.append("2");
        input.append("3");
        assertEquals("[1][2][3][]", boxes(view));
        // With three of four boxes full, nothing has been reported yet.
        assertEquals(0, contents.size());
        input.append("4");
        // The fifth character goes past the count and must appear neither in a box nor in the
        // content.
        input.append("5");
        assertEquals("[1][2][3][4]", boxes(view));
        assertEquals("1234", view.getContent());
        assertEquals("1234", contents.get(0));

        // Deleting the last character must clear the fourth box and shorten getContent to 123.
        input.getText().delete(3, 4);
        assertEquals("[1][2][3][]", boxes(view));
        assertEquals("123", view.getContent());
    }

    @Test
    public void boxesWiderThanTheControlShrinkToFitWithTheirMargin() {
        VerifyEditText view = build("4", "40px");
        // Measured twice with the same exact 200 by 50 spec; the row must still fit after the
        // second pass.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        }
        // Measuring resizes the existing boxes and adds no views.
        assertEquals(2, view.getChildCount());
        LinearLayout row = (LinearLayout) view.getChildAt(1);
        int used = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams();
            used += params.width + params.leftMargin;
        }
        // Example: four 30px boxes with 40px margins would need up to 280px, so widths and margins
        // must shrink until their sum fits in 200px.
        assertTrue("row " + used + "px in 200px", used <= 200);
    }

    @Test
    public void defaultContentFillsTheBoxesAndCountBelowTwoBecomesTwo() {
        // A count of 1 becomes 2, so two empty boxes show.
        VerifyEditText view = build("1", "6px");
        assertEquals("[][]", boxes(view));
        // The preset content fills the boxes, and the listener's latest report is the whole
        // content.
        view.setDefaultContent("86");
        assertEquals("[8][6]", boxes(view));
        assertEquals("86", view.getContent());
        assertEquals("86", contents.get(contents.size() - 1));
    }
}
