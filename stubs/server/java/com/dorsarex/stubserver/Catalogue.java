package com.dorsarex.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The stub server's catalogue, read from the class-path file stubserver/stub-catalogue.json:
 * songs, sheet tags, sheets, speaker models, ads, head ad, hot-word seed, about-us text. Paths
 * in the file ("/file/...") are turned into full addresses of this server in replies.
 */
final class Catalogue {

    final String url;
    final JSONObject data;

    Catalogue(String url) {
        this.url = url;
        byte[] bytes = StubServer.resource("stub-catalogue.json");
        if (bytes == null) {
            throw new IllegalStateException("stubserver/stub-catalogue.json is not on the class path");
        }
        data = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    List<JSONObject> songs() {
        return list("songs");
    }

    List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.size(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    /** A song by its id or by its songId (the music id the SDK uses), or null. */
    JSONObject song(String id) {
        for (JSONObject s : songs()) {
            if (s.getString("id").equals(id) || s.getString("songId").equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The songs whose name or singer contains key. */
    List<JSONObject> matching(String key) {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject s : songs()) {
            if (s.getString("songName").contains(key) || s.getString("singerName").contains(key)) hits.add(s);
        }
        return hits;
    }

    /** A song as the app reads it (MusicAndAdInfo), with isCollected 1 when its id is in collected. */
    JSONObject songReply(JSONObject s, Collection<String> collected) {
        JSONObject o = new JSONObject(true);
        o.put("id", s.getString("id"));
        o.put("songId", s.getString("songId"));
        o.put("songName", s.getString("songName"));
        o.put("singerName", s.getString("singerName"));
        o.put("pic", abs(s.getString("pic")));
        o.put("picUrl", abs(s.getString("pic")));
        o.put("duration", s.getInteger("duration"));
        o.put("isCollected", collected != null && collected.contains(s.getString("id")) ? 1 : 0);
        return o;
    }

    /** A copy of o with its "/..." paths made full addresses. */
    JSONObject withUrls(JSONObject o) {
        JSONObject copy = new JSONObject(true);
        for (String key : o.keySet()) {
            Object v = o.get(key);
            copy.put(key, v instanceof String ? abs((String) v) : v);
        }
        return copy;
    }

    JSONArray withUrls(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.add(withUrls(o));
        }
        return out;
    }

    String abs(String path) {
        return path != null && path.startsWith("/") ? url + path : path;
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(pageNo - 1, 0) * pageSize;
        if (pageSize <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }
}
