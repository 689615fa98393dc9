package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The login area (app_login api.CodeApi, LoginApi, UserApi, RegistryApi) on the fudao host:
 * accounts kept by phone, SMS codes, tokens, third-party bindings and the chosen textbook.
 * Envelope {state, message, data}; a refusal carries Reply.FAIL and a message the app shows,
 * except where the app expects its own codes: 699 (phone already registered, on the registration
 * calls), 1000/1001/1002 (validatePhoneIsBind) and 1001 (thirdLoginWay, no binding).
 *
 * The app's TokenInterceptor sends the token as header "token"; calls that need a user answer
 * 502 without a token and 501 with an unknown one (e.g. after a password reset).
 */
public final class Accounts {
    /** Validate types of sendValidateCode / validateCode. */
    static final int REGISTER = 1, LOGIN = 2, CHANGE_PHONE = 3, RESET = 4, THIRD_PARTY = 5, PARTNER = 6;

    private static final String PHONE_PATTERN = "1\\d{10}";

    /** One user. Fields are public so that tests can look at (and prepare) the state. */
    public static final class Account {
        public final int userId;
        public String phone;    // changed by code (validateType 3) after Profile's password check
        public String password; // kept in clear: this is a test stand-in
        public int identity;    // 0 student, 1 teacher (the app's identity / userType)
        public String username;
        public String headPic;  // relative to Server.PIC_PREFIX
        public int sex;         // 0 unknown, 1 male, 2 female
        public final Map<Integer, String> thirdIds = new TreeMap<>(); // thirdType -> thirdUserId
        // The chosen textbook version and grade; chapter and lesson start at the grade's first.
        public Integer versionId, gradeId, chapterId, lessonId;
        public final Map<Integer, Long> studyTime = new TreeMap<>(); // recordUserExerciseTime type -> total
        public final java.util.List<long[]> studyLog = new java.util.ArrayList<>(); // each report: [time ms, type, time]
        // The Mine tab's profile (Profile): birthday yyyy-MM-dd, grade "0".."2", class, school, children.
        public String birthday, gradeName, className, schoolName = "";
        public int schoolId; // the school saved (Schools), 0 for none
        public long gradeUpdateTime, phoneChangeAllowedUntil;
        public final java.util.List<Profile.Child> children = new java.util.ArrayList<>();

        Account(int userId, String phone) {
            this.userId = userId;
            this.phone = phone;
        }
    }

    private final Server server;
    private final Sms sms;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byPhone = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private int nextUserId = 100001;

    Accounts(Server server, Sms sms, Catalog catalog) {
        this.server = server;
        this.sms = sms;
        this.catalog = catalog;
        for (JsonElement e : server.readJson("accounts.json").getAsJsonArray("accounts")) {
            seed(e.getAsJsonObject());
        }
    }

    private void seed(JsonObject o) {
        Account a = new Account(o.get("userId").getAsInt(), o.get("phone").getAsString());
        a.password = o.has("password") ? o.get("password").getAsString() : null;
        a.identity = o.has("identity") ? o.get("identity").getAsInt() : 0;
        a.username = o.has("username") ? o.get("username").getAsString() : defaultName(a.phone);
        a.headPic = o.has("headPic") ? o.get("headPic").getAsString() : "";
        a.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
        if (o.has("thirdIds")) {
            for (Map.Entry<String, JsonElement> t : o.getAsJsonObject("thirdIds").entrySet()) {
                a.thirdIds.put(Integer.parseInt(t.getKey()), t.getValue().getAsString());
            }
        }
        if (o.has("versionId") && o.has("gradeId")) {
            Catalog.Grade grade = catalog.grade(o.get("versionId").getAsLong(), o.get("gradeId").getAsLong());
            if (grade == null) {
                throw new IllegalStateException("accounts.json: no such version/grade for " + a.phone);
            }
            choose(a, grade);
        }
        byPhone.put(a.phone, a);
        nextUserId = Math.max(nextUserId, a.userId + 1);
    }

