package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The school picker on the fudao host (app_mine MineApi, app_grow GrowthApiService): provinces,
 * their cities, the cities' regions and the regions' schools from schools.json, and the school a
 * user saves (personal/modifyUserSchoole), kept on the account. A municipality (municipality:
 * true) has no cities: its cityList answers its regions (type 0), which the app takes as the
 * region level; regions name their parent by cityCode, which is then the province's code.
 */
public final class Schools {
    /** One school with the places above it. */
    record School(int id, String name, String headLetter, JsonObject region, JsonObject city, JsonObject province) {
    }

    private final Server server;
    private final Accounts accounts;
    private final List<JsonObject> provinces = new ArrayList<>();
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<JsonObject> regions = new ArrayList<>();
    private final Map<Integer, School> schools = new LinkedHashMap<>();

    Schools(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        JsonObject data = server.readJson("schools.json");
        data.getAsJsonArray("provinces").forEach(e -> provinces.add(e.getAsJsonObject()));
        data.getAsJsonArray("cities").forEach(e -> cities.add(e.getAsJsonObject()));
        data.getAsJsonArray("regions").forEach(e -> regions.add(e.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("schools")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject region = find(regions, "code", s.get("regionCode").getAsString());
            JsonObject city = find(cities, "code", region.get("cityCode").getAsString());
            JsonObject province = find(provinces, "code",
                    city == null ? region.get("cityCode").getAsString() : city.get("provinceCode").getAsString());
            schools.put(s.get("id").getAsInt(), new School(s.get("id").getAsInt(), s.get("name").getAsString(),
                    s.get("headLetter").getAsString(), region, city, province));
        }
    }

    void addRoutes() {
        server.route(Server.FUDAO, "school/provinceList", this::provinceList);
        server.route(Server.FUDAO, "school/cityList", this::cityList);
        server.route(Server.FUDAO, "school/regionList", this::regionList);
        server.route(Server.FUDAO, "school/schoolList", this::schoolList);
        server.route(Server.FUDAO, "personal/modifyUserSchoole", this::modifyUserSchool);
        server.route(Server.FUDAO, "personal/modifyChildSchoole", this::modifyChildSchool);
    }

    /** The school of this id, or null. */
    School school(int id) {
        return schools.get(id);
    }

    /** The id of the province of the school, or 0 (no school or an unknown one). */
    int provinceOf(int schoolId) {
        School school = schools.get(schoolId);
        return school == null ? 0 : school.province().get("id").getAsInt();
    }

    /** Whether a province of this id is served. */
    boolean isProvince(int id) {
        return provinces.stream().anyMatch(p -> p.get("id").getAsInt() == id);
    }

    /**
     * The school that a modify call names (form provinceId, cityId, regionId, schoolId, as
     * SchoolActivity sends them: for a municipality cityId is the province's id); refuses a school
     * that is unknown or not in the places given.
     */
    School chosen(Server.Request r) {
        Long id = r.number("schoolId");
        School school = id == null ? null : schools.get(id.intValue());
        if (school == null) {
            throw Reply.refuse("请选择学校");
        }
        JsonObject city = school.city() == null ? school.province() : school.city();
        if (!idIs(r, "regionId", school.region()) || !idIs(r, "cityId", city) || !idIs(r, "provinceId", school.province())) {
            throw Reply.refuse("学校与所选地区不符");
        }
        return school;
    }

    /** GET school/provinceList → data {provinceList: [{code, id, name}]}. */
    private Object provinceList(Server.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject p : provinces) {
            list.add(place(p, "code", "id", "name"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("provinceList", list);
        return Reply.ok(data);
    }

    /**
     * GET school/cityList?provinceCode → data {type, cityList: [{type, code, id, name,
     * provinceCode}]}: type 1 for a province's cities; for a municipality type 0 and its regions.
     */
    private Object cityList(Server.Request r) {
        JsonObject province = find(provinces, "code", r.param("provinceCode"));
        if (province == null) {
            throw Reply.refuse("省份不存在");
        }
        String code = province.get("code").getAsString();
        boolean municipality = province.has("municipality") && province.get("municipality").getAsBoolean();
        int type = municipality ? 0 : 1;
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject c : municipality ? regions : cities) {
            if (code.equals(c.get(municipality ? "cityCode" : "provinceCode").getAsString())) {
                Map<String, Object> city = place(c, "code", "id", "name");
                city.put("type", type);
                city.put("provinceCode", code);
                list.add(city);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("cityList", list);
        return Reply.ok(data);
    }

    /** GET school/regionList?cityCode → data {regionList: [{cityCode, code, id, name}]}. */
    private Object regionList(Server.Request r) {
        String cityCode = r.param("cityCode");
        if (find(cities, "code", cityCode) == null) {
            throw Reply.refuse("城市不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject region : regions) {
            if (cityCode.equals(region.get("cityCode").getAsString())) {
                list.add(place(region, "cityCode", "code", "id", "name"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("regionList", list);
        return Reply.ok(data);
    }

    /**
     * GET school/schoolList?regionCode → data {schoolList: [{headLetter, id, name, regionCode,
     * stageId}]}, ordered by head letter (the picker's letter index jumps to a letter's first).
     */
    private Object schoolList(Server.Request r) {
        String regionCode = r.param("regionCode");
        if (find(regions, "code", regionCode) == null) {
            throw Reply.refuse("区县不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        schools.values().stream()
                .filter(s -> regionCode.equals(s.region().get("code").getAsString()))
                .sorted(Comparator.comparing(School::headLetter).thenComparing(School::name))
                .forEach(s -> {
                    Map<String, Object> school = new LinkedHashMap<>();
                    school.put("headLetter", s.headLetter());
                    school.put("id", s.id());
                    school.put("name", s.name());
                    school.put("regionCode", regionCode);
                    school.put("stageId", "1");
                    list.add(school);
                });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("schoolList", list);
        return Reply.ok(data);
    }

    /**
     * POST personal/modifyUserSchoole, form provinceId, province, cityId, city, regionId, region,
     * schoolId, schoolName; needs a user. Keeps the school on the account → data null.
     */
    private synchronized Object modifyUserSchool(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        School school = chosen(r);
        a.schoolId = school.id();
        a.schoolName = school.name();
        return Reply.ok("修改成功", null);
    }

    /** POST personal/modifyChildSchoole, the same form and childId: keeps the school on the caller's child. */
    private synchronized Object modifyChildSchool(Server.Request r) {
        Profile.Child child = Profile.child(accounts.caller(r), r);
        child.schoolName = chosen(r).name();
        return Reply.ok("修改成功", null);
    }

    private static boolean idIs(Server.Request r, String param, JsonObject place) {
        Long id = r.number(param);
        return id != null && id == place.get("id").getAsLong();
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> place(JsonObject o, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, key.equals("id") ? (Object) o.get(key).getAsInt() : o.get(key).getAsString());
        }
        return map;
    }
}
