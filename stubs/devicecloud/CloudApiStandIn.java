package devicecloud;

import com.calmelia.iot.model.McuDataKefeng;
import com.calmelia.iot.model.mcu.CustomClockCorrect;
import com.calmelia.iot.model.mcu.CustomHeaterMode;
import com.calmelia.iot.model.mcu.WaterHeaterMode;
import com.calmelia.iotsdk.entity.protocol.LierdaPacketEntity;
import com.calmelia.iotsdk.util.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device cloud, a server that commands machines, so not rebuilt: a plain server
 * on 127.0.0.1:443 (TLS), and on 127.0.0.1:80 for the app's plain web pages (help, shop,
 * download), that answers the app's API (https://v3.devicecloud.example/api/...) as the SDK's
 * http/v1 method classes read it. It checks the signature the way V1HttpApiHandler makes it and
 * keeps its own state in memory: accounts and tokens, user records, devices with their owner,
 * shared users, lock and heater state, error records, feedback, uploaded files (served under
 * /files/), the app's version record and a small weather table; other paths are plain pages.
 * A command (POST cmd) is merged into the heater state and the new status is published on
 * sjw/&lt;mac&gt; at the MQTT broker, in the SDK's own packet format.
 * Devices enter through {@link #seedDevice} or, when the heater module stand-in is provisioned,
 * through {@link #deviceOnline}.
 */
public class CloudApiStandIn {
    public static final String HOST = "v3.devicecloud.example";
    public static final String MQTT_URI = "tcp://mqtt.devicecloud.example:1883";
    public static final String PRODUCT_ID = "20";
    public static final String FIRMWARE_VERSION = "1.0.1";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY = "API_KEY_PLACEHOLDER";
    private static final String BOUNDARY = "*****";

    /** An account: password, token and user record, and the device error notices it has. */
    private static class Account {
        final String loginId;
        String pwd;
        String token;
        final Map<String, String> user = new LinkedHashMap<>();
        final List<Map<String, String>> errors = new ArrayList<>();

        Account(String loginId, String pwd, String userId) {
            this.loginId = loginId;
            this.pwd = pwd;
            user.put("user_id", userId);
            user.put("user_phone", loginId);
            user.put("reg_time", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /** A heater known to the cloud. */
    public static class Device {
        public final String id;
        public final String mac;
        public String owner;
        public final Set<String> shared = new LinkedHashSet<>();
        /** 设备的其他字段(DevJo的字段名)，如名称、位置、锁定 */
        public final Map<String, String> info = new LinkedHashMap<>();
        public boolean online = true;
        public McuDataKefeng state = defaultState();
        /** 设备时钟与服务器时间之差(ms) */
        public long clockOffset;
        public long updateTime = System.currentTimeMillis();
        /** 设备上报报文的序号 */
        private int sn = 1;

        Device(String id, String mac) {
            this.id = id;
            this.mac = mac;
            info.put("device_sn", mac + "00");
            info.put("device_name", "热水器" + mac.substring(mac.length() - 4));
            info.put("device_lock", "1");
            info.put("device_wifi_version", "1.0.0");
        }

        synchronized int nextSn() {
            return sn++;
        }
    }

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final List<Map<String, String>> mFeedback = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, String> mAppVersion = new LinkedHashMap<>();
    private final Map<String, String[]> mWeather = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private int mNextId = 1001;
    private HttpServer mServer;
    private HttpServer mPlainServer;
    private MqttClient mMqtt;

    /**
     * Listens on 127.0.0.1:443 over TLS and on 127.0.0.1:80; the broker is reached when the first
     * status is published.
     */
    public static CloudApiStandIn start() throws IOException {
        CloudApiStandIn standIn = new CloudApiStandIn();
        standIn.listen();
        return standIn;
    }

    /**
     * Listens on 127.0.0.1:443 over TLS and on 127.0.0.1:80 with the same handler, again after stop
     * with the accounts and devices it had. Its key and certificate (for {@link #HOST}) are in
     * stubs/devicecloud/cloud.p12, which the tests' JVM trusts.
     */
    public void listen() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try (InputStream in = new FileInputStream("stubs/devicecloud/cloud.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "devicecloud".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "devicecloud".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CloudApiStandIn.this.handle(exchange);
            }
        };
        mServer = server;
        mServer.createContext("/", handler);
        mServer.start();
        mPlainServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mPlainServer.createContext("/", handler);
        mPlainServer.start();
    }

    private CloudApiStandIn() {
        mAppVersion.put("app_id", "1001");
        mAppVersion.put("version_code", "9");
        mAppVersion.put("version_name", "1.1.5");
        mAppVersion.put("version_force_update", "0");
        mAppVersion.put("version_apk_url", "https://" + HOST + "/files/app.apk");
        // 城市 -> 温度, 湿度, PM2.5, AQI, 天气, 风向, 风力
        mWeather.put("北京市", new String[]{"12", "30", "85", "110", "晴", "北风", "3"});
        mWeather.put("上海市", new String[]{"18", "65", "45", "60", "多云", "东南风", "2"});
        mWeather.put("广州市", new String[]{"25", "75", "35", "48", "小雨", "南风", "2"});
        mWeather.put("深圳市", new String[]{"26", "72", "30", "42", "阴", "东风", "2"});
        mWeather.put("杭州市", new String[]{"16", "60", "55", "75", "晴", "西北风", "3"});
    }

    public void stop() {
        mServer.stop(0);
        mPlainServer.stop(0);
        if (mMqtt != null) {
            try {
                mMqtt.disconnect();
                mMqtt.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    static McuDataKefeng defaultState() {
        McuDataKefeng state = new McuDataKefeng();
        state.power = true;
        state.seasonMode = McuDataKefeng.SeasonMode.WINTER;
        state.waterHeaterMode = WaterHeaterMode.getDefaultHeaterMode();
        state.waterHeaterMode.tempSetting = 45;
        state.heaterMode = McuDataKefeng.HeaterMode.FLOOR;
        // the factory timetable of the custom mode: mornings and evenings at 50
        state.customHeaterMode = new CustomHeaterMode();
        boolean[] hours = new boolean[24];
        for (int hour : new int[]{6, 7, 8, 18, 19, 20, 21}) {
            hours[hour] = true;
        }
        state.customHeaterMode.setHourOpenTable(hours);
        byte[] temps = new byte[7];
        Arrays.fill(temps, (byte) 50);
        state.customHeaterMode.setTemperatureTable(temps);
        state.errorAlarm = McuDataKefeng.ErrorAlarm.NORMAL;
        state.fireLevel = 3;
        state.temperature = 45;
        state.waterPressure = 1.5f;
        state.waterPump = true;
        state.antifreeze = false;
        state.fan = true;
        state.roomTemp = false;
        return state;
    }

    // ======================= 初始数据与查看 ======================= //

    /**
     * Puts a heater into the cloud, online, bound to the account ownerLoginId when it is not null.
     *
     * @return the device id
     */
    public synchronized String seedDevice(String mac, String ownerLoginId) {
        Device device = new Device(String.valueOf(mNextId++), mac);
        device.owner = ownerLoginId;
        mDevices.put(mac, device);
        return device.id;
    }

    /**
     * A module reports in: a new module becomes an unbound device, and its online state is pushed.
     *
     * @return the heater the cloud keeps for it
     */
    public synchronized Device deviceOnline(String mac, boolean online) {
        Device device = mDevices.get(mac);
        if (device == null) {
            seedDevice(mac, null);
            device = mDevices.get(mac);
        }
        device.online = online;
        try {
            publish(device, new JSONObject().put(LierdaPacketEntity.KEY_CMD, "netstat").put(LierdaPacketEntity.KEY_SN, device.nextSn())
                    .put(LierdaPacketEntity.KEY_MAC, mac).put(LierdaPacketEntity.KEY_ONLINE, online ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }

    public synchronized Device device(String mac) {
        return mDevices.get(mac);
    }

    public synchronized String password(String loginId) {
        Account account = mAccounts.get(loginId);
        return account != null ? account.pwd : null;
    }

    public synchronized Map<String, String> user(String loginId) {
        Account account = mAccounts.get(loginId);
        return account != null ? account.user : null;
    }

    public synchronized List<Map<String, String>> feedback() {
        return mFeedback;
    }

    /** The app's version record, which a test may change. */
    public synchronized Map<String, String> appVersion() {
        return mAppVersion;
    }

    public synchronized void putFile(String name, byte[] content) {
        mFiles.put(name, content);
    }

    /** The requests served so far, as "METHOD path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    // ======================= HTTP ======================= //

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/api/")) {
                JSONObject resp;
                synchronized (this) {
                    mRequests.add(exchange.getRequestMethod() + " " + path.substring(5));
                    resp = api(exchange.getRequestMethod(), path.substring(5), exchange, body);
                }
                resp.put("time", System.currentTimeMillis() / 1000);
                send(exchange, 200, "application/json; charset=utf-8", resp.toString().getBytes(UTF8));
            } else if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = mFiles.get(path.substring(7));
                }
                send(exchange, file != null ? 200 : 404, "application/octet-stream", file != null ? file : new byte[0]);
            } else {
                String page = "<html><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, UTF8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject answer(String code) throws JSONException {
        return new JSONObject().put("message", code);
    }

    /** The paths that are served without a token. */
    private static boolean isOpen(String method, String first) {
        return (method.equals("POST") && (first.equals("token") || first.equals("user") || first.equals("passwd") || first.equals("wpm")))
                || (method.equals("GET") && (first.equals("login_id") || first.equals("app")));
    }

    private JSONObject api(String method, String path, HttpExchange exchange, byte[] body) throws JSONException, IOException {
        String[] seg = path.split("/");
        String first = seg[0];
        boolean open = isOpen(method, first);
        String token = exchange.getRequestHeaders().getFirst("token");
        Account me = null;
        if (!open) {
            for (Account account : mAccounts.values()) {
                if (token != null && token.equals(account.token)) {
                    me = account;
                }
            }
            if (me == null) {
                return answer("401");
            }
        }
        String sign = EncryptUtils.getMD5(EncryptUtils.getMD5(path.replace("/", ""))
                + exchange.getRequestHeaders().getFirst("apiver") + (open ? "" : token) + KEY);
        if (!KEY.equals(exchange.getRequestHeaders().getFirst("key"))
                || !sign.equals(exchange.getRequestHeaders().getFirst("signature"))) {
            return answer("403");
        }
        if (first.equals("file") && method.equals("POST")) {
            return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        Map<String, String> form = form(body);
        String arg = seg.length > 1 ? seg[seg.length - 1] : null;
        switch (method + " " + first) {
            case "POST token":
                return login(form);
            case "DELETE token":
                me.token = null;
                return answer("200");
            case "POST user":
                return register(form);
            case "GET login_id":
                return answer(mAccounts.containsKey(arg) ? "200" : "404");
            case "POST passwd": {
                Account account = mAccounts.get(form.get("login_id"));
                if (account == null) {
                    return answer("404");
                }
                account.pwd = form.get("login_pwd");
                return answer("200");
            }
            case "PUT passwd":
                if (!me.pwd.equals(form.get("login_pwd_old"))) {
                    return answer("404");
                }
                me.pwd = form.get("login_pwd");
                return answer("200");
            case "GET user":
                return answer("200").put("result", new JSONObject(me.user));
            case "PUT user":
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (!e.getKey().equals("user_id")) {
                        me.user.put(e.getKey(), e.getValue());
                    }
                }
                return answer("200");
            case "GET device":
                return getDevice(me, seg);
            case "GET devices": {
                JSONArray result = new JSONArray();
                for (Device device : mDevices.values()) {
                    if (isBound(me, device)) {
                        result.put(devJo(device, me));
                    }
                }
                return answer("200").put("result", result);
            }
            case "GET deviceerror":
                return answer("200").put("result", new JSONArray(me.errors));
            case "DELETE falsebind": {
                List<String> ids = Arrays.asList(arg.split("_"));
                Iterator<Map<String, String>> it = me.errors.iterator();
                while (it.hasNext()) {
                    if (ids.contains(it.next().get("device_id"))) {
                        it.remove();
                    }
                }
                return answer("200");
            }
            case "PUT device": {
                Device device = mDevices.get(arg);
                if (device == null || !isBound(me, device)) {
                    return answer("500");
                }
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (!e.getKey().equals("device_id") && !e.getKey().equals("device_mac") && !e.getKey().equals("device_data")) {
                        device.info.put(e.getKey(), e.getValue());
                    }
                }
                return answer("200");
            }
            case "POST newbind":
                return bind(me, form.get("deviceid"), form.get("devicemac"), "1".equals(form.get("userstate")));
            case "POST bind":
                return bind(me, form.get("device_id"), form.get("device_mac"), false);
            case "POST addshare":
                return bind(me, form.get("device_id"), form.get("device_mac"), true);
            case "POST truebind":
                return answer(isBound(me, byId(form.get("deviceid"))) ? "200" : "404");
            case "DELETE bind": {
                Device device = byId(arg);
                if (!isBound(me, device)) {
                    return answer("404");
                }
                if (me.loginId.equals(device.owner)) {
                    device.owner = null;
                } else {
                    device.shared.remove(me.loginId);
                }
                return answer("200");
            }
            case "DELETE unbindzhu": {
                Device device = byId(arg);
                if (device == null || !me.loginId.equals(device.owner)) {
                    return answer("404");
                }
                dropShared(device, null);
                return answer("200");
            }
            case "POST lockdevice":
            case "POST unlockdevice": {
                Device device = byId(form.get("deviceid"));
                if (device == null || !me.loginId.equals(device.owner)) {
                    return answer("404");
                }
                device.info.put("device_lock", first.equals("lockdevice") ? "0" : "1");
                return answer("200");
            }
            case "GET shareuser": {
                Device device = byId(arg);
                if (device == null || !me.loginId.equals(device.owner)) {
                    return answer("404");
                }
                JSONArray result = new JSONArray();
                for (String loginId : device.shared) {
                    Account account = mAccounts.get(loginId);
                    result.put(new JSONObject().put("device_id", device.id).put("login_id", loginId)
                            .put("user_id", account.user.get("user_id")).putOpt("user_name", account.user.get("user_name")));
                }
                return answer("200").put("result", result);
            }
            case "POST unbindshare": {
                Device device = byId(form.get("deviceid"));
                if (device == null || !me.loginId.equals(device.owner)) {
                    return answer("404");
                }
                dropShared(device, form.get("shareid"));
                return answer("200");
            }
            case "GET deviceSn":
                for (Device device : mDevices.values()) {
                    if (arg.equals(device.info.get("device_sn"))) {
                        return answer("200");
                    }
                }
                return answer("404");
            case "GET company":
                return answer("200").put("result", new JSONObject().put("server_login", HOST).put("server_api", HOST)
                        .put("server_mq", "mqtt.devicecloud.example"));
            case "GET newversion": {
                JSONArray result = new JSONArray();
                for (Device device : mDevices.values()) {
                    if (isBound(me, device) && !FIRMWARE_VERSION.equals(device.info.get("device_wifi_version"))) {
                        result.put(new JSONObject().put("device_id", device.id).put("device_mac", device.mac)
                                .putOpt("device_name", device.info.get("device_name"))
                                .put("old_version", device.info.get("device_wifi_version"))
                                .put("firmware_version", FIRMWARE_VERSION)
                                .put("firmware_url", "https://" + HOST + "/files/firmware.bin")
                                .put("firmware_update_intro", "修复已知问题"));
                    }
                }
                return answer("200").put("result", result);
            }
            case "POST wpm": {
                if (form.get("city") == null || form.get("city").isEmpty()) {
                    return answer("400");
                }
                String[] w = mWeather.get(form.get("city"));
                if (w == null) {
                    return answer("404");
                }
                return answer("200").put("result", new JSONObject().put("temperature", w[0]).put("humidity", w[1])
                        .put("pm", w[2]).put("aqi", w[3]).put("weather_cond", w[4]).put("wind_direct", w[5]).put("wind_power", w[6]));
            }
            case "POST feedback":
                for (Map<String, String> f : mFeedback) {
                    if (f.get("title").equals(form.get("title")) && f.get("content").equals(form.get("content"))) {
                        return answer("404");
                    }
                }
                form.put("login_id", me.loginId);
                mFeedback.add(form);
                return answer("200");
            case "GET app":
                return mAppVersion.isEmpty() ? answer("404") : answer("200").put("result", new JSONObject(mAppVersion));
            case "POST cmd":
                return command(me, form);
            default:
                return answer("400");
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        Account account = mAccounts.get(form.get("login_id"));
        if (account == null) {
            return answer("404");
        }
        if (!account.pwd.equals(form.get("login_pwd"))) {
            return answer("500");
        }
        // 每次登录发新的token，之前的token失效
        account.token = UUID.randomUUID().toString();
        return answer("200").put("token", account.token);
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String loginId = form.get("login_id");
        if (loginId == null || form.get("login_pwd") == null || mAccounts.containsKey(loginId)) {
            return answer("500");
        }
        Account account = new Account(loginId, form.get("login_pwd"), String.valueOf(mNextId++));
        account.user.put("app_id", form.get("app_id"));
        mAccounts.put(loginId, account);
        return answer("200");
    }

    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String text = new String(body, Charset.forName("ISO-8859-1"));
        String marker = "filename=\"";
        int nameStart = text.indexOf(marker);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--" + BOUNDARY);
        if (contentType == null || !contentType.contains(BOUNDARY) || nameStart < 0 || start < 0 || end < start) {
            return answer("500");
        }
        String name = System.currentTimeMillis() + "_" + text.substring(nameStart + marker.length(), text.indexOf('"', nameStart + marker.length()));
        mFiles.put(name, Arrays.copyOfRange(body, start + 4, end));
        return answer("200").put("icon_url", "https://" + HOST + "/files/" + name);
    }

    private JSONObject getDevice(Account me, String[] seg) throws JSONException {
        if (seg.length < 3) {
            return answer("400");
        }
        for (Device device : mDevices.values()) {
            boolean match;
            switch (seg[1]) {
                case "id":
                    match = device.id.equals(seg[2]);
                    break;
                case "mac":
                    match = device.mac.equals(seg[2]);
                    break;
                case "sn":
                    match = seg[2].equals(device.info.get("device_sn"));
                    break;
                default:
                    match = false;
            }
            if (match) {
                return answer("200").put("result", devJo(device, me));
            }
        }
        return answer("404");
    }

    private JSONObject bind(Account me, String id, String mac, boolean shared) throws JSONException {
        Device device = mac != null ? mDevices.get(mac) : byId(id);
        if (device == null) {
            return answer("404");
        }
        if (isBound(me, device)) {
            return answer("500");
        }
        if (shared) {
            if (device.owner == null) {
                return answer("404");
            }
            if ("0".equals(device.info.get("device_lock"))) {
                return answer("502");
            }
            device.shared.add(me.loginId);
        } else {
            if (device.owner != null && "0".equals(device.info.get("device_lock"))) {
                return answer("502");
            }
            // 新主人添加后，原主人与共享用户被解绑
            Account oldOwner = device.owner != null ? mAccounts.get(device.owner) : null;
            if (oldOwner != null) {
                oldOwner.errors.add(errorRecord(device, "4", me.loginId));
            }
            dropShared(device, null);
            device.owner = me.loginId;
        }
        return answer("200");
    }

    /** Removes one shared user (by user id), or all of them when userId is null. */
    private void dropShared(Device device, String userId) {
        Iterator<String> it = device.shared.iterator();
        while (it.hasNext()) {
            Account account = mAccounts.get(it.next());
            if (userId == null || userId.equals(account.user.get("user_id"))) {
                account.errors.add(errorRecord(device, "3", device.owner));
                it.remove();
            }
        }
    }

    private Map<String, String> errorRecord(Device device, String state, String loginId) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("device_id", device.id);
        record.put("device_mac", device.mac);
        record.put("device_name", device.info.get("device_name"));
        record.put("device_state", state);
        record.put("product_id", PRODUCT_ID);
        record.put("login_id", loginId);
        return record;
    }

    private JSONObject command(Account me, Map<String, String> form) throws JSONException {
        Device device = byId(form.get("device_id"));
        if (device == null || !isBound(me, device) || form.get("commandv") == null) {
            return answer("400");
        }
        if (!device.online) {
            return answer("501");
        }
        JSONObject commandv = new JSONObject(form.get("commandv"));
        McuDataKefeng cmd = new McuDataKefeng();
        if (!"download".equals(commandv.optString("cmd")) || !cmd.mcuDecoder(commandv.opt("data"))) {
            return answer("400");
        }
        applyCommand(device, cmd);
        publishStatus(device);
        return answer("200");
    }

    /**
     * What the heater does with a command: a reset brings back the factory state, a clock
     * correction sets its clock, other fields are taken as set.
     */
    static void applyCommand(Device device, McuDataKefeng cmd) {
        if (Boolean.TRUE.equals(cmd.reset)) {
            device.state = defaultState();
        }
        if (cmd.clockCorrect != null) {
            device.clockOffset = cmd.clockCorrect.getTotalSecond() * 1000L
                    - new CustomClockCorrect(new Date()).getTotalSecond() * 1000L;
        }
        cmd.reset = null;
        cmd.clockCorrect = null;
        device.state.update(cmd);
        device.updateTime = System.currentTimeMillis();
    }

    /** The heater's status as the module reports it, with its clock at this moment. */
    static JSONObject statusPacket(Device device) throws JSONException {
        McuDataKefeng status = new McuDataKefeng();
        status.update(device.state);
        status.clockCorrect = new CustomClockCorrect(new Date(System.currentTimeMillis() + device.clockOffset));
        return new JSONObject().put(LierdaPacketEntity.KEY_CMD, "upload").put(LierdaPacketEntity.KEY_SN, device.nextSn())
                .put(LierdaPacketEntity.KEY_MAC, device.mac).put(LierdaPacketEntity.KEY_TIME, System.currentTimeMillis())
                .put(LierdaPacketEntity.KEY_DATA, status.mcuStatusCoder());
    }

    public synchronized void publishStatus(Device device) throws JSONException {
        publish(device, statusPacket(device));
    }

    private void publish(Device device, JSONObject packet) {
        try {
            if (mMqtt == null || !mMqtt.isConnected()) {
                mMqtt = new MqttClient(MQTT_URI, "cloud-standin", new MemoryPersistence());
                mMqtt.connect();
            }
            mMqtt.publish("sjw/" + device.mac, packet.toString().getBytes(UTF8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private Device byId(String id) {
        for (Device device : mDevices.values()) {
            if (device.id.equals(id)) {
                return device;
            }
        }
        return null;
    }

    private static boolean isBound(Account me, Device device) {
        return device != null && (me.loginId.equals(device.owner) || device.shared.contains(me.loginId));
    }

    /** The record of a device as the account me sees it. */
    private JSONObject devJo(Device device, Account me) throws JSONException {
        JSONObject jo = new JSONObject(device.info);
        McuDataKefeng status = new McuDataKefeng();
        status.update(device.state);
        status.clockCorrect = new CustomClockCorrect(new Date(device.updateTime + device.clockOffset));
        jo.put("device_id", device.id).put("device_mac", device.mac).put("product_id", PRODUCT_ID)
                .put("device_state", "0").put("device_online", device.online ? "1" : "0")
                .put("update_time", String.valueOf(device.updateTime / 1000))
                .put("device_data", status.mcuStatusCoder().toString())
                .putOpt("login_id", device.owner)
                .put("user_state", me != null && me.loginId.equals(device.owner) ? "0" : "1");
        return jo;
    }
}
