/*
 * Contract for views that display an error message and an error icon.
 */
package com.welbedor.carspaces.ui.widget.error;

public interface ErrorLogic {
    void setErrorMsg(CharSequence errMsg);

    void setErrorIcon(int resId);
}
