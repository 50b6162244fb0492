/*
 * Sends blocking HTTP POST requests through one shared OkHttp client that is built on first use,
 * and reports the outcome as a string map instead of throwing. doPost passes to xnPost, which adds
 * headers and an optional JSON body, runs the call, re-posts 3xx responses to their Location, and
 * puts the body under key "10" on 200 or a status or exception message under key "20". The client
 * is built from whatever SSL factory and trust manager are set at that moment.
 */
package com.lorrolor.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NToolsHttpUitl {
    private static OkHttpClient sClient;
    private SSLSocketFactory sSLSocketFactory;
    private X509TrustManager trustManager;

    public Map<String, String> doPost(String url, Map<String, String> paramMap, Map<String, String> headerMap) {
        return xnPost(url, paramMap, headerMap);
    }

    private NToolsHttpUitl() {
    }

    public static NToolsHttpUitl getInstance() {
        return XNHttpUitlsFactory.instance;
    }

    private static class XNHttpUitlsFactory {
        /**
         * Holder idiom: the JVM creates the instance when this class is first loaded, on the first
         * getInstance call, and class loading makes that thread-safe.
         */
        private static NToolsHttpUitl instance = new NToolsHttpUitl();
    }

    private String checkUrl(String url) {
        return url;
    }

    private Map<String, String> xnPost(String url, Map<String, String> paramMap, Map<String, String> headerMap) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/json");
        Map<String, String> map = new HashMap<>();
        try {
            // addHeader appends, so a caller's own Content-Type is sent next to the default one
            // rather than replacing it.
            if (headerMap != null && headerMap.size() != 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            RequestBody body = RequestBody.create(null, new byte[0]);
            // A JSON body is built only when action is "json"; the "param" entry is then sent as
            // JSON text. Otherwise the body is empty.
            if (paramMap != null && "json".equals(paramMap.get("action"))) {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramMap.get("param"));
            }
            builder.post(body).url(checkUrl(url));

            Request request = builder.build();
            Response response = client().newCall(request).execute();
            int code = response.code();
            if (code == 200) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String result = responseBody.string();
                    map.put("10", result);
                } else {
                    map.put("10", null);
                }
            } else if (code / 100 == 3) {
                // Any 3xx, for example 302 (302 / 100 == 3), posts again to the Location header
                // with the same params and headers, and that call's map replaces this one.
                map = xnPost(response.headers().get("Location"), paramMap, headerMap);
            } else {
                // Any other status, for example 404, gives key "20" with the status text and no
                // "10".
                map.put("20", "状态码　：" + code);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            map.put("20", e.getLocalizedMessage());
        }
        return map;
    }

    private OkHttpClient client() {
        // The unlocked check skips locking once the client exists; the locked check keeps two
        // first callers from both creating one.
        if (sClient == null) {
            synchronized (OkHttpClient.class) {
                if (sClient == null) {
                    sClient = create();
                }
            }
        }
        return sClient;
    }

    private OkHttpClient create() {
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        List<Protocol> list = new ArrayList<>();
        list.add(Protocol.HTTP_1_1);
        builder.protocols(list);

        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true);

        // Both setters must run before the first request, because the client is built only once.
        if (sSLSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sSLSocketFactory, trustManager);
        }

        OkHttpClient build = builder.build();
        Dispatcher dispatcher = build.dispatcher();
        dispatcher.setMaxRequestsPerHost(10);
        return build;
    }

    public void setSSLSocketFactory(SSLSocketFactory sSLSocketFactory) {
        this.sSLSocketFactory = sSLSocketFactory;
    }

    public void setX509TrustManager(X509TrustManager trustManager) {
        this.trustManager = trustManager;
    }

}
