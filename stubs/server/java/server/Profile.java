package server;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab's profile on the fudao host (app_mine MineApi): the user info the tab and the
 * personal screens read (personal/getUserInfo), its changes (name, sex, birthday, class, head
 * picture; a child's name, class and head picture), children added, the password changed, the
 * password checked before a phone change (validate/validateChangePhone; the change itself is
 * validate/validateCode with validateType 3 in Accounts) and logout (user/exit ends the token).
 * Everything is kept on the caller's Accounts.Account. An uploaded head picture is kept as sent and
 * served back on the tu host at the path the answer names (picPrefix + headPic).
 *
 * Sex in this API is 0 boy (father), 1 girl (mother), -1 not set; the account keeps the login
 * area's 0 unknown, 1 male, 2 female. Grade codes are "0".."2" (the app's 初一..初三).
 */
public final class Profile {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int MAX_NAME = 10; // WriteActivity's limit

    /** A child added by a parent (personal/addChildInfo). */
    public static final class Child {
        public final int childId;
        public String username;
        public int sex; // 0 boy, 1 girl
        public String birthday; // yyyy-MM-dd
        public String headPic = "";
        public String gradeName = "", className = "", schoolName = "";
        public long gradeUpdateTime;

        Child(int childId) {
            this.childId = childId;
        }
    }

    private final Server server;
    private final Accounts accounts;
    private int nextChildId = 1;
    private int nextPicture = 1;

    Profile(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    void addRoutes() {
        String[] fudao = {Server.FUDAO};
        server.route(fudao, "personal/getUserInfo", this::userInfo);
        server.route(fudao, "personal/modifyUsername", this::modifyUsername);
        server.route(fudao, "personal/modifyChildUsername", this::modifyChildUsername);
        server.route(fudao, "personal/modifyUserSex", this::modifyUserSex);
        server.route(fudao, "personal/modifyUserBirthday", this::modifyUserBirthday);
        server.route(fudao, "personal/modifyUserClass", this::modifyUserClass);
        server.route(fudao, "personal/modifyChildClass", this::modifyChildClass);
        server.route(fudao, "personal/modifyHeadPic", this::modifyHeadPic);
        server.route(fudao, "personal/modifyChildHeadPic", this::modifyChildHeadPic);
        server.route(fudao, "personal/addChildInfo", this::addChildInfo);
        server.route(fudao, "personal/changePassword", this::changePassword);
        server.route(fudao, "validate/validateChangePhone", this::validateChangePhone);
        server.route(fudao, "user/exit", this::exit);
    }

    // ---- endpoints ----

    /** GET personal/getUserInfo → data PersonInfo (lib_core.bean) with its childList. */
    private synchronized Object userInfo(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(a.userId));
        data.put("username", a.username);
        data.put("headPic", a.headPic);
        data.put("picPrefix", Server.PIC_PREFIX);
        data.put("sex", a.sex - 1);
        data.put("userType", a.identity);
        data.put("birthday", a.birthday == null ? 0L : millis(a.birthday));
        data.put("birthdayFormat", a.birthday == null ? "" : a.birthday);
        data.put("schoolName", a.schoolName == null ? "" : a.schoolName);
        data.put("gradeName", a.gradeName == null ? "" : a.gradeName);
        data.put("className", a.className == null ? "" : a.className);
        data.put("gradeUpdateTime", a.gradeUpdateTime);
        data.put("needAddNumber", 0);
        data.put("phone", a.phone);
        data.put("qq", "-1");
        data.put("wx", "-1");
        List<Map<String, Object>> children = new ArrayList<>();
        for (Child c : a.children) {
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("id", c.childId);
            child.put("childId", c.childId);
            child.put("username", c.username);
            child.put("sex", c.sex);
            child.put("age", Period.between(LocalDate.parse(c.birthday), LocalDate.now(ZONE)).getYears());
            child.put("childBirthday", c.birthday);
            child.put("headPic", c.headPic);
            child.put("schoolName", c.schoolName);
            child.put("gradeName", c.gradeName);
            child.put("className", c.className);
            child.put("gradeUpdateTime", c.gradeUpdateTime);
            child.put("needAddNumber", 0);
            child.put("namePrefix", "孩子");
            children.add(child);
        }
        data.put("childList", children);
        return Reply.ok(data);
    }

