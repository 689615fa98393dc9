package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON envelopes the app reads.
 *
 * {state, message, data} (fudao endpoints; lib_core NetworkOnlyResource and the view models):
 * state 200 = ok, 501 = token invalid, 502 = not logged in, 503 = data invalid; any other state is
 * a refusal whose message the app shows. FAIL is the refusal used here; 699 and 1000-1002 are the
 * app's own codes (see Accounts).
 *
 * {state, resInfo, stateInfo} (timestamp, online params, app version): state 0 = ok, 1 = refused.
 */
final class Reply {
    static final int OK = 200;
    static final int FAIL = 500;
    static final int TOKEN_INVALID = 501;
    static final int LOGIN_INVALID = 502;

    private Reply() {
    }

    static Map<String, Object> ok(Object data) {
        return ok("success", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("state", OK);
        body.put("message", message);
        body.put("data", data);
        return body;
    }

    static Map<String, Object> fail(int state, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("state", state);
        body.put("message", message);
        return body;
    }

    static Map<String, Object> resInfo(Object resInfo) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("state", 0);
        body.put("stateInfo", "success");
        body.put("resInfo", resInfo);
        return body;
    }

    static Map<String, Object> resFail(String stateInfo) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("state", 1);
        body.put("stateInfo", stateInfo);
        return body;
    }

    /** Thrown by a handler to answer at once with the given body. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Object body;

        Failure(Object body) {
            super(String.valueOf(body), null, false, false);
            this.body = body;
        }
    }

    /** A {state, message} refusal to throw. */
    static Failure refuse(int state, String message) {
        return new Failure(fail(state, message));
    }

    static Failure refuse(String message) {
        return refuse(FAIL, message);
    }
}
