/*
 * Replacement for the vendor key SDK (not available): fetches the app's keys from the key service
 * of the local server (GET <base>keys), where base is the "app.host" system property when set, else
 * the app's host 1. The JSON answer is read by hand and each AccountCallBack method is called, on the
 * main thread, with the keys present; on failure no method is called.
 */
package com.ny.key;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KeyInfro {
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private KeyInfro() {
    }

    /** app and company name the caller to the key service; flag is accepted as the SDK had it and unused. */
    public static void getAcccount(String app, boolean flag, String company, AccountCallBack callBack) {
        new Thread(() -> {
            Map<String, String> keys;
            try {
                keys = fetch(app, company);
            } catch (Exception e) {
                Log.w("KeyInfro", "key service unavailable", e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> deliver(keys, callBack));
        }, "key-fetch").start();
    }

    private static Map<String, String> fetch(String app, String company) throws Exception {
        String base = System.getProperty("app.host");
        if (base == null || base.isEmpty()) base = endpoint.Hosts.INSTANCE.getHost(1);
        if (!base.endsWith("/")) base += "/";
        URL url = new URL(base + "keys?app=" + URLEncoder.encode(String.valueOf(app), "UTF-8")
                + "&company=" + URLEncoder.encode(String.valueOf(company), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            if (c.getResponseCode() != 200) throw new IllegalStateException("HTTP " + c.getResponseCode());
            Map<String, String> keys = new HashMap<>();
            for (Matcher m = PAIR.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)); m.find(); ) {
                keys.put(m.group(1), m.group(2));
            }
            return keys;
        } finally {
            c.disconnect();
        }
    }

    /** The other keys first, the appkey last: its callback may start a request that needs them. */
    private static void deliver(Map<String, String> k, AccountCallBack cb) {
        if (cb == null) return;
        if (k.containsKey("zijie_ak") && k.containsKey("zijie_sk")) cb.zijieInfro(k.get("zijie_ak"), k.get("zijie_sk"));
        if (k.containsKey("baidu_ak") && k.containsKey("baidu_sk")) cb.baiduInfro(k.get("baidu_ak"), k.get("baidu_sk"));
        if (k.containsKey("callshow")) cb.callshowInfro(k.get("callshow"));
        if (k.containsKey("appkey")) cb.jishuInfro(k.get("appkey"));
    }
}
