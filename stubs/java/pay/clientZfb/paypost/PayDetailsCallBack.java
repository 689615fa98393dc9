/**
 * Stand-in for the pay SDK's callback of an order's pay details (not in the repo).
 */
package pay.clientZfb.paypost;

public interface PayDetailsCallBack {
    void success(String signInfo);

    void error(int errorCode);
}
