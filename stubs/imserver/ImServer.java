/* Stand-in for the IM server, loopback only: see the class comment. */
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IM server, on a loopback port: it signs accounts in, relays messages and
 * answers the channel's commands from what it keeps in memory. The wire is InetIO's: frames of
 * command id, sequence number, result code and length, then JSON in UTF-8.
 * <p>
 * On the next port it serves the client's HTTP calls (WxApiClient): the profiles of the accounts
 * that have signed in, who is online, the real contact id (the account itself, when known), file
 * upload and the download of what was uploaded. A POST whose web token is not the one last handed
 * out to its account gets code 410.
 * <p>
 * A login with a trust token is signed in when its SSO parameter names the account's own nick;
 * there is no password store, so other password types are refused. A message goes to the
 * receiver's connection as a push, or waits for the receiver's offline fetch. Accounts are kept by
 * nick and written "cnhhupan" + nick.
 * <p>
 * Run alone: {@code java imserver.ImServer [port]} (see the README).
 */
public class ImServer implements Closeable {
    static final int CMD_LOGIN = 0x01010001;
    static final int CMD_SEND_MSG = 0x01000021;
    static final int CMD_OFFLINE_MSG = 0x0100001D;
    static final int CMD_TOKEN = 0x01000006;
    static final int CMD_READ_TIMES = 0x01000211;
    static final int CMD_LOGON_INFO = 0x04000001;
    static final int CMD_CHANGE_STATUS = 0x0100001C;
    static final int CMD_COMMON = 0x01000400;
    static final int CMD_FORCE_DISCONNECT = 0x01020005;

    /** Error codes of a failed command. */
    public static final int ERR_AUTH = 1;
    public static final int ERR_UNKNOWN_CMD = 2;
    public static final int ERR_NOT_SIGNED_IN = 3;
    public static final int ERR_BAD_REQUEST = 4;

