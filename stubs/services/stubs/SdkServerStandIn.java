package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the SDK's server (stubs/): its maker's server can't be had here. It serves the
 * endpoints of ApiUrls on 127.0.0.1, checks each JSON body's "sign" against the app id and key it
 * was started with, and keeps its users, sessions and orders in memory.
 */
public class SdkServerStandIn implements HttpHandler {
    private final String appId;
    private final String appKey;
    private final String packageName;
    private final int wflag;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, String> sids = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    private HttpServer server;
    private String address;
    private int nextUid = 10001;

    private static class User {
        String uid;
        String account;
        String password;
        boolean guest;
    }

    public SdkServerStandIn(String appId, String appKey, String packageName, int wflag) {
        this.appId = appId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.wflag = wflag;
    }

    /**
     * Starts on this port (0: one that is free) and returns the server's address.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/contract") || path.equals("/webpay")) {
            answer = "<html><body><h1>" + path.substring(1) + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            answer = answer(path, JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toJSONString();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject in) {
        if (!appId.equals(in.getString("appId"))) {
            return refuse("unknown appId");
        }
        if (!sign(in).equals(in.getString("sign"))) {
            return refuse("bad sign");
        }
        String account = in.getString("account");
        User user = users.get(account);
        switch (path) {
            case "/init":
                return status(0).fluentPut("packagename", packageName).fluentPut("wflag", wflag);
            case "/a/login":
                if (user == null || user.password == null || !user.password.equals(in.getString("password"))) {
                    return refuse("wrong account or password");
                }
                return session(user);
            case "/a/regf":
                if (isEmpty(account) || isEmpty(in.getString("password"))) {
                    return refuse("account and password needed");
                }
                if (user != null) {
                    return refuse("account exists");
                }
                return session(newUser(account, in.getString("password"), false));
            case "/a/guest": {
                boolean facebook = "2".equals(in.getString("userType"));
                String id = facebook ? in.getString("nuid") : in.getString("deviceId");
                if (isEmpty(id) || facebook && isEmpty(in.getString("nsid"))) {
                    return refuse("no device or Facebook id");
                }
                String key = in.getString("userType") + ":" + id;
                if (!guests.containsKey(key)) {
                    guests.put(key, newUser((facebook ? "fb" : "guest") + nextUid, null, !facebook));
                }
                return session(guests.get(key)).fluentPut("flag", "0");
            }
            case "/verifySid": {
                String uid = sids.get(in.getString("sid"));
                return uid == null ? refuse("invalid sid") : status(0).fluentPut("uid", uid);
            }
            case "/a/changepwd":
                if (user == null || user.password == null || !user.password.equals(in.getString("password"))) {
                    return refuse("wrong password");
                }
                user.password = in.getString("newPassword");
                return status(0);
            case "/a/guestbd": {
                User guest = byUid(in.getString("uid"));
                if (guest == null || !guest.guest) {
                    return refuse("not a guest");
                }
                if (isEmpty(account) || user != null) {
                    return refuse("account exists");
                }
                users.remove(guest.account);
                guest.account = account;
                guest.password = in.getString("password");
                guest.guest = false;
                users.put(account, guest);
                return status(0);
            }
            case "/move": {
                if (byUid(in.getString("uid")) == null) {
                    return refuse("unknown uid");
                }
                String query = "?uid=" + in.getString("uid") + "&roleId=" + in.getString("roleId") + "&serverId=" + in.getString("serverId");
                JSONArray data = new JSONArray();
                data.add(new JSONObject().fluentPut("name", "Top up").fluentPut("url", address + "/webpay" + query));
                data.add(new JSONObject().fluentPut("name", "Contract").fluentPut("url", address + "/contract" + query));
                return status(1).fluentPut("data", data);
            }
            case "/p/google": {
                JSONObject receipt = JSON.parseObject(new String(Base64.getDecoder().decode(in.getString("receiptData")), StandardCharsets.UTF_8));
                String orderId = receipt.getString("orderId");
                if (!orders.add(orderId)) {
                    return refuse("order exists");
                }
                return new JSONObject().fluentPut("status", "0").fluentPut("msg", orderId);
            }
            default:
                return refuse("unknown path " + path);
        }
    }

    private User newUser(String account, String password, boolean guest) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.account = account;
        user.password = password;
        user.guest = guest;
        users.put(account, user);
        return user;
    }

    private User byUid(String uid) {
        for (User user : users.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject session(User user) {
        String sid = UUID.randomUUID().toString();
        sids.put(sid, user.uid);
        return status(0).fluentPut("account", user.account).fluentPut("uid", user.uid).fluentPut("sid", sid);
    }

    /**
     * MD5 of "k1=v1&...&key=appKey" over every entry but the sign, sorted by key.
     */
    private String sign(JSONObject in) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(in).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        content.append("key=").append(appKey);
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject status(int status) {
        return new JSONObject().fluentPut("status", status);
    }

    private static JSONObject refuse(String msg) {
        return status(1).fluentPut("msg", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
