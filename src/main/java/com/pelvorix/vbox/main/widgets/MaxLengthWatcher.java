/*
 * Trims an EditText's content after each change so it never stays longer than maxLength chars,
 * then moves the cursor to the end and shows a short toast.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps an input at most maxLength characters long; longer input is cut back with a message.
 */
public class MaxLengthWatcher implements TextWatcher {
    private final Context context;
    private final EditText editText;
    private final int maxLength;
    private final String message;

    public MaxLengthWatcher(Context context, EditText editText, int maxLength, String message) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.message = message;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Deleting re-enters afterTextChanged, but the text is then within the limit, so it
            // stops there. For example, a limit of 10 and 14 pasted chars leaves the first 10.
            s.delete(maxLength, s.length());
            editText.setSelection(s.length());
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
