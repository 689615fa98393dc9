/**
 * Stand-in for the Alipay SDK's PayTask (not served). This build takes no payment: every order
 * ends unpaid, with result status 4000 (order failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};result={};memo={unpaid: this build takes no payment}";
    }
}