    void addRoutes() {
        String[] fudao = {Server.FUDAO};
        server.route(fudao, "validate/validatePhoneIsExist", this::validatePhoneIsExist);
        server.route(fudao, "validate/validatePhoneIsBind", this::validatePhoneIsBind);
        server.route(fudao, "validate/sendValidateCode", this::sendValidateCode);
        server.route(fudao, "validate/validateCode", this::validateCode);
        server.route(fudao, "login/phonePwdLogin", this::phonePwdLogin);
        server.route(fudao, "login/phoneCodeLogin", this::phoneCodeLogin);
        server.route(fudao, "login/phoneCodeLoginAndBindPhone", this::phoneCodeLoginAndBindPhone);
        server.route(fudao, "login/thirdLoginWay", this::thirdLoginWay);
        server.route(fudao, "login/resetPwd", this::resetPwd);
        server.route(fudao, "login/duiaRegistry", this::partnerRegistry);
        server.route(fudao, "user/phoneRegist", this::phoneRegist);
        server.route(fudao, "user/thirdUserRegistry", this::thirdUserRegistry);
        server.route(fudao, "user/saveUserGuideData", this::saveUserGuideData);
    }

    // ---- for tests ----

    /** The account of this phone, or null. */
    public synchronized Account find(String phone) {
        return byPhone.get(phone);
    }

    /** Logs the phone's account in without the app (e.g. to start a test signed in); returns the token. */
    public synchronized String issueToken(String phone) {
        Account a = byPhone.get(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account for " + phone);
        }
        return newToken(a);
    }

    // ---- endpoints ----

    /** GET validate/validatePhoneIsExist?phone → data {isExist: 1 | 0}. */
    private synchronized Object validatePhoneIsExist(Server.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isExist", byPhone.containsKey(phone(r)) ? 1 : 0);
        return Reply.ok(data);
    }

    /**
     * GET validate/validatePhoneIsBind?phone&thirdType → state only: 1000 phone not registered
     * (register with the third-party account), 1001 registered and free for this third-party type
     * (bind by code login), 1002 already bound to an account of this type.
     */
    private synchronized Object validatePhoneIsBind(Server.Request r) {
        String phone = phone(r);
        int thirdType = thirdType(r);
        Account a = byPhone.get(phone);
        if (a == null) {
            return Reply.fail(1000, "该手机号未注册");
        }
        if (a.thirdIds.containsKey(thirdType)) {
            return Reply.fail(1002, "该手机号已绑定其他账号");
        }
        return Reply.fail(1001, "该手机号已注册，绑定后即可登录");
    }

    /** GET validate/sendValidateCode?phone&validateType → data null; the code goes to the log. */
    private synchronized Object sendValidateCode(Server.Request r) {
        String phone = phone(r);
        Long type = r.number("validateType");
        if (type == null) {
            throw Reply.refuse("缺少参数validateType");
        }
        switch (type.intValue()) {
            case REGISTER:
                if (byPhone.containsKey(phone)) {
                    throw Reply.refuse("该手机号已注册，请直接登录");
                }
                break;
            case LOGIN:
            case RESET:
                registered(phone);
                break;
            case THIRD_PARTY:
            case PARTNER:
                break;
            case CHANGE_PHONE: // the caller's new phone
                caller(r);
                if (byPhone.containsKey(phone)) {
                    throw Reply.refuse("该手机号已被其他账号使用");
                }
                break;
            default:
                throw Reply.refuse("验证码类型错误");
        }
        sms.issue(phone, type.intValue());
        return Reply.ok("验证码已发送", null);
    }