    /** POST personal/modifyUsername, form username. */
    private synchronized Object modifyUsername(Server.Request r) {
        accounts.caller(r).username = name(r.param("username"));
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyChildUsername, form username, childId. */
    private synchronized Object modifyChildUsername(Server.Request r) {
        Child child = child(accounts.caller(r), r);
        child.username = name(r.param("username"));
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyUserSex, form sex 0 | 1. */
    private synchronized Object modifyUserSex(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        a.sex = sex(r.number("sex")) + 1;
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyUserBirthday, form birthday yyyy-MM-dd (not in the future). */
    private synchronized Object modifyUserBirthday(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        a.birthday = date(r.param("birthday"));
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyUserClass, form gradeName "0".."2", className (a class number). */
    private synchronized Object modifyUserClass(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        a.gradeName = grade(r.param("gradeName"));
        a.className = className(r.param("className"));
        a.gradeUpdateTime = server.now();
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyChildClass, form gradeName, className, childId. */
    private synchronized Object modifyChildClass(Server.Request r) {
        Child child = child(accounts.caller(r), r);
        child.gradeName = grade(r.param("gradeName"));
        child.className = className(r.param("className"));
        child.gradeUpdateTime = server.now();
        return Reply.ok("修改成功", null);
    }

    /** POST multipart personal/modifyHeadPic, file part headPic → data Portrait {headPic, basePrefix}. */
    private synchronized Object modifyHeadPic(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        a.headPic = store(r, "head/" + a.userId);
        return Reply.ok("修改成功", portrait(a.headPic));
    }

    /** POST multipart personal/modifyChildHeadPic, file part headPic, text part childId → data Portrait. */
    private synchronized Object modifyChildHeadPic(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        Child child = child(a, r);
        child.headPic = store(r, "head/" + a.userId + "-" + child.childId);
        return Reply.ok("修改成功", portrait(child.headPic));
    }

    /**
     * POST multipart personal/addChildInfo: babyName, babySex (0 | 1), birthday (yyyy-MM-dd),
     * optional school parts (province, city, region, schoolId, schoolName ...), gradeName and
     * className (both or neither), optional file part headPic → data BabyInfo {childId}.
     */
    private synchronized Object addChildInfo(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        Child child = new Child(nextChildId);
        child.username = name(r.param("babyName"));
        child.sex = sex(r.number("babySex"));
        child.birthday = date(r.param("birthday"));
        if (r.param("gradeName") != null || r.param("className") != null) {
            child.gradeName = grade(r.param("gradeName"));
            child.className = className(r.param("className"));
            child.gradeUpdateTime = server.now();
        }
        if (r.param("schoolName") != null) {
            child.schoolName = r.param("schoolName");
        }
        if (r.files.containsKey("headPic")) {
            child.headPic = store(r, "head/" + a.userId + "-" + child.childId);
        }
        nextChildId++;
        a.children.add(child);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("childId", child.childId);
        return Reply.ok("添加成功", data);
    }

    /** POST personal/changePassword, form password (new, 6-20), oldPassword (must match). */
    private synchronized Object changePassword(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        if (a.password == null || !a.password.equals(r.params.get("oldPassword"))) {
            throw Reply.refuse("原密码错误");
        }
        a.password = Accounts.password(r.params.get("password"));
        return Reply.ok("密码修改成功", null);
    }

    /**
     * POST validate/validateChangePhone, form phone and password (the caller's phone and password) → data
     * BindMobile {result: 0} when the password is right, {result: 1} when not. A right password
     * lets the caller change the phone by SMS code for the next 10 minutes.
     */
    private synchronized Object validateChangePhone(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        if (!a.phone.equals(r.param("phone"))) {
            throw Reply.refuse("手机号与当前账号不符");
        }
        boolean right = a.password != null && a.password.equals(r.params.get("password"));
        a.phoneChangeAllowedUntil = right ? server.now() + 10 * 60 * 1000 : 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", right ? 0 : 1);
        return Reply.ok(right ? "success" : "密码错误", data);
    }

    /** POST user/exit: ends the caller's token. */
    private synchronized Object exit(Server.Request r) {
        accounts.signOut(r);
        return Reply.ok("退出成功", null);
    }

    // ---- helpers ----

    static Child child(Accounts.Account a, Server.Request r) {
        Long id = r.number("childId");
        for (Child c : a.children) {
            if (id != null && c.childId == id) {
                return c;
            }
        }
        throw Reply.refuse("没有这个孩子");
    }

    private static String name(String name) {
        if (name == null || name.length() > MAX_NAME) {
            throw Reply.refuse("请输入1-" + MAX_NAME + "个字的名字");
        }
        return name;
    }

    private static int sex(Long sex) {
        if (sex == null || (sex != 0 && sex != 1)) {
            throw Reply.refuse("性别参数错误");
        }
        return sex.intValue();
    }

    private static String date(String text) {
        try {
            LocalDate date = LocalDate.parse(String.valueOf(text));
            if (date.isAfter(LocalDate.now(ZONE))) {
                throw Reply.refuse("出生日期不能晚于今天");
            }
            return date.toString();
        } catch (DateTimeParseException e) {
            throw Reply.refuse("出生日期格式错误");
        }
    }

    private static String grade(String grade) {
        if (!"0".equals(grade) && !"1".equals(grade) && !"2".equals(grade)) {
            throw Reply.refuse("请选择年级");
        }
        return grade;
    }

    private static String className(String className) {
        if (className == null || !className.matches("[1-9]\\d?")) {
            throw Reply.refuse("请输入正确的班级");
        }
        return className;
    }

    private static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    /** Keeps the file part headPic under a new path below prefix and serves it on the tu host. */
    private String store(Server.Request r, String prefix) {
        byte[] picture = r.files.get("headPic");
        if (picture == null || picture.length == 0) {
            throw Reply.refuse("请选择头像图片");
        }
        String name = String.valueOf(r.param("headPic"));
        String path = prefix + "-" + nextPicture++ + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        server.route(Server.TU, path, request -> picture);
        server.log("stored head picture " + path + " (" + picture.length + " bytes)");
        return path;
    }

    private static Map<String, Object> portrait(String headPic) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("headPic", headPic);
        data.put("basePrefix", Server.PIC_PREFIX);
        return data;
    }
}
