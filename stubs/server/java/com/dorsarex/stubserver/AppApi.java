/*
 * Serves the app's API from memory: handle first answers the public paths, then, for the rest,
 * checks userId (id for modify) and sysToken against the users map before dispatching on the path.
 * sendCode stores a code per phone that login consumes, and login creates the user, issues the
 * sysToken, and returns the user object holding it, so that call has to come before any user
 * endpoint. Collections, downloads and keyword counts are per-server maps that live only as long
 * as this object. handle and smsCode are synchronized on this object, and every other state change
 * runs inside handle.
 */
package com.dorsarex.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The app's /api/* endpoints over the catalogue, with users, SMS codes, collections, downloads,
 * keywords and complaints kept in memory. Every reply has "success"; failures carry a Chinese
 * "info" that the app shows.
 */
final class AppApi {

    private final Catalogue cat;
    private final SecureRandom random = new SecureRandom();
    /**
     * Phone number to the last code sent to it; each sendCode overwrites it and a successful login
     * removes it, so a code works once.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Users keyed by their id string; new ids are derived from the map's size in login.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /**
     * userId to collected song ids, kept in the order they were first collected.
     */
    private final Map<String, Set<String>> collects = new HashMap<>();
    /** userId -> song id -> downloaded bits (1, 2 ring; 3, 4, 5 full song). */
    private final Map<String, Map<String, Set<Integer>>> downloads = new HashMap<>();
    /**
     * Keyword text to an object with keyword, hot and count, seeded from the catalogue's hotWords
     * and counted up by keywordNew.
     */
    private final Map<String, JSONObject> keywords = new LinkedHashMap<>();
    /**
     * One entry per complaint, holding userId, suggestion, contact and state as sent (null where
     * absent).
     */
    private final List<JSONObject> complaints = new ArrayList<>();

    AppApi(Catalogue cat) {
        this.cat = cat;
        for (JSONObject w : cat.list("hotWords")) {
            keywords.put(w.getString("keyword"), (JSONObject) w.clone());
        }
    }