    /**
     * POST validate/validateCode, form phone, code, validateType → data {isCorrect: "1"}. The code
     * stays valid for the step that follows (registration, reset, ...), which uses it up.
     */
    private synchronized Object validateCode(Server.Request r) {
        String phone = phone(r);
        Long type = r.number("validateType");
        if (type == null) {
            throw Reply.refuse("缺少参数validateType");
        }
        if (type == CHANGE_PHONE) {
            return changePhone(caller(r), phone, r.param("code"));
        }
        requireCode(phone, type.intValue(), r.param("code"), false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isCorrect", "1");
        return Reply.ok(data);
    }

    /** POST login/phonePwdLogin, form phone, password → data UserInfo (with token). */
    private synchronized Object phonePwdLogin(Server.Request r) {
        Account a = registered(phone(r));
        if (a.password == null) {
            throw Reply.refuse("该账号未设置密码，请使用验证码登录");
        }
        if (!a.password.equals(r.params.get("password"))) {
            throw Reply.refuse("密码错误");
        }
        return Reply.ok("登录成功", profile(a, newToken(a), false));
    }

    /** POST login/phoneCodeLogin, form phone, code (validateType 2) → data UserInfo (with token). */
    private synchronized Object phoneCodeLogin(Server.Request r) {
        Account a = registered(phone(r));
        requireCode(a.phone, LOGIN, r.param("code"), true);
        return Reply.ok("登录成功", profile(a, newToken(a), false));
    }

    /**
     * POST login/phoneCodeLoginAndBindPhone, form phone, code (validateType 5), thirdType,
     * thirdUserId, sex: binds the third-party account to the phone's account and logs it in
     * → data UserInfo.
     */
    private synchronized Object phoneCodeLoginAndBindPhone(Server.Request r) {
        Account a = registered(phone(r));
        int thirdType = thirdType(r);
        String thirdUserId = thirdUserId(r);
        String bound = a.thirdIds.get(thirdType);
        if (bound != null && !bound.equals(thirdUserId)) {
            throw Reply.refuse("该手机号已绑定其他账号");
        }
        requireUnbound(thirdType, thirdUserId, a);
        requireCode(a.phone, THIRD_PARTY, r.param("code"), true);
        a.thirdIds.put(thirdType, thirdUserId);
        if (a.sex == 0) {
            a.sex = sex(r);
        }
        return Reply.ok("登录成功", profile(a, newToken(a), false));
    }

    /**
     * POST login/thirdLoginWay, form thirdType, thirdUserId, sex → data UserProfile (with token)
     * when the third-party account is bound to a phone; state 1001 when it is not.
     */
    private synchronized Object thirdLoginWay(Server.Request r) {
        Account a = boundTo(thirdType(r), thirdUserId(r));
        if (a == null) {
            return Reply.fail(1001, "该账号尚未绑定手机号，请先绑定");
        }
        return Reply.ok("登录成功", profile(a, newToken(a), true));
    }

    /** POST /login/resetPwd, form phone, newPassword, code (validateType 4) → data null; signs the user out everywhere. */
    private synchronized Object resetPwd(Server.Request r) {
        Account a = registered(phone(r));
        String password = password(r.params.get("newPassword"));
        requireCode(a.phone, RESET, r.param("code"), true);
        a.password = password;
        byToken.values().removeIf(owner -> owner == a);
        return Reply.ok("密码修改成功", null);
    }

    /**
     * POST user/phoneRegist, form phone, password, phoneVersion (ignored), identity, code
     * (validateType 1) → data LoginToken {token, userId}; 699 if the phone is registered.
     */
    private synchronized Object phoneRegist(Server.Request r) {
        String phone = unregistered(r);
        String password = password(r.params.get("password"));
        int identity = identity(r);
        requireCode(phone, REGISTER, r.param("code"), true);
        Account a = create(phone, password, identity);
        return Reply.ok("注册成功", loginToken(a));
    }

    /**
     * POST user/thirdUserRegistry, form thirdType, thirdUserId, sex, phone, identity, code
     * (validateType 5), password → data LoginToken {token, userId}; the new account is bound.
     */
    private synchronized Object thirdUserRegistry(Server.Request r) {
        String phone = unregistered(r);
        int thirdType = thirdType(r);
        String thirdUserId = thirdUserId(r);
        requireUnbound(thirdType, thirdUserId, null);
        String password = password(r.params.get("password"));
        int identity = identity(r);
        requireCode(phone, THIRD_PARTY, r.param("code"), true);
        Account a = create(phone, password, identity);
        a.thirdIds.put(thirdType, thirdUserId);
        a.sex = sex(r);
        return Reply.ok("注册成功", loginToken(a));
    }

    /**
     * POST /login/duiaRegistry (registration through a partner account), form versionName,
     * gradeId, gradeName, versionId, phone, code (validateType 6), thirdType, thirdUserId,
     * passwordType, identity, password, imageUrl, nickName → data UserProfile (with token and the
     * lessons of the chosen grade's first chapter).
     */
    private synchronized Object partnerRegistry(Server.Request r) {
        String phone = unregistered(r);
        String password = password(r.params.get("password"));
        int identity = identity(r);
        Catalog.Grade grade = chosenGrade(r);
        Long thirdType = r.number("thirdType");
        String thirdUserId = r.param("thirdUserId");
        boolean bind = thirdType != null && thirdType > 0 && thirdUserId != null;
        if (bind) {
            requireUnbound(thirdType.intValue(), thirdUserId, null);
        }
        requireCode(phone, PARTNER, r.param("code"), true);
        Account a = create(phone, password, identity);
        if (bind) {
            a.thirdIds.put(thirdType.intValue(), thirdUserId);
        }
        if (r.param("nickName") != null) {
            a.username = r.param("nickName");
        }
        if (r.param("imageUrl") != null) {
            a.headPic = r.param("imageUrl");
        }
        choose(a, grade);
        return Reply.ok("注册成功", profile(a, newToken(a), true));
    }

    /**
     * POST user/saveUserGuideData, form versionName, gradeId, gradeName, versionId; needs a user.
     * Stores the choice → data LessonCatalog of the grade's first chapter.
     */
    private synchronized Object saveUserGuideData(Server.Request r) {
        Account a = caller(r);
        Catalog.Grade grade = chosenGrade(r);
        choose(a, grade);
        return Reply.ok(catalog.lessonCatalog(grade, a.chapterId));
    }

    // ---- shared with Core ----

    /** The logged-in user of the request; refuses with 502 (no token) or 501 (unknown token). */
    synchronized Account caller(Server.Request r) {
        String token = r.token();
        if (token == null) {
            throw Reply.refuse(Reply.LOGIN_INVALID, "请先登录");
        }
        Account a = byToken.get(token);
        if (a == null) {
            throw Reply.refuse(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return a;
    }

    /** user/exit (Profile): the caller's token ends. */
    synchronized void signOut(Server.Request r) {
        caller(r);
        byToken.remove(r.token());
    }

    synchronized long addStudyTime(Account a, int type, long time) {
        a.studyLog.add(new long[] {server.now(), type, time});
        return a.studyTime.merge(type, time, Long::sum);
    }

    // ---- helpers ----

    private static String phone(Server.Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches(PHONE_PATTERN)) {
            throw Reply.refuse("请输入正确的手机号");
        }
        return phone;
    }

    private Account registered(String phone) {
        Account a = byPhone.get(phone);
        if (a == null) {
            throw Reply.refuse("该手机号未注册");
        }
        return a;
    }

    private String unregistered(Server.Request r) {
        String phone = phone(r);
        if (byPhone.containsKey(phone)) {
            throw Reply.refuse(699, "该手机号已注册，请直接登录");
        }
        return phone;
    }

    private void requireCode(String phone, int validateType, String code, boolean consume) {
        String problem = sms.check(phone, validateType, code, consume);
        if (problem != null) {
            throw Reply.refuse(problem);
        }
    }

    /**
     * validate/validateCode with validateType 3: the code sent to the new phone moves the caller's
     * account to it, within 10 minutes of its password checked (Profile's validateChangePhone).
     */
    private Object changePhone(Account a, String phone, String code) {
        if (server.now() > a.phoneChangeAllowedUntil) {
            throw Reply.refuse("请先验证密码");
        }
        requireCode(phone, CHANGE_PHONE, code, true);
        byPhone.remove(a.phone);
        a.phone = phone;
        byPhone.put(phone, a);
        a.phoneChangeAllowedUntil = 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isCorrect", "1");
        return Reply.ok(data);
    }

    static String password(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw Reply.refuse("密码长度为6-20位");
        }
        return password;
    }

    private static int identity(Server.Request r) {
        Long identity = r.number("identity");
        if (identity == null) {
            return 0;
        }
        if (identity != 0 && identity != 1) {
            throw Reply.refuse("身份参数错误");
        }
        return identity.intValue();
    }

    private static int thirdType(Server.Request r) {
        Long thirdType = r.number("thirdType");
        if (thirdType == null) {
            throw Reply.refuse("缺少参数thirdType");
        }
        return thirdType.intValue();
    }

    private static String thirdUserId(Server.Request r) {
        String id = r.param("thirdUserId");
        if (id == null) {
            throw Reply.refuse("缺少参数thirdUserId");
        }
        return id;
    }

    private static int sex(Server.Request r) {
        Long sex = r.number("sex");
        return sex != null && (sex == 1 || sex == 2) ? sex.intValue() : 0;
    }

    private Account boundTo(int thirdType, String thirdUserId) {
        for (Account a : byPhone.values()) {
            if (thirdUserId.equals(a.thirdIds.get(thirdType))) {
                return a;
            }
        }
        return null;
    }

    /** Refuses when the third-party account is bound to an account other than allowed. */
    private void requireUnbound(int thirdType, String thirdUserId, Account allowed) {
        Account owner = boundTo(thirdType, thirdUserId);
        if (owner != null && owner != allowed) {
            throw Reply.refuse("该第三方账号已绑定其他手机号");
        }
    }

    private Catalog.Grade chosenGrade(Server.Request r) {
        Long versionId = r.number("versionId");
        Long gradeId = r.number("gradeId");
        Catalog.Grade grade = versionId == null || gradeId == null ? null : catalog.grade(versionId, gradeId);
        if (grade == null) {
            throw Reply.refuse("请选择正确的教材版本和年级");
        }
        return grade;
    }

    private void choose(Account a, Catalog.Grade grade) {
        a.versionId = grade.versionId();
        a.gradeId = grade.gradeId();
        a.chapterId = grade.chapterIds().isEmpty() ? null : grade.chapterIds().get(0);
        a.lessonId = null;
        if (a.chapterId != null) {
            JsonArray lessons = catalog.lessons(a.chapterId);
            if (lessons.size() > 0) {
                a.lessonId = Integer.parseInt(lessons.get(0).getAsJsonObject().get("lessonId").getAsString());
            }
        }
    }

    private Account create(String phone, String password, int identity) {
        Account a = new Account(nextUserId++, phone);
        a.password = password;
        a.identity = identity;
        a.username = defaultName(phone);
        a.headPic = "";
        byPhone.put(phone, a);
        server.log("new account " + a.userId + " for " + phone);
        return a;
    }

    private static String defaultName(String phone) {
        return "用户" + phone.substring(phone.length() - 4);
    }

    private String newToken(Account a) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        byToken.put(token.toString(), a);
        return token.toString();
    }

