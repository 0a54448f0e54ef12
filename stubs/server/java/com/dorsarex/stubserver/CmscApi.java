package com.dorsarex.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The /cmsc/* endpoints the China Mobile SDK stand-in talks to: search, stream and ring URLs over
 * the catalogue, and each phone's ringback box with its default tone. resCode "000000" = ok.
 * Tone ids are the catalogue's song ids.
 */
final class CmscApi {

    private final Catalogue cat;
    private final Map<String, Set<String>> boxes = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();

    CmscApi(Catalogue cat) {
        this.cat = cat;
    }

    private static JSONObject res(String code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resCode", code);
        o.put("resMsg", msg);
        return o;
    }

    synchronized JSONObject handle(String path, Map<String, String> p) {
        switch (path) {
            case "/cmsc/search": return search(p);
            case "/cmsc/stream": return url(p.get("musicId"), "streamUrl", "/file/audio/");
            case "/cmsc/prelisten": return url(p.get("musicId"), "downUrl", "/file/ring/");
            case "/cmsc/download-url":
                return url(p.get("musicId"), "downUrl", "song".equals(p.get("kind")) ? "/file/audio/" : "/file/ring/");
            case "/cmsc/crbt-box": return tones(p.get("phone"), false);
            case "/cmsc/crbt-default": return tones(p.get("phone"), true);
            case "/cmsc/crbt-set-default": return setDefault(p.get("phone"), p.get("toneId"));
            case "/cmsc/crbt-add": return add(p.get("phone"), p.get("toneId"));
            default: return null;
        }
    }

    private JSONObject search(Map<String, String> p) {
        String key = p.get("key");
        if (AppApi.empty(key)) {
            return res("999002", "没有找到相关歌曲");
        }
        List<JSONObject> hits = cat.matching(key.trim());
        int page = AppApi.num(p.get("page"), 1);
        int size = AppApi.num(p.get("size"), 10);
        JSONArray musics = new JSONArray();
        for (JSONObject s : Catalogue.page(hits, page, size)) {
            JSONObject m = new JSONObject(true);
            m.put("musicId", s.getString("songId"));
            m.put("songName", s.getString("songName"));
            m.put("singerName", s.getString("singerName"));
            m.put("picUrl", cat.abs(s.getString("pic")));
            musics.add(m);
        }
        if (musics.isEmpty()) {
            return res("999002", "没有找到相关歌曲");
        }
        JSONObject o = res("000000", "成功");
        o.put("musics", musics);
        return o;
    }

    private JSONObject url(String musicId, String key, String folder) {
        JSONObject s = AppApi.empty(musicId) ? null : cat.song(musicId.trim());
        if (s == null) {
            return res("999001", "歌曲不存在");
        }
        JSONObject o = res("000000", "成功");
        o.put(key, cat.url + folder + s.getString("songId") + ".mp3");
        return o;
    }

    private JSONObject tone(JSONObject s) {
        JSONObject t = new JSONObject(true);
        t.put("toneID", s.getString("songId"));
        t.put("toneName", s.getString("songName"));
        t.put("singerName", s.getString("singerName"));
        t.put("toneValidDay", cat.data.getString("toneValidDay"));
        t.put("tonePreListenAddress", cat.url + "/file/ring/" + s.getString("songId") + ".mp3");
        t.put("toneType", "1");
        return t;
    }

    private JSONObject tones(String phone, boolean onlyDefault) {
        if (AppApi.empty(phone)) {
            return res("999003", "缺少手机号");
        }
        JSONArray infos = new JSONArray();
        Set<String> box = boxes.get(phone);
        if (box != null) {
            for (String id : box) {
                if (!onlyDefault || id.equals(defaults.get(phone))) infos.add(tone(cat.song(id)));
            }
        }
        if (infos.isEmpty()) {
            return res("999016", onlyDefault ? "没有设置默认彩铃" : "彩铃库为空");
        }
        JSONObject o = res("000000", "成功");
        o.put("toneInfos", infos);
        return o;
    }

    private JSONObject setDefault(String phone, String toneId) {
        if (AppApi.empty(phone) || AppApi.empty(toneId)) {
            return res("999003", "缺少参数");
        }
        JSONObject s = cat.song(toneId.trim());
        Set<String> box = boxes.get(phone);
        if (s == null || box == null || !box.contains(s.getString("songId"))) {
            return res("999017", "该彩铃不在您的彩铃库中");
        }
        defaults.put(phone, s.getString("songId"));
        return res("000000", "设置成功");
    }

    private JSONObject add(String phone, String toneId) {
        if (AppApi.empty(phone) || AppApi.empty(toneId)) {
            return res("999003", "缺少参数");
        }
        JSONObject s = cat.song(toneId.trim());
        if (s == null) {
            return res("999001", "歌曲不存在");
        }
        boxes.computeIfAbsent(phone, k -> new LinkedHashSet<>()).add(s.getString("songId"));
        if (!defaults.containsKey(phone)) {
            defaults.put(phone, s.getString("songId"));
        }
        return res("000000", "订购成功");
    }
}
