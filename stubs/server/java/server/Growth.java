package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The growth tab on the fudao host (app_grow GrowthApiService): a user's figures and the week and
 * month ranks. The users' answers are recorded here (answered(), by each paper that Exercises
 * ends); their study time is what Core recorded. The other pupils come from growth.json, each
 * with a school of schools.json and [answers, right] for this and the last week and month.
 *
 * Rank (as the tab's rule dialog says): answers in the period, then accuracy; a pupil without
 * answers in the period is not ranked. A week starts on Monday, a month on its first day, at
 * midnight of the server's zone. The rank list is the area's first three (the tab shows the
 * podium); the caller's own row comes apart, with the rank now and in the last period (-1 when
 * not ranked there).
 */
public final class Growth {
    static final int WEEK = 0, MONTH = 1;
    private static final int LISTED = 3;

    /** One recorded batch of a user's answers. */
    private record Answers(long time, int count, int right) {
    }

    /** A pupil in one period: who, where, and the answers counted. */
    private record Row(int userId, String userName, String userPic, int schoolId, int count, int right) {
        String accuracy() {
            return count == 0 ? "0" : String.format(Locale.ROOT, "%.2f", right * 1.0 / count);
        }
    }

    private final Server server;
    private final Accounts accounts;
    private final Schools schools;
    private final List<JsonObject> pupils = new ArrayList<>();
    private final Map<Integer, List<Answers>> answers = new HashMap<>(); // userId -> batches

    Growth(Server server, Accounts accounts, Schools schools) {
        this.server = server;
        this.accounts = accounts;
        this.schools = schools;
        for (JsonElement e : server.readJson("growth.json").getAsJsonArray("pupils")) {
            pupils.add(e.getAsJsonObject());
        }
    }

    void addRoutes() {
        server.route(Server.FUDAO, "growth/userGrowthBaseInfo", this::baseInfo);
        server.route(Server.FUDAO, "growth/growthRank", this::growthRank);
    }

    /** Records answers of the account now (a paper ended on the exercise screens; tests prepare with it). */
    public synchronized void answered(Accounts.Account a, int count, int right) {
        if (count < 0 || right < 0 || right > count) {
            throw new IllegalArgumentException("answers " + right + "/" + count);
        }
        answers.computeIfAbsent(a.userId, id -> new ArrayList<>()).add(new Answers(server.now(), count, right));
    }

    /**
     * GET growth/userGrowthBaseInfo?userId (the caller's) → data {accuracy (0..1 as text),
     * answerNumber, studyTime (the total Core recorded)}.
     */
    private synchronized Object baseInfo(Server.Request r) {
        Accounts.Account a = accounts.caller(r);
        Long userId = r.number("userId");
        if (userId == null || userId != a.userId) {
            throw Reply.refuse("参数错误");
        }
        Row all = row(a, Long.MIN_VALUE, Long.MAX_VALUE);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accuracy", all.accuracy());
        data.put("answerNumber", all.count());
        data.put("studyTime", a.studyTime.values().stream().mapToLong(Long::longValue).sum());
        return Reply.ok(data);
    }

    /**
     * GET growth/growthRank?userId&provinceId (0 = the whole country)&rankType (0 week, 1 month)
     * → data {basePrefix, userGrowthDtos: the first three, userRankInfo: the caller's row, null
     * without a login}. Each row: {userId, userName, userPic, schoolName, accuracy, answerNumber,
     * nowRank, lastRank}.
     */
    private synchronized Object growthRank(Server.Request r) {
        Accounts.Account a = r.token() == null ? null : accounts.caller(r);
        Long provinceId = r.number("provinceId");
        Long rankType = r.number("rankType");
        if (provinceId == null || rankType == null || rankType != WEEK && rankType != MONTH
                || provinceId != 0 && !schools.isProvince(provinceId.intValue())) {
            throw Reply.refuse("参数错误");
        }
        int area = provinceId.intValue();
        long[] now = period(rankType.intValue(), 0);
        long[] last = period(rankType.intValue(), -1);
        List<Row> ranked = ranked(a, area, now, rankType == WEEK ? "week" : "month");
        List<Row> lastRanked = ranked(a, area, last, rankType == WEEK ? "lastWeek" : "lastMonth");

        List<Map<String, Object>> top = new ArrayList<>();
        for (Row row : ranked.subList(0, Math.min(LISTED, ranked.size()))) {
            top.add(dto(row, ranked, lastRanked));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("basePrefix", Server.PIC_PREFIX);
        data.put("userGrowthDtos", top);
        data.put("userRankInfo", a == null ? null : dto(row(a, now[0], now[1]), ranked, lastRanked));
        return Reply.ok(data);
    }

    /** The ranked pupils of the area in the period [from, to): the data file's and the caller. */
    private List<Row> ranked(Accounts.Account caller, int area, long[] period, String key) {
        List<Row> rows = new ArrayList<>();
        for (JsonObject p : pupils) {
            JsonArray counts = p.getAsJsonArray(key);
            rows.add(new Row(p.get("userId").getAsInt(), p.get("userName").getAsString(), p.get("userPic").getAsString(),
                    p.get("schoolId").getAsInt(), counts.get(0).getAsInt(), counts.get(1).getAsInt()));
        }
        if (caller != null) {
            rows.add(row(caller, period[0], period[1]));
        }
        rows.removeIf(row -> row.count() == 0 || area != 0 && schools.provinceOf(row.schoolId()) != area);
        rows.sort(Comparator.comparingInt(Row::count).reversed()
                .thenComparing(Comparator.comparingDouble((Row row) -> row.right() * 1.0 / row.count()).reversed())
                .thenComparingInt(Row::userId));
        return rows;
    }

    /** The account's answers recorded in [from, to). */
    private Row row(Accounts.Account a, long from, long to) {
        int count = 0, right = 0;
        for (Answers batch : answers.getOrDefault(a.userId, List.of())) {
            if (batch.time() >= from && batch.time() < to) {
                count += batch.count();
                right += batch.right();
            }
        }
        return new Row(a.userId, a.username, a.headPic, a.schoolId, count, right);
    }

    private Map<String, Object> dto(Row row, List<Row> ranked, List<Row> lastRanked) {
        Schools.School school = schools.school(row.schoolId());
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("userId", row.userId());
        dto.put("userName", row.userName());
        dto.put("userPic", row.userPic());
        dto.put("schoolName", school == null ? "" : school.name());
        dto.put("accuracy", row.accuracy());
        dto.put("answerNumber", row.count());
        dto.put("nowRank", rank(row.userId(), ranked));
        dto.put("lastRank", rank(row.userId(), lastRanked));
        return dto;
    }

    private static int rank(int userId, List<Row> ranked) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).userId() == userId) {
                return i + 1;
            }
        }
        return -1;
    }

    /** [start, end) in ms of the week or month, shift periods from the current one. */
    private long[] period(int rankType, int shift) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = Instant.ofEpochMilli(server.now()).atZone(zone).toLocalDate();
        LocalDate start = rankType == WEEK
                ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(shift)
                : today.withDayOfMonth(1).plusMonths(shift);
        LocalDate end = rankType == WEEK ? start.plusWeeks(1) : start.plusMonths(1);
        return new long[] {start.atStartOfDay(zone).toInstant().toEpochMilli(), end.atStartOfDay(zone).toInstant().toEpochMilli()};
    }
}
