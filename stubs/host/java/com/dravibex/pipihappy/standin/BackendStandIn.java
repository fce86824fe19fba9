// Stand-in for the app's backend (user, client and file API, chat socket, WeChat HTTP API); see README.
package com.dravibex.pipihappy.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in (test side, not part of the app) for the app's backend, which can't be had here: a small
 * working server that keeps its own state in memory. It serves the user API, the client API and the
 * file API over HTTP on 127.0.0.1:18765, WeChat's two HTTP endpoints under /sns, and the chat socket
 * (one JSON packet per line) on an ephemeral port of 127.0.0.1. Tests call {@link #start()} and
 * {@link #reset()}, then seed data and act as a second user through the static methods below.
 * Plain JDK (HttpServer, ServerSocket) plus org.json; no android.* classes.
 */
public final class BackendStandIn {

    /** The address the app's server_url setting points at. */
    public static final String BASE_URL = "http://127.0.0.1:18765";
    /** A small PNG served here: WeChat head images and game pictures. */
    public static final String IMAGE_URL = BASE_URL + "/sns/head.png";
    /** A verify code is valid this long; a phone gets no new code sooner than CODE_RESEND_MS. */
    public static final long CODE_LIFE_MS = 5 * 60 * 1000, CODE_RESEND_MS = 60 * 1000;

    // 用户API错误码（与App的UserApiErrCode一致）及好友操作错误码
    static final int REQUEST_OFTEN = 102001, VERIFY_CODE_FAIL = 102002, ACCOUNT_NOT_EXIST = 102003,
            SEND_CODE_FAIL = 102006, VERIFY_CODE_OUT_TIME = 102007, ACCOUNT_EXIST = 102008,
            ADD_YOURSELF = 103007, ALREADY_ASKED = 103008, BAD_REQUEST = 100001;
    // AddFriendRequester.Type 的取值
    static final int TYPE_ADD = 1, TYPE_AGREE = 2, TYPE_REFUSE = 3, TYPE_DELETE = 4;
    // UserInfoChangeRequester.updateType 的取值
    static final int UPDATE_NICKNAME = 1, UPDATE_SIGN = 2, UPDATE_GENDER = 3, UPDATE_BIRTH = 4,
            UPDATE_CITY = 5, UPDATE_AVATAR = 6;

    private static final Random RANDOM = new Random();
    private static HttpServer http;
    private static ServerSocket chat;
    private static byte[] png;

    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, long[]> codes = new HashMap<>();
    private static final List<JSONObject> games = new ArrayList<>();
    private static final Map<String, Object[]> tasks = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, JSONObject> wxCodes = new HashMap<>(), wxTokens = new HashMap<>();
    private static final Map<Integer, Conn> online = new HashMap<>();
    private static final Set<Conn> conns = new HashSet<>();
    private static String talkText;
    private static boolean answerKeepAlive;
    /** Set by answerHttp: the status and body every HTTP request gets. */
    private static volatile Object[] httpAnswer;
    private static int nextId, nextNo;

    private BackendStandIn() {
    }

    private static final class User {
        int id, origin, gender, constellation;
        String account, pwd, nickname, key, city = "", sign = "", birth = "", avatar = "";
        final List<int[]> games = new ArrayList<>();
        final Set<Integer> friends = new LinkedHashSet<>();
        /** Ids of the users asking this one to be a friend, oldest first. */
        final Set<Integer> asks = new LinkedHashSet<>();
        /** 301 packets kept while offline, oldest first. */
        final List<String> kept = new ArrayList<>();
        final Map<String, Integer> taskCounts = new HashMap<>();
    }

    // ---------------------------------------------------------------- public API for the tests

    /**
     * Starts the HTTP server on 127.0.0.1:18765 and the chat socket on an ephemeral port, once per
     * JVM; later calls do nothing. A stand-in started by another Robolectric sandbox is stopped
     * first, so the one whose methods the test calls is the one serving.
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            Object old = System.getProperties().get(BackendStandIn.class.getName());
            if (old instanceof Closeable) {
                ((Closeable) old).close();
            }
            chat = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
            http.createContext("/", BackendStandIn::serve);
            daemon(http::start); // 分发线程继承守护属性，不阻止JVM退出
            daemon(BackendStandIn::acceptChat);
            System.getProperties().put(BackendStandIn.class.getName(), (Closeable) BackendStandIn::stop);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) {
                image.setRGB(i % 8, i / 8, 0x3366cc);
            }
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    /** Forgets every user, code, friend, game, task, file, WeChat user and kept message; closes chat connections. */
    public static synchronized void reset() {
        users.clear();
        codes.clear();
        games.clear();
        tasks.clear();
        files.clear();
        wxCodes.clear();
        wxTokens.clear();
        online.clear();
        for (Conn c : conns) {
            c.close();
        }
        conns.clear();
        talkText = "大家好，一起来玩吧！";
        answerKeepAlive = true;
        httpAnswer = null;
        nextId = 100001;
    }

    /** Port of the chat socket on 127.0.0.1 (the "port" of the sign-in answers). */
    public static synchronized int chatPort() {
        return chat.getLocalPort();
    }

    /** Adds a phone account (no password) and returns its user id. */
    public static synchronized int addUser(String phone, String nickname, int gender) {
        return newUser(phone, 0, nickname, gender, null).id;
    }

    /** The sign-in data the user API answers for userId: user_id, account_num, check_key, ip, port. */
    public static synchronized JSONObject signInData(int userId) throws JSONException {
        return signIn(users.get(userId));
    }

    /** The last verify code sent to phone, or null. */
    public static synchronized String verifyCode(String phone) {
        long[] c = codes.get(phone);
        return c == null ? null : String.valueOf(c[0]);
    }

    /** Moves the sending time of phone's verify code ms into the past (to let it expire or allow a resend). */
    public static synchronized void ageVerifyCode(String phone, long ms) {
        codes.get(phone)[1] -= ms;
    }

    /** The password of the phone account as stored (the md5 the app sent), or null. */
    public static synchronized String password(String phone) {
        User u = find(phone, 0);
        return u == null ? null : u.pwd;
    }

    /** Makes a and b friends of each other. */
    public static synchronized void makeFriends(int a, int b) {
        users.get(a).friends.add(b);
        users.get(b).friends.add(a);
    }

    /** Acts as user from asking user to to be a friend (as op 101003 type add does). */
    public static synchronized void addFriendRequest(int from, int to) {
        users.get(to).asks.add(from);
    }

    /** Whether a and b are friends. */
    public static synchronized boolean areFriends(int a, int b) {
        return users.get(a).friends.contains(b);
    }

    /** Whether from's request to be to's friend is pending. */
    public static synchronized boolean hasFriendRequest(int from, int to) {
        return users.get(to).asks.contains(from);
    }

    /** The profile of userId as op 108001 answers it to nobody in particular (is_friend 0), or null. */
    public static synchronized JSONObject userDetail(int userId) throws JSONException {
        User u = users.get(userId);
        return u == null ? null : detail(null, u);
    }

    /** Changes userId's profile as op 107039 does (update types as UserInfoChangeRequester's); returns the result code. */
    public static synchronized int changeProfile(int userId, int updateType, String text) throws JSONException {
        Map<String, String> p = new HashMap<>();
        p.put("op_type", "107039");
        p.put("user_id", String.valueOf(userId));
        p.put("update_type", String.valueOf(updateType));
        p.put("update_text", text);
        return clientApi(p).getInt("result");
    }

    /** Adds a played-game record to userId's profile (played_game_list). */
    public static synchronized void addPlayedGame(int userId, int gameType, int total, int win) {
        users.get(userId).games.add(new int[]{gameType, total, win});
    }

    /** Appends a mini game to the game list; its URL contains "mini_game" and ends with "?". */
    public static synchronized void addGame(int gameId, String desc) throws JSONException {
        games.add(new JSONObject().put("game_id", gameId).put("game_desc", desc).put("game_pic_url", IMAGE_URL)
                .put("game_url", BASE_URL + "/mini_game/" + gameId + "/index.html?"));
    }

    /** Sets the text that op 101061 (real speak) answers. */
    public static synchronized void setTalkText(String text) {
        talkText = text;
    }

    /** Adds a task: a user finishes it with the times-th submit (op 101034), and then gets msgData. */
    public static synchronized void addTask(String taskKey, int times, JSONObject msgData) {
        tasks.put(taskKey, new Object[]{times, msgData});
    }

    /** Registers a WeChat user whose sign-in gives the one-off code; returns its openid. */
    public static synchronized String addWeChatUser(String code, String nickname, int sex) throws JSONException {
        String openId = "wx" + (++nextNo) + Long.toHexString(RANDOM.nextLong());
        wxCodes.put(code, new JSONObject().put("openid", openId).put("nickname", nickname).put("sex", sex)
                .put("language", "zh_CN").put("city", "").put("province", "").put("country", "CN")
                .put("headimgurl", IMAGE_URL).put("privilege", new JSONArray()).put("unionid", "u" + openId));
        return openId;
    }

    /**
     * A chat message body ("sc") as the app writes it: msgType 701 chat (contentType 1 text,
     * 3 picture, 4 game, 5 real speak) or 401 friend request ("同意" = accepted).
     */
    public static String chatMessage(int msgType, int from, int to, int contentType, String content) throws JSONException {
        return new JSONObject().put("msg_type", msgType).put("msg_id", "").put("send_id", from)
                .put("receive_id", to).put("content", content).put("attach_name", "").put("attach_ext", "")
                .put("attach_dur", 0).put("send_dt", String.valueOf(System.currentTimeMillis() / 1000))
                .put("seq_id", "").put("msg_state", 2).put("type", contentType).put("little_game_id", 0)
                .put("is_read", 0).toString();
    }

    /** Delivers sc (see chatMessage; its send_id is the sender) to user to: a 301 push if to is online, else kept for 111. */
    public static synchronized void sendChat(int to, String sc) throws JSONException {
        JSONObject push = packet(301, to).put("d", new JSONObject().put("sc", sc));
        Conn c = online.get(to);
        if (c != null) {
            c.send(push.toString());
        } else {
            users.get(to).kept.add(push.toString());
        }
    }

    /** The 301 packets kept for userId while offline, oldest first (a copy). */
    public static synchronized List<String> keptMessages(int userId) {
        return new ArrayList<>(users.get(userId).kept);
    }

    /** Whether a chat connection is logged in as userId. */
    public static synchronized boolean isOnline(int userId) {
        return online.containsKey(userId);
    }

    /** Every HTTP request gets this status and body (a failing or unreadable answer), until reset. */
    public static void answerHttp(int status, String body) {
        httpAnswer = new Object[]{status, body};
    }

    /** When false, keep-alives (101) get no 102 answer, until reset. */
    public static synchronized void setKeepAliveAnswered(boolean answered) {
        answerKeepAlive = answered;
    }

    /** A raw chat client of this stand-in, logged in as a user: to act as a second user or device. */
    public static final class ChatClient implements Closeable {
        private final Socket socket;
        private final BlockingQueue<JSONObject> packets = new LinkedBlockingQueue<>();

        /** Connects to the chat socket and sends a 103 login with userId's check key (the 104 answer is queued). */
        public ChatClient(int userId) throws IOException, JSONException {
            socket = new Socket("127.0.0.1", chatPort());
            daemon(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        packets.add(new JSONObject(line));
                    }
                } catch (IOException | JSONException e) {
                    close();
                }
            });
            send(packet(103, userId).put("d", new JSONObject().put("ak", signInData(userId).getString("check_key"))));
        }

        /** Sends one packet. */
        public void send(JSONObject packet) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The next packet received, or null when none comes within timeoutMs. */
        public JSONObject next(long timeoutMs) throws InterruptedException {
            return packets.poll(timeoutMs, TimeUnit.MILLISECONDS);
        }

        @Override
        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            Object[] fixed = httpAnswer;
            Object answer = fixed != null ? fixed[1] : route(ex.getRequestURI().getPath(), "POST".equals(ex.getRequestMethod()), p, ct, body);
            if (fixed != null) {
                status = (Integer) fixed[0];
            }
            if (answer == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static synchronized Object route(String path, boolean post, Map<String, String> p, String ct, byte[] body)
            throws JSONException {
        switch (path) {
            case "/user_api":
                return userApi(p);
            case "/client_api":
                return clientApi(p);
            case "/file_api":
                if (post) {
                    return upload(p, ct, body);
                }
                return "103010".equals(p.get("op_type")) ? files.get(p.get("file_name")) : null;
            case "/sns/oauth2/access_token": {
                // Only code is read here. The appid, secret and grant_type that WeChat's
                // access_token endpoint requires are ignored, so any registered code works once,
                // whatever app sends it.
                JSONObject u = wxCodes.remove(p.get("code"));
                if (u == null) {
                    return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
                }
                // In this stub the token never expires, although expires_in says 7200 seconds; on
                // WeChat it lapses after that time. The refresh_token is only a derived string,
                // and no route here accepts it.
                String token = "at" + Long.toHexString(RANDOM.nextLong());
                wxTokens.put(token, u);
                return new JSONObject().put("access_token", token).put("expires_in", 7200)
                        .put("refresh_token", "rt" + token).put("openid", u.getString("openid"))
                        .put("scope", "snsapi_userinfo").put("unionid", u.getString("unionid"));
            }
            case "/sns/userinfo": {
                JSONObject u = wxTokens.get(p.get("access_token"));
                if (u == null || !u.getString("openid").equals(p.get("openid"))) {
                    return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential, access_token is invalid");
                }
                return u;
            }
            case "/sns/head.png":
                return png;
            default:
                return null;
        }
    }

    private static JSONObject userApi(Map<String, String> p) throws JSONException {
        int op = num(p.get("op_type"));
        String phone = p.containsKey("account_num") ? p.get("account_num").trim() : "";
        long now = System.currentTimeMillis();
        if (op == 104001) { // 第三方登录：按账号和来源找到或新建
            int origin = num(p.get("user_origin"));
            if (phone.isEmpty()) {
                return fail(ACCOUNT_NOT_EXIST, "账号为空");
            }
            User u = find(phone, origin);
            return ok(signIn(u != null ? u : newUser(phone, origin, p.get("nick_name"), num(p.get("gender")), p.get("user_pwd"))));
        }
        if (op == 104002) { // 获取验证码
            long[] c = codes.get(phone);
            if (phone.isEmpty()) {
                return fail(SEND_CODE_FAIL, "短信验证码下发失败");
            }
            if (c != null && now - c[1] < CODE_RESEND_MS) {
                return fail(REQUEST_OFTEN, "请求验证码过于频繁");
            }
            codes.put(phone, new long[]{100000 + RANDOM.nextInt(900000), now});
            return ok(null);
        }
        if (op != 104004 && op != 104006 && op != 104009) {
            return fail(BAD_REQUEST, "未知操作");
        }
        long[] c = codes.get(phone);
        if (c == null || !String.valueOf(c[0]).equals(String.valueOf(p.get("sms_code")).trim())) {
            return fail(VERIFY_CODE_FAIL, "验证码校验失败");
        }
        if (now - c[1] > CODE_LIFE_MS) {
            return fail(VERIFY_CODE_OUT_TIME, "短信验证码已过期");
        }
        User u = find(phone, 0);
        if (op == 104004) { // 手机号注册
            if (u != null) {
                return fail(ACCOUNT_EXIST, "该账号已存在");
            }
            return ok(signIn(newUser(phone, 0, p.get("nick_name"), num(p.get("gender")), p.get("user_pwd"))));
        }
        if (u == null) {
            return fail(ACCOUNT_NOT_EXIST, "该账号不存在");
        }
        if (op == 104006) { // 重置密码
            u.pwd = p.get("user_pwd");
            return ok(null);
        }
        return ok(signIn(u)); // 手机号登录
    }

    private static JSONObject clientApi(Map<String, String> p) throws JSONException {
        int op = num(p.get("op_type"));
        User me = users.get(num(p.get("user_id")));
        User other = users.get(num(p.get("from_user_id")));
        String text = p.containsKey("update_text") ? p.get("update_text") : "";
        switch (op) {
            case 108001: // 用户资料
                return other == null ? fail(ACCOUNT_NOT_EXIST, "该用户不存在") : ok(detail(me, other));
            case 102008: // 迷你游戏列表
                return ok(page(games, p));
            case 101061: // 喊话内容
                return ok(new JSONObject().put("talk_text", talkText));
            default:
                break;
        }
        if (me == null) {
            return fail(ACCOUNT_NOT_EXIST, "用户未登录");
        }
        switch (op) {
            case 108002: { // 好友列表 1 / 新朋友请求 2
                List<Integer> ids = new ArrayList<>(num(p.get("filter_type")) == 2 ? me.asks : me.friends);
                if (num(p.get("filter_type")) == 2) {
                    Collections.reverse(ids);
                }
                List<JSONObject> list = new ArrayList<>();
                for (int id : ids) {
                    User f = users.get(id);
                    list.add(new JSONObject().put("user_id", f.id).put("nick_name", f.nickname).put("avatar", f.avatar));
                }
                return ok(page(list, p));
            }
            case 101029: { // 搜索用户：按用户ID或昵称
                String key = String.valueOf(p.get("keywords")).trim();
                JSONArray found = new JSONArray();
                for (User u : users.values()) {
                    if (key.equals(String.valueOf(u.id)) || !key.isEmpty() && u.nickname.contains(key)) {
                        found.put(new JSONObject().put("user_id", u.id).put("nick_name", u.nickname).put("avatar", u.avatar));
                    }
                }
                return ok(found);
            }
            case 101003: // 好友添加、同意、拒绝、删除
                return friendOp(me, other, num(p.get("type")));
            case 107039: // 修改资料
                switch (num(p.get("update_type"))) {
                    case UPDATE_NICKNAME:
                        if (text.trim().isEmpty()) {
                            return fail(BAD_REQUEST, "昵称不能为空");
                        }
                        me.nickname = text;
                        break;
                    case UPDATE_SIGN:
                        me.sign = text;
                        break;
                    case UPDATE_GENDER:
                        if (me.gender == 1 || me.gender == 2 || !text.equals("1") && !text.equals("2")) {
                            return fail(BAD_REQUEST, "性别只能设置一次");
                        }
                        me.gender = num(text);
                        break;
                    case UPDATE_BIRTH:
                        int c = constellation(text);
                        if (c == 0) {
                            return fail(BAD_REQUEST, "日期无效");
                        }
                        me.birth = text;
                        me.constellation = c;
                        break;
                    case UPDATE_CITY:
                        me.city = text;
                        break;
                    case UPDATE_AVATAR:
                        me.avatar = text;
                        break;
                    default:
                        return fail(BAD_REQUEST, "未知修改类型");
                }
                return ok(null);
            case 101010: // 更新头像
                if (!p.containsKey("avatar") || p.get("avatar").isEmpty()) {
                    return fail(BAD_REQUEST, "头像为空");
                }
                me.avatar = p.get("avatar");
                return ok(null);
            case 101034: { // 任务提交
                Object[] task = tasks.get(p.get("task_key"));
                if (task == null) {
                    return fail(BAD_REQUEST, "任务不存在");
                }
                Integer done = me.taskCounts.get(p.get("task_key"));
                me.taskCounts.put(p.get("task_key"), done = done == null ? 1 : done + 1);
                boolean finished = done >= (Integer) task[0];
                return ok(new JSONObject().put("is_finish", finished ? 1 : 0).put("msg_data", finished ? task[1] : null));
            }
            default:
                return fail(BAD_REQUEST, "未知操作");
        }
    }

    private static JSONObject friendOp(User me, User other, int type) throws JSONException {
        if (other == null) {
            return fail(ACCOUNT_NOT_EXIST, "该用户不存在");
        }
        if (type == TYPE_ADD) {
            if (other == me) {
                return fail(ADD_YOURSELF, "不能添加自己为好友");
            }
            if (other.asks.contains(me.id) || other.friends.contains(me.id)) {
                return fail(ALREADY_ASKED, "已经申请过了");
            }
            other.asks.add(me.id);
        } else if (type == TYPE_AGREE) {
            if (!me.asks.remove(other.id)) {
                return fail(BAD_REQUEST, "没有该好友申请");
            }
            other.asks.remove(me.id);
            makeFriends(me.id, other.id);
        } else if (type == TYPE_REFUSE) {
            me.asks.remove(other.id);
        } else if (type == TYPE_DELETE) {
            me.asks.remove(other.id);
            other.asks.remove(me.id);
            me.friends.remove(other.id);
            other.friends.remove(me.id);
        } else {
            return fail(BAD_REQUEST, "未知操作");
        }
        return ok(null);
    }

    private static JSONObject upload(Map<String, String> p, String ct, byte[] body) throws JSONException {
        int op = num(p.get("op_type"));
        byte[] data = null;
        String text = new String(body, StandardCharsets.ISO_8859_1); // 一字节一字符，下标即字节位置
        int boundaryAt = ct.indexOf("boundary="), fileFieldAt = text.indexOf("name=\"file_input\"");
        if (boundaryAt >= 0 && fileFieldAt >= 0) {
            int start = text.indexOf("\r\n\r\n", fileFieldAt) + 4;
            int end = text.indexOf("\r\n--" + ct.substring(boundaryAt + 9).split(";")[0].replace("\"", ""), start);
            data = start >= 4 && end >= start ? Arrays.copyOfRange(body, start, end) : null;
        }
        if (data == null || users.get(num(p.get("user_id"))) == null || op != 103002 && op != 103012 && op != 103017) {
            return fail(BAD_REQUEST, "上传失败");
        }
        String fileName = "u" + p.get("user_id") + "_" + (++nextNo);
        files.put(fileName, data);
        // 与App拼接下载地址的方式一致（AvatarSaveUtil.buildAvatarUrl）：file_name是倒数第二个参数
        String url = BASE_URL + "/file_api?user_id=" + p.get("user_id") + "&op_type=103010&file_name=" + fileName + "&token=" + nextNo;
        JSONObject answer = new JSONObject().put("result", 0).put("msg", "ok");
        if (op == 103017) {
            return answer.put("file_name", url);
        }
        return answer.put("op_type", op).put("user_id", num(p.get("user_id"))).put("task_id", p.get("task_id")).put("avatar", url);
    }

    // ---------------------------------------------------------------- chat socket

    private static final class Conn {
        final Socket socket;
        int uid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void acceptChat() {
        ServerSocket server = chat;
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                synchronized (BackendStandIn.class) {
                    conns.add(c);
                }
                daemon(() -> readChat(c));
            } catch (IOException ignored) {
                // 关闭时退出循环
            }
        }
    }

    private static void readChat(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    onPacket(c, new JSONObject(line));
                } catch (JSONException e) {
                    // 无法解析的包丢弃
                }
            }
        } catch (IOException ignored) {
            // 连接已断开
        }
        synchronized (BackendStandIn.class) {
            online.remove(c.uid, c);
            conns.remove(c);
        }
        c.close();
    }

    private static synchronized void onPacket(Conn c, JSONObject in) throws JSONException {
        int id = in.getInt("id");
        JSONObject d = in.optJSONObject("d");
        if (id == 103) { // 登录：校验登录时下发的check key，同一账号后登录的踢掉先登录的
            User u = users.get(in.optInt("uid"));
            boolean ok = u != null && d != null && u.key.equals(d.optString("ak"));
            if (ok) {
                Conn old = online.put(u.id, c);
                if (old != null && old != c) {
                    old.uid = 0;
                    old.send(packet(104, u.id).put("result", 1).toString());
                }
                c.uid = u.id;
            }
            c.send(packet(104, in.optInt("uid")).put("result", ok ? 0 : 2).toString());
        } else if (c.uid == 0) {
            return; // 未登录的连接只能登录
        } else if (id == 101 && answerKeepAlive) {
            c.send(packet(102, c.uid).put("result", 0).toString());
        } else if (id == 107 && d != null) {
            User to = users.get(d.optInt("rev_uid"));
            c.send(packet(108, c.uid).put("result", to == null ? 1 : 0).put("d", new JSONObject()
                    .put("msgid", to == null ? "" : String.valueOf(++nextNo))
                    .put("sdt", String.valueOf(System.currentTimeMillis() / 1000))).toString());
            if (to != null) {
                sendChat(to.id, d.optString("sc"));
            }
        } else if (id == 111) { // 离线消息：最新的在前，取出即删除
            List<String> kept = users.get(c.uid).kept;
            JSONArray batch = new JSONArray();
            for (int i = kept.size() - 1; i >= 0 && batch.length() < in.optInt("msg_count", 50); i--) {
                batch.put(kept.remove(i));
            }
            c.send(packet(112, c.uid).put("result", 0).put("d", batch).toString());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static synchronized void stop() {
        http.stop(0);
        http = null;
        try {
            chat.close();
        } catch (IOException ignored) {
        }
        reset();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "BackendStandIn");
        t.setDaemon(true);
        t.start();
    }

    private static User newUser(String account, int origin, String nickname, int gender, String pwd) {
        User u = new User();
        u.id = nextId++;
        u.account = account;
        u.origin = origin;
        u.nickname = nickname == null ? "" : nickname;
        u.gender = gender;
        u.pwd = pwd;
        u.key = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        users.put(u.id, u);
        return u;
    }

    private static User find(String account, int origin) {
        for (User u : users.values()) {
            if (u.origin == origin && u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject signIn(User u) throws JSONException {
        return new JSONObject().put("user_id", u.id).put("account_num", u.account).put("check_key", u.key)
                .put("ip", "127.0.0.1").put("port", chat.getLocalPort());
    }

    private static JSONObject detail(User asker, User u) throws JSONException {
        JSONArray played = new JSONArray();
        for (int[] g : u.games) {
            played.put(new JSONObject().put("game_type", g[0]).put("game_total", g[1]).put("game_win", g[2]));
        }
        return new JSONObject().put("user_id", u.id).put("nick_name", u.nickname).put("gender", u.gender)
                .put("constellation", u.constellation).put("city", u.city).put("sign", u.sign)
                .put("birth_dt", u.birth).put("avatar", u.avatar).put("played_game_list", played)
                .put("is_friend", asker != null && asker.friends.contains(u.id) ? 1 : 0);
    }

    /** Constellation of a "yyyy-M-d" date: 1 白羊座 (Aries) ... 12 双鱼座 (Pisces); 0 when not a date. */
    private static int constellation(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            format.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date));
            int m = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
            // 每月里下一个星座开始的日子；从摩羯座(0)数起
            int fromCapricorn = day < new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}[m] ? m : (m + 1) % 12;
            return (fromCapricorn + 9) % 12 + 1;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static JSONArray page(List<JSONObject> all, Map<String, String> p) {
        JSONArray page = new JSONArray();
        int begin = Math.max(0, num(p.get("limit_begin")));
        for (int i = begin; i < all.size() && i - begin < num(p.get("limit_num")); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    private static JSONObject packet(int id, int uid) throws JSONException {
        return new JSONObject().put("id", id).put("uid", uid);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("result", 0).put("msg", "ok").put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("result", code).put("msg", msg);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
