/**
 * Stand-in for the pay SDK's presenter (not in the repo). This build takes no payment: an order's
 * pay details are never given, so every order stays unpaid (error 0).
 */
package pay.clientZfb.paypost;

import android.content.Context;

public class PayPresenter {

    public PayPresenter(Context context) {
    }

    public void findBookPayDetails(String orderId, PayDetailsCallBack callBack) {
        callBack.error(0);
    }
}
