package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;

import com.VALREVIO.ChengHao.R;

/**
 * Shown while a device is being connected and logged in to.
 */
public class ConnectDialog extends AlertDialog {

    public ConnectDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.connecting));
        setView(new LoadingView(context));
    }
}
