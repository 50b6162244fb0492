package cn.lorrolor.http;

import com.lorrolor.statistics.NToolsHttpUitl;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET and POST helper. As in NToolsHttpUitl, key "10" holds the body of an HTTP 200 answer and key
 * "20" the error text.
 */
public class NHttpUitls {
    private static final NHttpUitls instance = new NHttpUitls();
    private final OkHttpClient client = new OkHttpClient();

    public static NHttpUitls getInstance() {
        return instance;
    }

    public Map<String, String> doGet(String url) {
        return doGet(url, null);
    }

    public Map<String, String> doGet(String url, Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Response response = client.newCall(new Request.Builder().url(builder.build()).build()).execute();
            try {
                if (response.code() == 200) {
                    map.put("10", response.body().string());
                } else {
                    map.put("20", "状态码　：" + response.code());
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            map.put("20", e.getLocalizedMessage());
        }
        return map;
    }

    /**
     * A JSON POST through NToolsHttpUitl: the params carry action "json" and the JSON text as "param".
     */
    public Map<String, String> doPost(String url, Map<String, Object> params) {
        Map<String, String> paramMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            paramMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return NToolsHttpUitl.getInstance().doPost(url, paramMap, null);
    }
}
