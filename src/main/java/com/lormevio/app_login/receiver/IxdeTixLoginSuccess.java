/*
 * Shows the result of an auth login as a long toast: the receiver reads the int extra "type",
 * which defaults to 0, and asks AuthResultHelper for the message for that code.
 */
package com.lormevio.app_login.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cc.com.ixdetix.duiaauthlogin.AuthResultHelper;

public class IxdeTixLoginSuccess extends BroadcastReceiver {
    public IxdeTixLoginSuccess() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra("type", 0);
        Toast.makeText(context, AuthResultHelper.getInstance().getResultMessage(context, code).toString(), Toast.LENGTH_LONG).show();
    }
}
