package imserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IM server, on a loopback port: it signs accounts in, relays messages and
 * answers the channel's commands from what it keeps in memory. The wire is InetIO's: frames of
 * command id, sequence number, result code and length, then JSON in UTF-8.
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

    private final ServerSocket server;
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final Map<String, List<JSONObject>> offline = new ConcurrentHashMap<String, List<JSONObject>>();
    /** Per nick, the recent contacts: contact nick to the last message between them. */
    private final Map<String, Map<String, JSONObject>> recent = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    private final Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();
    private final Map<String, String> webTokens = new ConcurrentHashMap<String, String>();

    /** Listens on the loopback port; 0 takes a free one. */
    public ImServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
}
