/*
 * s is the field's own Editable; sel_start equals sel_end when only the caret moved.
 */
package com.ralvanex.acountry;

import android.text.Editable;

/**
 * The caret or the selection of an EditTextBackEvent moved.
 */
public interface EditTextSelectionChangedListener {
    void onSelectionChanged(EditTextBackEvent ctrl, Editable s, int sel_start, int sel_end);
}
