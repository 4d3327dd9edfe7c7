/*
 * ctrl is the edit field, and text is its content when Back was released.
 */
package com.ralvanex.acountry;

/**
 * Back was pressed while the soft keyboard of an EditTextBackEvent was up.
 */
public interface EditTextImeBackListener {
    void onImeBack(EditTextBackEvent ctrl, String text);
}