    /**
     * JSONObject(true) keeps insertion order, so success is written before info and before any
     * fields added later.
     */
    static JSONObject ok(String info) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        o.put("info", info);
        return o;
    }

    static JSONObject fail(String info) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("info", info);
        return o;
    }

    /**
     * A literal "null" counts as missing as well as null and blank: "  " and "null" give true, "0"
     * gives false.
     */
    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    /**
     * RuntimeException covers both the NullPointerException of a null s and NumberFormatException:
     * " 7 " gives 7, null or "abc" give def.
     */
    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The page of all that the request's pageNo and pageSize ask for. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        // Missing or non-numeric pageNo and pageSize default to 1 and 10.
        return Catalogue.page(all, num(p.get("pageNo"), 1), num(p.get("pageSize"), 10));
    }

    /**
     * The code currently waiting for a login on this phone, or null; it lets test code read what
     * sendCode generated.
     */
    synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /**
     * Returns null for any path it does not serve.
     */
    synchronized JSONObject handle(String path, Map<String, String> p) {
        switch (path) {
            case "/api/user/sendCode": return sendCode(p);
            case "/api/user/login": return login(p);
            case "/api/user/about-us": return withData(ok("查询成功"), "aboutUs", cat.data.getJSONObject("aboutUs"));
            case "/api/complaint/new": return complaint(p);
            case "/api/keyword/search": return keywordSearch(p);
            case "/api/keyword/new": return keywordNew(p);
            case "/api/song/tag-song": return tagSong(p);
            case "/api/song/search": return songSearch(p);
            case "/api/sheet/index": return sheets(p);
            case "/api/sheet/tag-list": return withData(ok("查询成功"), "list", cat.withUrls(cat.list("sheetTags")));
            case "/api/sheet/bluetooth-list": return withData(ok("查询成功"), "list", cat.withUrls(cat.list("bluetoothModels")));
            default: break;
        }
        // The rest need a logged-in user: userId (id for modify) and its sysToken.
        String idKey = path.equals("/api/user/modify") ? "id" : "userId";
        // checkUser runs before the path is matched, so for an unknown path a failed check must
        // not answer; known() tells the two cases apart.
        JSONObject failed = checkUser(p.get(idKey), p.get("sysToken"));
        if (failed != null) {
            return known(path) ? failed : null;
        }
        // Never null here: checkUser has just found this id.
        JSONObject user = users.get(p.get(idKey));
        switch (path) {
            case "/api/user/modify": return modify(user, p);
            // The reply carries the whole user object, sysToken included.
            case "/api/user/be-member": user.put("isMember", 1); return withData(ok("开通会员成功"), "user", user);
            case "/api/user/cancel-member": user.put("isMember", 0); return withData(ok("会员已取消"), "user", user);
            case "/api/collect/my-collect": return myCollect(user, p);
            case "/api/collect/new-batch": return collectNew(user, p);
            case "/api/collect/delete": return collectDelete(user, p);
            case "/api/download/my-download": return myDownload(user, p);
            case "/api/download/new": return downloadNew(user, p);
            case "/api/download/delete": return downloadDelete(user, p);
            case "/api/download/is-download": return isDownload(user, p);
            default: return null;
        }
    }

    /**
     * Must list exactly the paths of the second switch in handle; a user path missing here would
     * answer null instead of the login failure.
     */
    private static boolean known(String path) {
        return path.matches("/api/(user/(modify|be-member|cancel-member)|collect/(my-collect|new-batch|delete)"
                + "|download/(my-download|new|delete|is-download))");
    }

    private static JSONObject withData(JSONObject o, String key, Object value) {
        o.put(key, value);
        return o;
    }

    /**
     * Returns null when the user may proceed, otherwise the first failure: missing id, unknown id,
     * then missing or stale token.
     */
    private JSONObject checkUser(String userId, String token) {
        if (empty(userId)) return fail("请先登录");
        JSONObject user = users.get(userId);
        if (user == null) return fail("用户不存在");
        if (empty(token) || !token.equals(user.getString("sysToken"))) return fail("登录已失效，请重新登录");
        return null;
    }

    /**
     * The phone must be 1 followed by ten digits, e.g. 13900001234. The code is zero-padded to six
     * digits, so a draw of 4217 gives "004217", and it is printed so it can be read off the
     * console.
     */
    private JSONObject sendCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone)) return fail("请输入手机号");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    /**
     * The sent code is compared after trimming and removed once it matches, so logging in again
     * with it gives 请先获取验证码.
     */
    private JSONObject login(Map<String, String> p) {
        String phone = p.get("phone");
        String code = p.get("code");
        if (empty(phone)) return fail("请输入手机号");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (empty(code)) return fail("请输入验证码");
        if (!codes.containsKey(phone)) return fail("请先获取验证码");
        if (!codes.get(phone).equals(code.trim())) return fail("验证码错误");
        codes.remove(phone);
        // The user is found by scanning every user for the phone, as users is keyed by id.
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if (phone.equals(u.getString("phone"))) user = u;
        }
        if (user == null) {
            user = new JSONObject(true);
            // ids start after 1000: the first user gets "1001", the second "1002".
            user.put("id", String.valueOf(1000 + users.size() + 1));
            user.put("phone", phone);
            // substring(7) of the eleven-digit phone is its last four digits: 13900001234 gives
            // 用户1234.
            user.put("name", "用户" + phone.substring(7));
            user.put("sex", 0);
            user.put("pic", "");
            user.put("bgPic", "");
            user.put("sinature", "");
            user.put("isMember", 0);
            user.put("isOpenRingback", 0);
            users.put(user.getString("id"), user);
        }
        // A fresh token on every login, so any token handed out earlier stops passing checkUser.
        user.put("sysToken", UUID.randomUUID().toString().replace("-", ""));
        return withData(ok("登录成功"), "data", user);
    }

    /**
     * Text fields accept any value other than null and "null", the empty string included; they are
     * written before sex is checked, so a rejected sex still leaves them changed.
     */
    private JSONObject modify(JSONObject user, Map<String, String> p) {
        for (String key : new String[]{"name", "pic", "bgPic", "sinature"}) {
            if (p.get(key) != null && !p.get(key).equals("null")) user.put(key, p.get(key));
        }
        if (!empty(p.get("sex"))) {
            // A non-numeric sex becomes -1 and is rejected; only 0, 1 and 2 are stored.
            int sex = num(p.get("sex"), -1);
            if (sex < 0 || sex > 2) return fail("性别参数错误");
            user.put("sex", sex);
        }
        return withData(ok("修改成功"), "user", user);
    }

    private JSONObject complaint(Map<String, String> p) {
        String userId = p.get("userId");
        if (empty(userId)) return fail("缺少参数userId");
        // userId "0" is accepted without a user behind it; any other id must exist.
        if (!userId.equals("0") && !users.containsKey(userId)) return fail("用户不存在");
        if (empty(p.get("suggestion"))) return fail("请填写反馈内容");
        JSONObject c = new JSONObject(true);
        for (String key : new String[]{"userId", "suggestion", "contact", "state"}) c.put(key, p.get(key));
        complaints.add(c);
        return ok("提交成功，感谢您的反馈");
    }

    private JSONObject keywordSearch(Map<String, String> p) {
        List<JSONObject> all = new ArrayList<>(keywords.values());
        // Sorted by count, highest first; List.sort is stable, so equal counts keep the map's
        // insertion order. count itself is not in the reply.
        all.sort((a, b) -> b.getIntValue("count") - a.getIntValue("count"));
        JSONArray data = new JSONArray();
        for (JSONObject w : page(all, p)) {
            JSONObject o = new JSONObject(true);
            o.put("keyword", w.getString("keyword"));
            o.put("hot", w.getIntValue("hot"));
            data.add(o);
        }
        return withData(ok("查询成功"), "data", data);
    }

    private JSONObject keywordNew(Map<String, String> p) {
        String keyword = p.get("keyword");
        if (empty(keyword)) return fail("关键词不能为空");
        // Trimmed before lookup, so " rock " and "rock" count as one keyword.
        keyword = keyword.trim();
        JSONObject w = keywords.get(keyword);
        // A new keyword starts at count 0 and leaves this call with count 1.
        if (w == null) {
            w = new JSONObject(true);
            w.put("keyword", keyword);
            w.put("hot", 0);
            w.put("count", 0);
            keywords.put(keyword, w);
        }
        w.put("count", w.getIntValue("count") + 1);
        return ok("关键词已记录");
    }

    /** The collected song ids of an optional userId (empty when unknown or missing). */
    private Set<String> collectedOf(String userId) {
        // Returns the stored set itself when there is one, so removing from it changes the user's
        // collection; the empty set for an unknown user is not stored.
        Set<String> set = userId == null ? null : collects.get(userId);
        return set == null ? new LinkedHashSet<String>() : set;
    }

    private JSONArray songs(List<JSONObject> list, Set<String> collected) {
        JSONArray out = new JSONArray();
        for (JSONObject s : list) out.add(cat.songReply(s, collected));
        return out;
    }

    private JSONObject tagSong(Map<String, String> p) {
        int tagId = num(p.get("tagId"), -1);
        // Missing or non-numeric tagId becomes -1 and is refused; 0 and above are accepted.
        if (tagId < 0) return fail("缺少参数tagId");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject s : cat.songs()) {
            if (s.getJSONArray("tags").contains(tagId)) hits.add(s);
        }
        JSONObject o = withData(ok("查询成功"), "data", songs(page(hits, p), collectedOf(p.get("userId"))));
        // Ads only when withAd is exactly "1"; otherwise an empty array, so adList is always
        // present.
        o.put("adList", "1".equals(p.get("withAd")) ? cat.withUrls(cat.list("ads")) : new JSONArray());
        return o;
    }

    private JSONObject songSearch(Map<String, String> p) {
        String keyword = p.get("keyword");
        if (keyword == null) return fail("缺少参数keyword");
        // A blank keyword (the search screen opens with " " to get its ads) finds no songs.
        List<JSONObject> hits = keyword.trim().isEmpty() ? new ArrayList<JSONObject>() : cat.matching(keyword.trim());
        JSONObject o = withData(ok("查询成功"), "data", songs(page(hits, p), collectedOf(p.get("userId"))));
        o.put("adList", cat.withUrls(cat.list("ads")));
        o.put("headAd", cat.withUrls(cat.data.getJSONObject("headAd")));
        return o;
    }

    /** type 0: all sheets; otherwise the sheets of that tag or that speaker model. */
    private JSONObject sheets(Map<String, String> p) {
        // type 0 takes every sheet; any other value matches a sheet whose own type equals it or
        // whose tagIds contain it.
        int type = num(p.get("type"), -1);
        if (type < 0) return fail("缺少参数type");
        String recommended = p.get("isRecommended");
        JSONArray list = new JSONArray();
        for (JSONObject sheet : cat.list("sheets")) {
            boolean match = type == 0 || sheet.getIntValue("type") == type || sheet.getJSONArray("tagIds").contains(type);
            // isRecommended filters only when given; a non-numeric value compares as -1.
            if (!match || (!empty(recommended) && sheet.getIntValue("isRecommended") != num(recommended, -1))) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", sheet.getInteger("id"));
            o.put("name", sheet.getString("name"));
            o.put("pic", cat.abs(sheet.getString("pic")));
            o.put("type", sheet.getInteger("type"));
            o.put("isRecommended", sheet.getInteger("isRecommended"));
            List<JSONObject> songs = new ArrayList<>();
            // Each entry of songIds is cast to String and looked up in the catalogue.
            for (Object id : sheet.getJSONArray("songIds")) songs.add(cat.song((String) id));
            o.put("list", songs(songs, null));
            list.add(o);
        }
        JSONObject o = withData(ok("查询成功"), "list", list);
        o.put("adList", cat.withUrls(cat.list("ads")));
        return o;
    }

    private JSONObject myCollect(JSONObject user, Map<String, String> p) {
        // Songs are listed in the order they were collected, paged after they are looked up.
        Set<String> ids = collectedOf(user.getString("id"));
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) list.add(cat.song(id));
        return withData(ok("查询成功"), "data", songs(page(list, p), ids));
    }

    private JSONObject collectNew(JSONObject user, Map<String, String> p) {
        if (empty(p.get("songIds"))) return fail("请选择要收藏的歌曲");
        List<String> ids = new ArrayList<>();
        // Comma-separated ids, blanks skipped: "12, ,15" gives 12 and 15. One unknown id fails the
        // whole batch before anything is stored.
        for (String id : p.get("songIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject s = cat.song(id.trim());
            if (s == null) return fail("歌曲不存在");
            ids.add(s.getString("id"));
        }
        if (ids.isEmpty()) return fail("请选择要收藏的歌曲");
        // The catalogue's own id of each song is stored; ids already collected are merged by the
        // set.
        collects.computeIfAbsent(user.getString("id"), k -> new LinkedHashSet<>()).addAll(ids);
        return ok("收藏成功");
    }

    private JSONObject collectDelete(JSONObject user, Map<String, String> p) {
        if (empty(p.get("songId"))) return fail("缺少参数songId");
        JSONObject s = cat.song(p.get("songId").trim());
        if (s == null) return fail("歌曲不存在");
        // Works on the stored set through collectedOf; a user with no collection gets a fresh
        // empty set, so the answer is 该歌曲未收藏.
        if (!collectedOf(user.getString("id")).remove(s.getString("id"))) return fail("该歌曲未收藏");
        return ok("取消收藏成功");
    }

    private Map<String, Set<Integer>> downloadsOf(JSONObject user) {
        // Creates and stores an empty map for the user even when only reading.
        return downloads.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>());
    }

    private static boolean ofType(Set<Integer> bits, int type) {
        // type 0 asks for ring bits (1, 2) and any other type for song bits (3 to 5); true when
        // any bit of that kind is present, e.g. {2, 4} matches both kinds and {1} matches only
        // type 0.
        for (int bit : bits) if ((type == 0) == (bit <= 2)) return true;
        return false;
    }

    private JSONObject myDownload(JSONObject user, Map<String, String> p) {
        int type = num(p.get("type"), -1);
        if (type != 0 && type != 1) return fail("下载类型错误");
        List<JSONObject> list = new ArrayList<>();
        // Songs come in the order of their first download record.
        for (Map.Entry<String, Set<Integer>> e : downloadsOf(user).entrySet()) {
            if (ofType(e.getValue(), type)) list.add(cat.song(e.getKey()));
        }
        return withData(ok("查询成功"), "data", songs(page(list, p), collectedOf(user.getString("id"))));
    }

    private JSONObject downloadNew(JSONObject user, Map<String, String> p) {
        if (empty(p.get("songId"))) return fail("缺少参数songId");
        JSONObject s = cat.song(p.get("songId").trim());
        if (s == null) return fail("歌曲不存在");
        int type = num(p.get("type"), -1);
        int bit = num(p.get("bit"), -1);
        // The bit must match the type: type 0 takes 1 or 2, type 1 takes 3 to 5, so type 0 with
        // bit 3 is refused.
        if ((type != 0 && type != 1) || bit < 1 || bit > 5 || (type == 0) != (bit <= 2)) return fail("下载类型错误");
        // A TreeSet keeps the bits sorted; recording the same bit again changes nothing.
        downloadsOf(user).computeIfAbsent(s.getString("id"), k -> new TreeSet<>()).add(bit);
        return ok("下载记录已保存");
    }

    private JSONObject downloadDelete(JSONObject user, Map<String, String> p) {
        if (empty(p.get("songId"))) return fail("缺少参数songId");
        JSONObject s = cat.song(p.get("songId").trim());
        int type = num(p.get("type"), -1);
        if (type != 0 && type != 1) return fail("下载类型错误");
        // An unknown song gives 没有该下载记录 here, not 歌曲不存在.
        Set<Integer> bits = s == null ? null : downloadsOf(user).get(s.getString("id"));
        if (bits == null || !ofType(bits, type)) return fail("没有该下载记录");
        // Only the bits of the asked kind go: {1, 4} with type 0 leaves {4}.
        bits.removeIf(bit -> (type == 0) == (bit <= 2));
        // The song's entry is dropped once no bits remain, so it leaves both download lists.
        if (bits.isEmpty()) downloadsOf(user).remove(s.getString("id"));
        return ok("删除成功");
    }

    private JSONObject isDownload(JSONObject user, Map<String, String> p) {
        if (empty(p.get("songId"))) return fail("缺少参数songId");
        JSONObject s = cat.song(p.get("songId").trim());
        if (s == null) return fail("歌曲不存在");
        Set<Integer> bits = downloadsOf(user).get(s.getString("id"));
        String[] names = {"vibrateStandard", "vibrateHigh", "songStandard", "songHigh", "songDubi"};
        JSONObject d = new JSONObject(true);
        // Bit i+1 sets names[i]: bit 1 is vibrateStandard and bit 5 is songDubi; every name is
        // present as 1 or 0.
        for (int i = 0; i < names.length; i++) d.put(names[i], bits != null && bits.contains(i + 1) ? 1 : 0);
        return withData(ok("查询成功"), "downloadSong", d);
    }
}