    /** LoginToken {token, userId}. */
    private Map<String, Object> loginToken(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", newToken(a));
        data.put("userId", String.valueOf(a.userId));
        return data;
    }

    /**
     * UserInfo (app_login.model) / UserProfile (lib_core.bean): the same fields, the profile also
     * with lessonList. selectData holds the chosen ids as strings, an unset id left out.
     */
    private Map<String, Object> profile(Account a, String token, boolean withLessons) {
        Map<String, Object> selectData = new LinkedHashMap<>();
        putId(selectData, "versionId", a.versionId);
        putId(selectData, "gradeId", a.gradeId);
        putId(selectData, "chapterId", a.chapterId);
        putId(selectData, "lessonId", a.lessonId);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(a.userId));
        data.put("token", token);
        data.put("userType", a.identity);
        data.put("sex", a.sex);
        data.put("username", a.username);
        data.put("headPic", a.headPic);
        data.put("picPrefix", Server.PIC_PREFIX);
        data.put("selectData", selectData);
        if (withLessons) {
            data.put("lessonList", a.chapterId == null ? new JsonArray() : catalog.lessons(a.chapterId));
        }
        return data;
    }

    private static void putId(Map<String, Object> map, String key, Integer id) {
        if (id != null) {
            map.put(key, String.valueOf(id));
        }
    }
}
