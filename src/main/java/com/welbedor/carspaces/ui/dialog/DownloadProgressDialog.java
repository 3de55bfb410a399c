/*
 * A progress dialog subclass that adds nothing to its parent.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;

public class DownloadProgressDialog extends ProgressDialog {


    public DownloadProgressDialog(Context context) {
        super(context);
    }
}