    private static final Pattern SSO_NICK = Pattern.compile("nick=([^,}]*)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final ServerSocket server;
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final Map<String, List<JSONObject>> offline = new ConcurrentHashMap<String, List<JSONObject>>();
    /** Per nick, the recent contacts: contact nick to the last message between them. */
    private final Map<String, Map<String, JSONObject>> recent = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    private final Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();
    private final Map<String, String> webTokens = new ConcurrentHashMap<String, String>();
    /** The nicks that have signed in. */
    private final Set<String> accounts = ConcurrentHashMap.newKeySet();
    private final List<byte[]> files = new CopyOnWriteArrayList<byte[]>();
    private final HttpServer http;

    /** Listens on the loopback port, and for HTTP on the next one; 0 takes a free pair. */
    public ImServer(int port) throws IOException {
        ServerSocket socket;
        HttpServer web;
        while (true) {
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            try {
                web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort() + 1), 50);
                break;
            } catch (BindException e) {
                socket.close();
                if (port != 0) {
                    throw e;
                }
            }
        }
        server = socket;
        http = web;
        http.createContext("/", new Web());
        http.start();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Session session = new Session(server.accept());
                        new Thread(session, "ImServer session").start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "ImServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** The host:port the client's setting names (wangxin.server). */
    public String getAddress() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        server.close();
        for (Session session : online.values()) {
            session.socket.close();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ImServer imServer = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 8600);
        System.out.println("IM server stand-in at " + imServer.getAddress() + "; run the client with -Dwangxin.server="
                + imServer.getAddress());
        Thread.currentThread().join();
    }

    private Map<String, JSONObject> contactsOf(String owner) {
        return recent.computeIfAbsent(owner, k -> new LinkedHashMap<String, JSONObject>());
    }

    static String nickOf(String id) {
        return id != null && (id.startsWith("cnhhupan") || id.startsWith("cntaobao")) ? id.substring(8) : id;
    }

    static String idOf(String nick) {
        return "cnhhupan" + nick;
    }

    /** A command's failure: its code goes back in the reply frame. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One client connection; after its login it is that nick's session. */
    class Session implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        String nick;
        JSONObject login;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void send(int cmdid, int seq, int code, JSONObject body) throws IOException {
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.writeInt(cmdid);
                out.writeInt(seq);
                out.writeInt(code);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int cmdid = in.readInt();
                    int seq = in.readInt();
                    in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    try {
                        send(cmdid, seq, 0, answer(cmdid, new JSONObject(new String(data, StandardCharsets.UTF_8))));
                    } catch (Failure f) {
                        send(cmdid, seq, f.code, new JSONObject().put("errstr", f.getMessage()));
                    } catch (JSONException e) {
                        send(cmdid, seq, ERR_BAD_REQUEST, new JSONObject().put("errstr", String.valueOf(e.getMessage())));
                    }
                }
            } catch (IOException | JSONException e) {
                // the client went away
            } finally {
                if (nick != null) {
                    online.remove(nick, this);
                }
            }
        }

        JSONObject answer(int cmdid, JSONObject req) throws Failure, JSONException, IOException {
            if (cmdid == CMD_LOGIN) {
                return login(req);
            }
            if (nick == null) {
                throw new Failure(ERR_NOT_SIGNED_IN, "not signed in");
            }
            JSONObject ok = new JSONObject().put("retcode", 0);
            switch (cmdid) {
                case CMD_SEND_MSG:
                    relay(req);
                    return ok;
                case CMD_OFFLINE_MSG:
                    return ok.put("msgs", takeOffline(new JSONObject(req.getString("reqData")).optInt("count", 20)));
                case CMD_TOKEN:
                    return ok.put("type", req.getInt("type")).put("token", token(req.getInt("type")).toString());
                case CMD_READ_TIMES:
                    return ok.put("readTimes", new JSONObject());
                case CMD_LOGON_INFO:
                    return ok.put("logons", new JSONArray().put(new JSONObject().put("appId", login.optInt("appId"))
                            .put("devType", login.optInt("devType"))));
                case CMD_CHANGE_STATUS:
                    status.put(nick, req.getInt("basicStatus"));
                    return ok;
                case CMD_COMMON:
                    return ok.put("rsp", common(req.getInt("cmd"), new JSONObject(req.getString("req"))).toString());
                default:
                    throw new Failure(ERR_UNKNOWN_CMD, "unknown command " + Integer.toHexString(cmdid));
            }
        }

        JSONObject login(JSONObject req) throws Failure, JSONException, IOException {
            String account = nickOf(req.getString("account"));
            if (req.optInt("pwdType") != 4) {
                throw new Failure(ERR_AUTH, "only trust token sign-in");
            }
            Matcher named = SSO_NICK.matcher(new JSONObject(req.getString("ssoParam")).optString("data"));
            if (!named.find() || !named.group(1).equals(account)) {
                throw new Failure(ERR_AUTH, "the SSO parameter names another nick");
            }
            Session before = online.put(account, this);
            if (before != null && before != this) {
                before.send(CMD_FORCE_DISCONNECT, 0, 0, new JSONObject().put("code", 1).put("info", "signed in elsewhere"));
                before.socket.close();
            }
            nick = account;
            login = req;
            accounts.add(account);
            return new JSONObject().put("userId", idOf(nick)).put("nickName", nick)
                    .put("loginsrvs", new JSONArray().put(getAddress()))
                    .put("clientIp", socket.getInetAddress().getHostAddress()).put("serverTime", System.currentTimeMillis());
        }

        /** Passes the message on to the target as a push, or keeps it for the target's offline fetch. */
        void relay(JSONObject req) throws JSONException, IOException {
            String target = nickOf(req.getString("targetId"));
            JSONObject entry = new JSONObject().put("fromId", idOf(nick)).put("msgId", req.getLong("msgId"))
                    .put("sendTime", System.currentTimeMillis() / 1000).put("message", req.getString("message"));
            synchronized (recent) {
                contactsOf(nick).put(target, entry);
                contactsOf(target).put(nick, entry);
            }
            Session receiver = online.get(target);
            if (receiver != null) {
                receiver.send(CMD_SEND_MSG, 0, 0, new JSONObject().put("retcode", 0).put("msgs", new JSONArray().put(entry)));
            } else {
                synchronized (offline) {
                    offline.computeIfAbsent(target, k -> new ArrayList<JSONObject>()).add(entry);
                }
            }
        }

        JSONArray takeOffline(int count) {
            JSONArray msgs = new JSONArray();
            synchronized (offline) {
                Iterator<JSONObject> kept = offline.getOrDefault(nick, new ArrayList<JSONObject>()).iterator();
                while (kept.hasNext() && msgs.length() < count) {
                    msgs.put(kept.next());
                    kept.remove();
                }
            }
            return msgs;
        }

        /** Web token (type 1) or cloud token (type 2), as JSON. */
        JSONObject token(int type) throws Failure, JSONException {
            if (type == 1) {
                String token = UUID.randomUUID().toString();
                webTokens.put(nick, token);
                return new JSONObject().put("wx_web_token", token);
            }
            if (type == 2) {
                return new JSONObject().put("uniqkey", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString())
                        .put("expire", System.currentTimeMillis() / 1000 + 86400);
            }
            throw new Failure(ERR_BAD_REQUEST, "no token of type " + type);
        }

        /**
         * 4100: the recent contacts, each with the last message between the two; 4102 and 4103:
         * removes the contacts listed in "uids".
         */
        JSONObject common(int cmd, JSONObject req) throws Failure, JSONException {
            if (cmd == 4100) {
                JSONArray cnts = new JSONArray();
                synchronized (recent) {
                    for (Map.Entry<String, JSONObject> contact : contactsOf(nick).entrySet()) {
                        cnts.put(new JSONObject().put("uid", idOf(contact.getKey()))
                                .put("time", contact.getValue().getLong("sendTime")).put("msgs", new JSONArray().put(contact.getValue())));
                    }
                }
                return new JSONObject().put("code", 0).put("result", new JSONObject().put("actor", idOf(nick))
                        .put("timestamp", System.currentTimeMillis() / 1000).put("cnts", cnts));
            }
            if (cmd == 4102 || cmd == 4103) {
                JSONArray uids = req.getJSONArray("uids");
                synchronized (recent) {
                    for (int i = 0; i < uids.length(); i++) {
                        contactsOf(nick).remove(nickOf(uids.getString(i)));
                    }
                }
                return new JSONObject().put("code", 0);
            }
            throw new Failure(ERR_UNKNOWN_CMD, "unknown common command " + cmd);
        }
    }
    /** The HTTP side: the call is chosen by the last part of the path. */
    class Web implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            byte[] reply;
            try {
                if (path.startsWith("/files/")) {
                    reply = files.get(Integer.parseInt(call));
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    reply = get(call, query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                } else {
                    Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                            exchange.getRequestBody().readAllBytes());
                    reply = post(path, call, parts).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException | JSONException e) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        }

        /** Online state (mullidstatus.aw) and the real contact id (getRealCid.aw). */
        String get(String call, Map<String, String> query) throws UnsupportedEncodingException {
            if (call.equals("mullidstatus.aw")) {
                StringBuilder states = new StringBuilder();
                String[] uids = query.get("uids").split(";");
                int begin = Integer.parseInt(query.get("beginnum"));
                for (int i = 0; i < uids.length; i++) {
                    String nick = nickOf(URLDecoder.decode(uids[i], "UTF-8"));
                    boolean on = online.containsKey(nick) && status.getOrDefault(nick, 0) == 0;
                    states.append("status[").append(begin + i).append("]=").append(on ? 1 : 0).append(';');
                }
                return states.toString();
            }
            if (call.equals("getRealCid.aw")) {
                String nick = nickOf(URLDecoder.decode(query.get("toId"), "UTF-8"));
                return "realcid='cntaobao" + (accounts.contains(nick) ? nick : "unknown") + "'";
            }
            throw new IllegalArgumentException(call);
        }

        /** Profiles and file upload, for the account whose web token the request carries. */
        JSONObject post(String path, String call, Map<String, byte[]> parts) throws JSONException {
            String user = text(parts, "userId");
            if (user == null) {
                user = new String(Base64.getDecoder().decode(text(parts, "uid")), StandardCharsets.UTF_8);
            }
            String token = webTokens.get(nickOf(user));
            if (token == null || !token.equals(text(parts, "wx_web_token"))) {
                return new JSONObject().put("code", 410).put("msg", "web token expired");
            }
            JSONObject ok = new JSONObject().put("code", 0);
            if (call.equals("getUserInfo.json")) {
                JSONObject profile = profile(text(parts, "uid"));
                return profile == null ? new JSONObject().put("code", 404).put("msg", "no such account") : ok.put("data", profile);
            }
            if (call.equals("getUserList.json")) {
                JSONArray profiles = new JSONArray();
                for (String uid : text(parts, "uids").split(",")) {
                    JSONObject profile = profile(uid);
                    if (profile != null) {
                        profiles.put(profile);
                    }
                }
                return ok.put("data", profiles);
            }
            if (path.startsWith("/mobileimweb/fileupload/uploadPriFile/")) {
                files.add(Objects.requireNonNull(parts.get("file_data"), "file_data"));
                String url = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/files/"
                        + (files.size() - 1);
                return ok.put("data", new JSONObject().put("type", Integer.parseInt(text(parts, "type"))).put("url", url)
                        .put("thumbnail", url));
            }
            throw new IllegalArgumentException(call);
        }

        /** The profile of a known account, under the id it was asked by; else null. */
        JSONObject profile(String uid) throws JSONException {
            return accounts.contains(nickOf(uid)) ? new JSONObject().put("user_nick", uid).put("name", nickOf(uid)) : null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        boundary.find();
        // ISO-8859-1 keeps each byte as one char, so file parts come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headersEnd > 0 && name.find() && name.start() < headersEnd) {
                parts.put(name.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static String text(Map<String, byte[]> parts, String name) {
        byte[] part = parts.get(name);
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }
}
