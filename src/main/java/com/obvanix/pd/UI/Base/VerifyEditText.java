/*
 * Builds a code-entry field from a transparent EditText filling the frame and a row of TextView
 * boxes drawn over it, one box per character. The EditText takes all input, and its TextWatcher
 * copies each change into the box at the edit position, then calls the ContentListener once the
 * text length equals the box count. Count, box size, margin, colors and text size come from the
 * verify_EditText attributes in the constructor. Every measure pass calls relayoutBoxes, which can
 * shrink boxWidth and rebuild the box row to fit the measured width.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obvanix.pd.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyEditText extends FrameLayout {

    private EditText editText;

    private LinearLayout container;

    private final List<TextView> textViews = new ArrayList<>();

    private Context context;

    /**
     * Read from the verify_count attribute with a default of 4 and raised to at least 2; it is
     * also the EditText's length limit, so the text never has more characters than there are
     * boxes.
     */
    private int count = 2;

    private int inputType;

    private int boxWidth;

    private int boxHeight;

    private int boxMargin;

    /**
     * Held in sp because TextView.setTextSize(float) takes scaled pixels, while the attribute is
     * read in pixels.
     */
    private float textSize;

    private int textColor;

    private Drawable boxBackground;

    private ContentListener listener;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Rounds half up: at density 2.625, 10dp gives 26.25 + 0.5 = 26.75, cast to 26.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even when the user has not asked
        // for it.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        // 读取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.verify_EditText);
        boxBackground = typedArray.getDrawable(R.styleable.verify_EditText_verify_background_normal);
        textColor = typedArray.getColor(R.styleable.verify_EditText_verify_textColor,
                ContextCompat.getColor(context, android.R.color.black));
        count = typedArray.getInt(R.styleable.verify_EditText_verify_count, 4);
        inputType = typedArray.getInt(R.styleable.verify_EditText_verify_inputType, InputType.TYPE_CLASS_NUMBER);
        // getDimension returns pixels, so the 100 and 10 fallbacks here and for the margin are raw
        // pixels, while the height fallback is 10dp converted.
        boxWidth = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_width, 100f);
        boxHeight = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_height, dpToPx(context, 10));
        boxMargin = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_margin, 10f);
        // Reads pixels and converts back to sp; with scaledDensity 3 the 14sp default becomes 42px
        // and then 14sp again.
        textSize = pxToSp(context, typedArray.getDimension(R.styleable.verify_EditText_verify_textSize, spToPx(context, 14)));
        typedArray.recycle();

        if (count < 2) {
            count = 2;
        }

        // 输入框
        editText = new EditText(this.context);
        // 设置输入类型
        editText.setInputType(inputType);
        // Caps the text at count characters, which keeps every start index seen by onTextChanged
        // inside textViews.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(count)
        });
        // 去掉下划线
        editText.setBackground(null);
        editText.setTextCursorDrawable(null);
        // 让EditText的字符颜色透明，尽可能不影响原UI。
        editText.setTextColor(ContextCompat.getColor(context, android.R.color.transparent));
        // 让EditText的光标可见
        editText.setCursorVisible(true);
        FrameLayout.LayoutParams editTextLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        editText.setLayoutParams(editTextLayoutParams);
        // Added before the container, so the box row is drawn on top of the EditText.
        addView(editText);
        // 文字框容器
        textViews.clear();
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.removeAllViews();
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        container.setLayoutParams(linearLayoutParams);
        // 根据验证码的个数生成文本框
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(this.context);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(boxWidth
                    , boxHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : boxHeight);
            if (i == 0) {
                // 第一个框左移一个像素
                layoutParams.leftMargin = -1;
            } else {
                layoutParams.leftMargin = boxMargin;
            }
            textView.setLayoutParams(layoutParams);
            setBoxBackground(textView, boxBackground);
            container.addView(textView);
            textViews.add(textView);
        }
        addView(container);
        // 监听实现
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is the index where the edit began; with the length cap it always names a
                // box. Typing 3 after 12 gives start 2, before 0, count 1, so box 2 shows 3.
                TextView textView = textViews.get(start);
                // A nonzero before means characters were removed: deleting the last digit of 123
                // gives start 2, before 1, and clears box 2.
                if (before == 0) {
                    if (count == 1) {
                        textView.setText(s.subSequence(start, s.length()));
                    } else {
                        // 多个字符同时输入时，逐个填入文本框
                        char[] charArray = s.toString().toCharArray();
                        int length = Math.min(charArray.length, textViews.size());
                        for (int i = 0; i < length; i++) {
                            textViews.get(i).setText(String.valueOf(charArray[i]));
                        }
                    }
                } else {
                    textView.setText("");
                }
                // Fires only when every box is filled: with 4 boxes, 123 stays silent and 1234
                // reports 1234.
                if (listener != null && s.length() == textViews.size()) {
                    listener.onContentChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 添加完毕之后，让文本不可选中改造，并且强制显示键盘
                if (s.toString().length() > 0) {
                    // From the first character on, long-press selection and the cursor are turned
                    // off and the keyboard is asked for again.
                    editText.setLongClickable(false);
                    editText.setCursorVisible(false);
                    showKeyboard();
                }
            }
        });
    }

    /**
     * A null drawable leaves the TextView with its default background.
     */
    private void setBoxBackground(TextView textView, Drawable boxBackground) {
        if (boxBackground != null) {
            textView.setBackground(boxBackground);
        }
    }

    private int pxToSp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Runs after every measure and does nothing until a width is known. If the boxes overflow,
     * boxWidth is shrunk to fit with the boxMargin gaps, and a new box row replaces the old one.
     * Example: width 600px, 4 boxes, a 30px margin, 600 - 90 = 510, boxWidth 127.
     */
    private void relayoutBoxes() {
        // 如果整个控件的宽度更小，要适配宽度
        if (getMeasuredWidth() > 0) {
            // Once boxWidth has shrunk, the next pass fits: 4 × 127 + 3 × 30 = 598, which is at
            // most 600, so the row is not rebuilt again.
            int totalWidth = boxWidth * count + (count - 1) * boxMargin;
            if (totalWidth > getMeasuredWidth()) {
                // 弄一个进行计算的宽度
                int calWidth = getMeasuredWidth();
                // 按框的间距计算
                calWidth = calWidth - (count - 1) * boxMargin;
                // A negative value means the margins alone exceed the width: 50px wide, 4 boxes
                // and 30px margins give 50 - 90 = -40, and the exception below is thrown.
                if (calWidth >= 0) {
                    // Integer division drops the remainder, so the row can end a few pixels short
                    // of the view's right edge.
                    boxWidth = calWidth / count;
                    // The TextWatcher reads textViews on each change, so after this rebuild it
                    // writes into the new boxes, which start empty.
                    textViews.clear();
                    // 清除之前所有的view
                    if (container != null) {
                        container.removeAllViews();
                        removeView(container);
                    }
                    container = new LinearLayout(context);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams
                            .MATCH_PARENT);
                    container.setLayoutParams(linearLayoutParams);
                    for (int i = 0; i < count; i++) {
                        TextView textView = new TextView(context);
                        textView.setTextSize(textSize);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(textColor);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(boxWidth, boxHeight ==
                                0 ? ViewGroup.LayoutParams.WRAP_CONTENT : boxHeight);
                        if (i == 0) {
                            // 第一个框左移一个像素
                            layoutParams.leftMargin = -1;
                        } else {
                            layoutParams.leftMargin = boxMargin;
                        }
                        textView.setLayoutParams(layoutParams);
                        setBoxBackground(textView, boxBackground);
                        container.addView(textView);
                        textViews.add(textView);
                    }
                    addView(container);
                } else {
                    throw new RuntimeException("控件大小不正确,请检查后重新设置");
                }
            }
        }
    }

    /**
     * Returns an empty string rather than null when nothing has been typed.
     */
    public String getContent() {
        return TextUtils.isEmpty(editText.getText()) ? "" : String.valueOf(editText.getText());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so getMeasuredWidth holds this pass's width.
        relayoutBoxes();
    }

    private int spToPx(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public interface ContentListener {
        void onContentChanged(String content);
    }

    public void setContentListener(ContentListener listener) {
        this.listener = listener;
    }

    /**
     * key must not be null, since its characters are read directly. setText also runs the
     * TextWatcher; the loop then writes the first characters into the boxes, and the listener gets
     * them only when key has at least as many characters as there are boxes.
     */
    public void setDefaultContent(String key) {
        editText.setText(key);
        editText.requestFocus();
        char[] charArray = key.toCharArray();
        int length = Math.min(charArray.length, textViews.size());
        for (int i = 0; i < length; i++) {
            textViews.get(i).setText(String.valueOf(charArray[i]));
        }
        if (listener != null && length == textViews.size()) {
            listener.onContentChanged(key.substring(0, length));
        }
    }
}
