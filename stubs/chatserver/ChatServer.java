// Stand-in for the chat service's servers (waiterServer and nCrocodileServer): answers from stubs/chatserver/seed.json and prints each request.
package chatserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Runs on the host and port of waiterServer in src/main/assets/lorrolor.properties (paths relative to the project root).
 */
public class ChatServer {

    private static ChatServer running;

    /** The seed, as the requests change it (new conversations, goodsid/erpparam, tasks by taskid). */
    public final JSONObject data;

    /** This server's own address, e.g. http://host:port. */
    private final String base;

    private ChatServer() throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/lorrolor.properties")) {
            props.load(in);
        }
        URL url = new URL(props.getProperty("waiterServer"));
        base = url.getProtocol() + "://" + url.getAuthority();
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/chatserver/seed.json")), "UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("chat server on " + base);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized ChatServer start() throws IOException {
        if (running == null) {
            running = new ChatServer();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read()) >= 0; ) {
            buf.write(n);
        }
        String text = buf.toString("UTF-8");
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + text);
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            q.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        JSONObject tasks = data.getJSONObject("tasks");
        switch (ex.getRequestMethod() + " " + path.replaceFirst("^/evs/[^/]+/", "/evs/*/")) {
            case "GET /evs/*/login":
                if (q.get("userid") == null || q.get("userid").isEmpty()) {
                    send(ex, 400, "{\"error\":\"userid is required\"}");
                } else {
                    send(ex, 200, new JSONObject().fluentPut("token", UUID.randomUUID().toString()).toJSONString());
                }
                return;
            case "POST /evs/*/conversation": {
                JSONObject conv = null;
                int n = 1;
                for (JSONObject c : objects(data.getJSONArray("conversations"))) {
                    if (c.getString("templateid").equals(body.getString("templateid"))) {
                        n++;
                        if (c.getString("customerid").equals(body.getString("customerid"))) {
                            conv = c;
                        }
                    }
                }
                if (conv == null) {
                    conv = new JSONObject().fluentPut("converid", body.getString("templateid") + "_" + n)
                            .fluentPut("templateid", body.getString("templateid")).fluentPut("customerid", body.getString("customerid"))
                            .fluentPut("agentid", "").fluentPut("ordertext", "").fluentPut("messages", new JSONArray());
                    data.getJSONArray("conversations").add(conv);
                }
                conv.put("goodsid", body.getString("goodsid"));
                conv.put("erpparam", body.getString("erpparam"));
                send(ex, 200, new JSONObject().fluentPut("converid", conv.getString("converid")).toJSONString());
                return;
            }
            case "GET /evs/*/storage/conversationstorage":
                if ("gcc".equals(q.get("a"))) {
                    List<JSONObject> list = summaries("customerid", q.get("customerid"));
                    list = list.subList(0, Math.min(list.size(), Integer.parseInt(q.get("count"))));
                    for (JSONObject s : list) {
                        s.remove("customerid");
                    }
                    send(ex, 200, new JSONObject().fluentPut("converids", list).toJSONString());
                } else if ("gcm".equals(q.get("a"))) {
                    List<JSONObject> msgs = new ArrayList<>();
                    for (JSONObject c : objects(data.getJSONArray("conversations"))) {
                        if (c.getString("converid").equals(q.get("converid"))) {
                            msgs = sorted(c);
                        }
                    }
                    if ("1".equals(q.get("order"))) {
                        Collections.reverse(msgs);
                    }
                    List<Object> out = new ArrayList<>();
                    for (JSONObject m : page(msgs, q)) {
                        out.add(m.containsKey("url") ? ((JSONObject) m.clone()).fluentPut("url", abs(m.getString("url"))) : m);
                    }
                    send(ex, 200, JSON.toJSONString(out));
                } else {
                    send(ex, 404, "not found");
                }
                return;
            case "GET /evs/*/template": {
                JSONArray out = new JSONArray();
                for (JSONObject t : objects(data.getJSONArray("templates"))) {
                    out.add(((JSONObject) t.clone()).fluentPut("icon", abs(t.getString("icon"))));
                }
                send(ex, 200, out.toJSONString());
                return;
            }
            case "GET /nearest/getNearestCustomer":
                send(ex, 200, new JSONObject().fluentPut("code", 200)
                        .fluentPut("data", page(summaries("agentid", q.get("kfId")), q)).toJSONString());
                return;
            case "POST /summary/summaryTime":
                send(ex, 200, new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject()
                        .fluentPut("summaryTime", summaries("customerid", body.getString("customerId")).size())).toJSONString());
                return;
            case "POST /evs/*/associate":
                tasks.put(body.getString("taskid"), body.fluentPut("options", new JSONArray()));
                send(ex, 200, "{\"code\":200}");
                return;
            case "POST /evs/*/associateoption":
                if (tasks.containsKey(body.getString("taskid"))) {
                    tasks.getJSONObject(body.getString("taskid")).getJSONArray("options").add(body);
                    send(ex, 200, "{\"code\":200}");
                } else {
                    send(ex, 404, "{\"code\":404,\"error\":\"unknown taskid\"}");
                }
                return;
            case "GET /icons/icon.png":
                send(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs/chatserver/icon.png")));
                return;
            default:
                send(ex, 404, "not found");
        }
    }

    /** {customerid, converid, lastmsg, lasttime} of the conversations whose field equals value, newest first. */
    private List<JSONObject> summaries(String field, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : objects(data.getJSONArray("conversations"))) {
            if (c.getString(field).equals(value)) {
                List<JSONObject> msgs = sorted(c);
                JSONObject last = msgs.isEmpty() ? new JSONObject() : msgs.get(msgs.size() - 1);
                list.add(new JSONObject().fluentPut("customerid", c.getString("customerid"))
                        .fluentPut("converid", c.getString("converid"))
                        .fluentPut("lastmsg", last.containsKey("message") ? last.getString("message") : "")
                        .fluentPut("lasttime", last.getLongValue("createat")));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject s) -> s.getLongValue("lasttime")).reversed());
        return list;
    }

    /** The conversation's messages, oldest first. */
    private static List<JSONObject> sorted(JSONObject conv) {
        List<JSONObject> msgs = objects(conv.getJSONArray("messages"));
        msgs.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createat")));
        return msgs;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : array) {
            list.add((JSONObject) o);
        }
        return list;
    }

    /** Page "page" (from 1) of "per_page" items. */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
        int per = Integer.parseInt(q.get("per_page"));
        int from = Math.min(list.size(), (Integer.parseInt(q.get("page")) - 1) * per);
        return list.subList(from, Math.min(list.size(), from + per));
    }

    /** A path on this server as an absolute URL. */
    private String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "application/json; charset=utf-8", text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
