package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS verification codes of 4 digits (the app's code fields take 4), one live code per phone and
 * validate type (1 register, 2 login, 3 change phone, 4 reset password, 5 third-party, 6 partner
 * account). Nothing is sent: each issued code is written
 * to the server log and kept in sent(), where tests read it.
 */
public final class Sms {
    public static final long TTL_MS = 5 * 60 * 1000;
    static final int MAX_WRONG_TRIES = 5;

    /** One issued code. */
    public record Sent(String phone, int validateType, String code, long issuedAt) {
    }

    private static final class Live {
        final String code;
        final long expiresAt;
        int wrongTries;

        Live(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Server server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Live> live = new HashMap<>(); // "phone#type"
    private final List<Sent> sent = new ArrayList<>();

    Sms(Server server) {
        this.server = server;
    }

    /** Issues a fresh code (replacing any earlier one of the same phone and type) and logs it. */
    synchronized String issue(String phone, int validateType) {
        String code = String.format("%04d", random.nextInt(10_000));
        long now = server.now();
        live.put(phone + "#" + validateType, new Live(code, now + TTL_MS));
        sent.add(new Sent(phone, validateType, code, now));
        server.log("SMS to " + phone + " (validateType " + validateType + "): code " + code
                + ", valid " + TTL_MS / 1000 + " s");
        return code;
    }

    /**
     * Checks a code; returns null when it matches, else the message to show. With consume the
     * code is used up on success (the final login / registration / reset step); a plain check
     * (validate/validateCode) leaves it for that step.
     */
    synchronized String check(String phone, int validateType, String code, boolean consume) {
        String key = phone + "#" + validateType;
        Live current = live.get(key);
        if (current == null) {
            return "请先获取验证码";
        }
        if (server.now() > current.expiresAt) {
            live.remove(key);
            return "验证码已过期，请重新获取";
        }
        if (code == null || !code.equals(current.code)) {
            if (++current.wrongTries >= MAX_WRONG_TRIES) {
                live.remove(key);
                return "验证码错误次数过多，请重新获取";
            }
            return "验证码错误";
        }
        if (consume) {
            live.remove(key);
        }
        return null;
    }

    /** Every code issued so far, oldest first. */
    public synchronized List<Sent> sent() {
        return new ArrayList<>(sent);
    }

    /** The last code issued to the phone (any type), or null. */
    public synchronized String lastCode(String phone) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).phone().equals(phone)) {
                return sent.get(i).code();
            }
        }
        return null;
    }

    /** The last code issued to the phone for this validate type, or null. */
    public synchronized String lastCode(String phone, int validateType) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            Sent s = sent.get(i);
            if (s.phone().equals(phone) && s.validateType() == validateType) {
                return s.code();
            }
        }
        return null;
    }
}
