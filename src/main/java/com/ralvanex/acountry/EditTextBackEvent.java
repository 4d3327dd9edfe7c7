/*
 * Forwards two events to optional listeners: the Back key release seen before the IME consumes it,
 * with the current text, and every caret or selection change. A listener left unset just skips its
 * call.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports Back pressed while its IME is up, and caret or selection moves.
 */
public class EditTextBackEvent extends EditText {
    private EditTextImeBackListener mOnImeBack;
    private EditTextSelectionChangedListener mOnSelectionChanged;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so one press gives one call. The event still goes on to
        // super, so the IME closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
            mOnImeBack.onImeBack(this, getText().toString());
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // TextView calls this from its constructor, before any listener is set.
        if (mOnSelectionChanged != null)
            mOnSelectionChanged.onSelectionChanged(this, getText(), selStart, selEnd);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public void setOnEditTextSelectionChangedListener(EditTextSelectionChangedListener listener) {
        mOnSelectionChanged = listener;
    }
}
