/*
 * Enables a button only while every watched EditText holds non-blank text. The constructor
 * registers this one watcher on all the fields. An edit in any of them re-scans the whole list in
 * onTextChanged and sets the button's enabled state from the result.
 */
package com.obvanix.pd.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

public class FormInputWatcher implements TextWatcher {

    private List<EditText> editTexts;

    private Button button;

    /**
     * Number of leading non-blank fields found by the last scan. It is reset to zero on every text
     * change.
     */
    private int validCount = 0;

    public FormInputWatcher(List<EditText> editTexts, Button button) {
        this.editTexts = editTexts;
        this.button = button;
        attachWatchers();
    }

    private void attachWatchers() {

        for (int i = 0; i < editTexts.size(); i++) {
            editTexts.get(i).addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try{
            if (editTexts != null  && editTexts.size() > 0) {

                validCount=0;
                // The scan stops at the first blank field, so validCount equals the list size only
                // when all fields are filled. For example, with three fields and the second one
                // blank, the count stops at 1 and the button is disabled.
                for (int i = 0; i < editTexts.size(); i++) {
                    // trim() makes whitespace-only input count as empty.
                    if(editTexts.get(i).getText().toString().trim().length()>0) // 判断所有的文本框
                        validCount++;
                    else
                        break;
                }

                if (validCount == editTexts.size()) { // 如果所有文本框都有内容，让按钮生效

                    if (button != null) {

                        button.setEnabled(true);

                    }
                } else { // 如果有其中一个文本框为空，则不让按钮生效

                    if (button != null) {

                        button.setEnabled(false);

                    }
                }
            }
        }catch (Exception e)
        {
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
