// Stands in for the data and rules of the exam service and the update service: accounts, SMS codes,
// exams and time slots, entry QR codes, invigilation plans and rooms, sign-ins, app versions.
// Loaded from data.json at start; every change stays in memory. Fields are public for tests.
package stubserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

public final class Store {

    /** A reply other than success: 400 for an unknown user id, other codes for business errors. */
    public static final class Fail extends RuntimeException {
        public final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class User {
        public String userId, loginNo, password, userName, userNo, phone, photo;
        public int isBind, beatTime;
        public transient boolean teacher, online;
        public transient long lastOnline;
        public transient Map<String, String> device;
    }

    public static final class Room {
        public String id, name, point, province, town, area, address;
    }

    public static final class Term {
        public String id, name, model, state;
        public int enter;
    }

    public static final class Session {
        public String room;
        public int start, end;
    }

    public static final class Plan {
        public String id, teacherId, termId;
        public int created;
        public List<Session> sessions;
    }

    public static final class Appt {
        public String id, userId, termId, recordId, project, manner, state, score, testTime, qualified, total, area, room;
        public int[][] slots;
        public Integer signAt;
        public String position, positionState, faceRate;
        /** Sign-in time (ms), 0 while unsigned; face is the photo that passed the face check. */
        public transient long signTime;
        public transient byte[] face;
    }

    public static final class App {
        public String version, log, mustUpdate, size, url;
    }

    private static final class Data {
        int qrTimeOut;
        List<User> students, teachers;
        List<Room> rooms;
        List<Term> terms;
        List<Plan> plans;
        List<Appt> appointments;
        Map<String, List<App>> apps;
    }

    /**
     * Every time in data.json is a count of minutes from this instant, which is rounded down to
     * the minute, so the exams stay near the current time on whatever day the stub runs.
     */
    public final long base = System.currentTimeMillis() / 60000 * 60000;
    public final int qrTimeOut;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final Map<String, Term> terms = new LinkedHashMap<>();
    public final List<Plan> plans;
    public final Map<String, Appt> appts = new LinkedHashMap<>();
    public final Map<String, List<App>> apps;
    /** phone -> SMS code not yet used */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** entry QR code -> {appointmentId, expiry ms} */
    public final Map<String, String[]> qrCodes = new HashMap<>();
    /** face order number -> {userId, faceId, faceState (null until reported)} */
    public final Map<String, String[]> faceOrders = new HashMap<>();
    /** "userId/appointmentId" -> reported push states */
    public final Map<String, List<String>> pushStates = new HashMap<>();
    /** appointmentId -> reported camera states */
    public final Map<String, List<String>> cameraStates = new HashMap<>();
    /** appointmentId -> uploaded screenshots */
    public final Map<String, List<byte[]>> screenshots = new HashMap<>();
    /** request path -> how many requests came for it */
    public final Map<String, Integer> hits = new HashMap<>();

    private final PrivateKey key;
    private final SecureRandom random = new SecureRandom();

    Store(Path data, Path keyFile) throws Exception {
        Data d = new Gson().fromJson(new String(Files.readAllBytes(data), StandardCharsets.UTF_8), Data.class);
        qrTimeOut = d.qrTimeOut;
        d.teachers.forEach(u -> u.teacher = true);
        for (List<User> list : Arrays.asList(d.students, d.teachers))
            for (User u : list) {
                if (u.phone == null) u.phone = "";
                users.put(u.userId, u);
            }
        d.rooms.forEach(r -> rooms.put(r.id, r));
        d.terms.forEach(t -> terms.put(t.id, t));
        plans = d.plans;
        for (Appt a : d.appointments) {
            if (a.signAt != null) a.signTime = at(a.signAt);
            appts.put(a.id, a);
        }
        apps = d.apps;
        key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Files.readAllBytes(keyFile))));
    }

    // ---- helpers ----

    long at(int minutes) {
        return base + minutes * 60000L;
    }

    /**
     * A slot's start and end (ms). The app compares a slot's times within its date, so a slot never
     * crosses midnight: it ends at 23:59 if the server started before that midnight, else starts at 00:00.
     */
    long[] span(int start, int end) {
        long s = at(start), e = at(end);
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(e);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        long m = midnight.getTimeInMillis() / 60000 * 60000;
        if (s < m && e > m) {
            if (base < m) e = m - 60000;
            else s = m;
        }
        return new long[]{s, e};
    }

    static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    static String time(long time) {
        return fmt("yyyy-MM-dd HH:mm", time);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data, String message) {
        return map("msgCode", 200, "message", message, "data", data);
    }

    static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    String decrypt(String v) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(v.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Looks an id up as sent, or else as RSA-encrypted with the app's public key. */
    <T> T byId(Map<String, T> m, String id) {
        T t = m.get(id);
        if (t == null && !id.isEmpty()) {
            String plain = decrypt(id);
            if (plain != null) t = m.get(plain);
        }
        return t;
    }

    /** A known user of the given role (of either role for null), else 400. */
    User user(String id, Boolean teacher) {
        User u = byId(users, id);
        if (u == null || teacher != null && u.teacher != teacher) throw new Fail(400, "登录已过期，请重新登录");
        return u;
    }

    Appt appt(User u, String id) {
        Appt a = byId(appts, id);
        if (a == null || !a.userId.equals(u.userId)) throw new Fail(300, "未找到该考试预约");
        return a;
    }

    User byLoginNo(String loginNo) {
        return users.values().stream().filter(u -> u.loginNo.equals(loginNo)).findFirst()
                .orElseThrow(() -> new Fail(300, "账号不存在"));
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
        return b.toString();
    }

    String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    static <T> List<T> add(Map<String, List<T>> m, String key, T value) {
        List<T> list = m.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(value);
        return list;
    }

    /** "1" before the start, "2" during, "3" after the end. */
    String timeFlag(long start, long end) {
        long now = System.currentTimeMillis();
        return now < start ? "1" : now < end ? "2" : "3";
    }

    /** Whole minutes from the start to now: -20 means 20 minutes before the start. */
    String minuteTime(long start) {
        return String.valueOf(Math.floorDiv(System.currentTimeMillis() - start, 60000L));
    }

    String headImage(User u) {
        return u.photo == null ? "" : "https://api-host.example/stub/img/head/" + u.userId + ".png";
    }

    // ---- accounts ----

    Object login(Map<String, String> p, boolean teacher) {
        User u = users.values().stream().filter(x -> x.teacher == teacher && x.loginNo.equals(arg(p, "loginNo")))
                .findFirst().orElseThrow(() -> new Fail(300, "账号不存在"));
        if (!u.password.equalsIgnoreCase(arg(p, "password"))) throw new Fail(300, "密码错误");
        u.online = true;
        u.lastOnline = System.currentTimeMillis();
        u.device = new HashMap<>(p);
        u.device.remove("password");
        return ok(map("userId", u.userId, "isBind", u.isBind, "beatTime", u.beatTime, "userName", u.userName,
                "headImage", headImage(u), "userNo", u.userNo), "登录成功");
    }

    /** Checks a phone the user entered: well formed, the account's own if it has one, nobody else's. */
    void checkPhone(User u, String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(300, "手机号格式不正确");
        if (!u.phone.isEmpty() && !u.phone.equals(phone)) throw new Fail(300, "手机号与该账号绑定的手机号不一致");
        if (users.values().stream().anyMatch(x -> x != u && phone.equals(x.phone))) throw new Fail(300, "该手机号已被其他账号绑定");
    }

    void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Fail(300, "验证码错误");
    }

    Object getSmsCode(Map<String, String> p) {
        User u = byLoginNo(arg(p, "loginNo"));
        String phone = arg(p, "phoneNo");
        if (phone.isEmpty()) {
            if (u.phone.isEmpty()) throw new Fail(300, "该账号未绑定手机号");
            phone = u.phone;
        } else checkPhone(u, phone);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is only printed to the console, not sent as an SMS, even though the reply says
        // it was sent.
        System.out.println("[stub-sms] to " + phone + " (account " + u.loginNo + "): verification code " + code);
        return ok(null, "验证码已发送");
    }

    Object resetPassword(Map<String, String> p) {
        User u = byLoginNo(arg(p, "loginNo"));
        if (u.phone.isEmpty()) throw new Fail(300, "该账号未绑定手机号");
        checkCode(u.phone, arg(p, "smsCode"));
        if (!arg(p, "passworda").equals(arg(p, "passwordb"))) throw new Fail(300, "两次输入的密码不一致");
        u.password = arg(p, "passworda").toUpperCase(Locale.ROOT);
        smsCodes.remove(u.phone);
        return ok(null, "密码重置成功");
    }

    Object bindAccount(Map<String, String> p) {
        User u = user(arg(p, "userId"), false);
        if (!u.loginNo.equals(arg(p, "loginNo"))) throw new Fail(300, "登录账号与当前用户不一致");
        String phone = arg(p, "phoneNo");
        checkPhone(u, phone);
        checkCode(phone, arg(p, "smsCode"));
        if (!arg(p, "passworda").equals(arg(p, "passwordb"))) throw new Fail(300, "两次输入的密码不一致");
        u.password = arg(p, "passworda").toUpperCase(Locale.ROOT);
        u.phone = phone;
        u.isBind = 1;
        smsCodes.remove(phone);
        return ok(null, "绑定成功");
    }

    Object online(Map<String, String> p, boolean online) {
        User u = byId(users, arg(p, "userId"));
        if (u == null) throw new Fail(400, "登录已过期，请重新登录");
        u.online = online;
        u.lastOnline = System.currentTimeMillis();
        return ok(null, online ? "在线" : "退出成功");
    }

    // ---- student side ----

    /** A stored result (3 passed, 4 under review, 5 being marked, 6 failed), else 1 during a slot, 0 before one, 5 after all. */
    String testState(Appt a) {
        if (a.state != null) return a.state;
        long now = System.currentTimeMillis();
        String state = "5";
        for (int[] slot : a.slots) {
            long[] span = span(slot[0], slot[1]);
            if (now >= span[0] && now < span[1]) return "1";
            if (now < span[0]) state = "0";
        }
        return state;
    }

    Object getMyExamPlanList(Map<String, String> p) {
        User u = user(arg(p, "userId"), null); // the exam tab asks for both lists: the other role's is empty
        List<Object> examList = new ArrayList<>();
        for (Term t : terms.values()) {
            List<Object> tests = new ArrayList<>();
            for (Appt a : appts.values()) {
                if (!a.userId.equals(u.userId) || !a.termId.equals(t.id)) continue;
                List<Object> timeList = new ArrayList<>();
                for (int[] slot : a.slots) {
                    long[] span = span(slot[0], slot[1]);
                    timeList.add(map("endDt", fmt("HH:mm", span[1]), "startDt", fmt("HH:mm", span[0]), "examDt", fmt("yyyy-MM-dd", span[0])));
                }
                tests.add(map("RECORD_ID", a.recordId, "EXAM_MANNER", a.manner, "TEST_STATE", testState(a),
                        "APPOINTMENT_ID", a.id, "PROJECT_NAME", a.project, "TEST_SCORE", a.score, "TEST_TIME", a.testTime,
                        "QUALIFIED_POINT", a.qualified, "TEST_POINT", a.total, "timeList", timeList, "EXAM_AREA", a.area));
            }
            if (!tests.isEmpty())
                examList.add(map("TERM_ID", t.id, "TERM_NAME", t.name, "ENTER_TIME", fmt("yyyy-MM-dd HH:mm:ss", at(t.enter)),
                        "EXAM_MODEL", t.model, "TERM_STATE", t.state, "testList", tests));
        }
        return ok(map("examList", examList), "查询成功");
    }

    Object getMyExamFaceInfo(Map<String, String> p) throws Exception {
        User u = user(arg(p, "userId"), false);
        if (u.photo == null) throw new Fail(300, "未上传证件照，无法进行人脸核身");
        String orderNo = "ORD" + System.currentTimeMillis() + randomText(6);
        // The faceId is made up locally from random text rather than obtained from the
        // face-verification cloud service.
        String faceId = randomText(32);
        String nonce = randomText(32);
        faceOrders.put(orderNo, new String[]{u.userId, faceId, null});
        return ok(map("NONCE_STR", nonce, "USER_ID", u.userId, "ORDER_NO", orderNo, "SIGN_ID", md5(nonce + orderNo + faceId),
                "FACE_ID", faceId, "code", "0", "FACE_INFO_ID", "FI" + u.userId), "查询成功");
    }

    Object updateFaceState(Map<String, String> p) {
        String[] order = faceOrders.get(arg(p, "orderNo"));
        if (order == null || !order[1].equals(arg(p, "faceId"))) throw new Fail(300, "人脸核身订单不存在");
        order[2] = arg(p, "faceState");
        return ok(null, "更新成功");
    }

    Object getExamAppointmentQrcode(Map<String, String> p) {
        Appt a = appt(user(arg(p, "userId"), false), arg(p, "appointmentId"));
        String code = randomText(24);
        qrCodes.put(code, new String[]{a.id, String.valueOf(System.currentTimeMillis() + qrTimeOut * 1000L)});
        return ok(map("authorizeQrcode", "https://api-host.example/app/exam/qrcode?code=" + code, "timeOut", qrTimeOut), "查询成功");
    }

    Object getAppPushUrl(Map<String, String> p) {
        User u = user(arg(p, "userId"), false);
        Appt a = appt(u, arg(p, "appointmentId"));
        return ok(map("pushUrl", "rtmp://api-host.example/live/" + a.id + "_" + u.userId), "查询成功");
    }

    Object pushStateNotice(Map<String, String> p) {
        User u = user(arg(p, "userId"), false);
        Appt a = appt(u, arg(p, "appointmentId"));
        add(pushStates, u.userId + "/" + a.id, arg(p, "state"));
        return ok(null, "操作成功");
    }

    Object cameraStateNotice(Map<String, String> p) {
        Appt a = byId(appts, arg(p, "appointmentId"));
        if (a == null) throw new Fail(300, "未找到该考试预约");
        add(cameraStates, a.id, arg(p, "state"));
        return ok(null, "操作成功");
    }

    Object uploadScreenshotImg(Map<String, String> p) {
        Appt a = byId(appts, arg(p, "appointmentId"));
        if (a == null) throw new Fail(300, "未找到该考试预约");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(arg(p, "imgFile").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) throw new Fail(300, "截图数据有误");
        add(screenshots, a.id, img);
        return ok(null, "上传成功");
    }

    // ---- invigilation side ----

    boolean inSession(Appt a, Session s) {
        return s.room.equals(a.room) && Arrays.stream(a.slots).anyMatch(slot -> slot[0] == s.start);
    }

    List<Appt> members(Session s) {
        return appts.values().stream().filter(a -> inSession(a, s)).collect(Collectors.toList());
    }

    /** The session of a room starting at the given "yyyy-MM-dd HH:mm", among the teacher's plans (or all, for null). */
    Session session(User teacher, String termId, String roomId, String start) {
        for (Plan plan : plans) {
            if (teacher != null && !plan.teacherId.equals(teacher.userId)) continue;
            if (!termId.isEmpty() && !plan.termId.equals(termId)) continue;
            for (Session s : plan.sessions)
                if (s.room.equals(roomId) && time(span(s.start, s.end)[0]).equals(start)) return s;
        }
        throw new Fail(300, "未找到该考场");
    }

    Map<String, Object> roomBean(Session s) {
        Room r = rooms.get(s.room);
        List<Appt> members = members(s);
        long signed = members.stream().filter(a -> a.signTime != 0).count();
        List<Object> projects = members.stream().map(a -> a.project).distinct()
                .map(name -> map("PROJECT_NAME", name)).collect(Collectors.toList());
        long[] span = span(s.start, s.end);
        return map("noSignCount", String.valueOf(members.size() - signed), "TIME_FLG", timeFlag(span[0], span[1]),
                "TEST_START_TIME", time(span[0]), "EXAM_ROOM_NAME", r.name, "EXAM_POINT_NAME", r.point,
                "MINUTE_TIME", minuteTime(span[0]), "studCount", String.valueOf(members.size()),
                "signCount", String.valueOf(signed), "TEST_END_TIME", time(span[1]), "EXAM_ROOM_ID", r.id,
                "projectList", projects);
    }

    List<Object> students(Session s, String signed, String name) {
        List<Object> list = new ArrayList<>();
        long[] span = span(s.start, s.end);
        String flag = timeFlag(span[0], span[1]);
        for (Appt a : members(s)) {
            User u = users.get(a.userId);
            String sign = a.signTime != 0 ? "1" : "0";
            if (!signed.isEmpty() && !signed.equals(sign)) continue;
            if (!name.isEmpty() && !u.userName.contains(name) && !u.userNo.contains(name)) continue;
            list.add(map("USER_NO", u.userNo, "USER_NAME", u.userName, "IS_LIVE_SIGN", sign,
                    "TIME_FLG", flag, "USER_ID", u.userId, "APPOINTMENT_ID", a.id));
        }
        return list;
    }

    Object getExamPlanList(Map<String, String> p) {
        User u = user(arg(p, "userId"), null);
        List<Object> planList = new ArrayList<>();
        for (Plan plan : plans) {
            if (!plan.teacherId.equals(u.userId)) continue;
            planList.add(map("TEACH_ID", plan.id, "TERM_ID", plan.termId, "TERM_NAME", terms.get(plan.termId).name,
                    "CREATED_DT", fmt("yyyy-MM-dd HH:mm:ss", at(plan.created)),
                    "roomList", plan.sessions.stream().map(this::roomBean).collect(Collectors.toList())));
        }
        return ok(map("planList", planList), "查询成功");
    }

    Object getExamRoomDetail(Map<String, String> p) {
        User teacher = user(arg(p, "userId"), true);
        Session s = session(teacher, arg(p, "TERM_ID"), arg(p, "EXAM_ROOM_ID"), arg(p, "TEST_START_TIME"));
        Map<String, Object> bean = roomBean(s);
        bean.put("signStudList", students(s, "1", ""));
        bean.put("noStudList", students(s, "0", ""));
        return ok(bean, "查询成功");
    }

    Object getExamRoomStud(Map<String, String> p) {
        User teacher = user(arg(p, "userId"), true);
        Session s = session(teacher, arg(p, "TERM_ID"), arg(p, "EXAM_ROOM_ID"), arg(p, "TEST_START_TIME"));
        return ok(map("studList", students(s, arg(p, "IS_LIVE_SIGN"), arg(p, "USER_NAME"))), "查询成功");
    }

    /** The code of an entry QR, or a student's id (manual sign-in), to the student's exam address. */
    Object qrCode(Map<String, String> p) {
        String scanned = arg(p, "USER_ID");
        String[] code = qrCodes.get(scanned);
        Appt a;
        if (code != null) {
            if (System.currentTimeMillis() > Long.parseLong(code[1])) throw new Fail(300, "二维码已过期，请考生刷新后重新出示");
            a = appts.get(code[0]);
        } else {
            User u = byId(users, scanned);
            if (u == null || u.teacher) throw new Fail(300, "无效的二维码");
            long now = System.currentTimeMillis();
            // Exams the student is already signed into are passed over (two may be at the same time).
            a = appts.values().stream().filter(x -> x.userId.equals(u.userId) && x.room != null && x.signTime == 0)
                    .min(Comparator.comparingLong(x -> Arrays.stream(x.slots)
                            .map(slot -> span(slot[0], slot[1])).mapToLong(span -> now < span[0] ? span[0] - now : Math.max(0, now - span[1]))
                            .min().orElse(Long.MAX_VALUE))).orElse(null);
        }
        if (a == null || a.room == null) throw new Fail(300, "该考生没有考场安排");
        Room r = rooms.get(a.room);
        return ok(map("PROVINCE", r.province, "TOWN", r.town, "AREA", r.area, "ADDRESS", r.address,
                "USER_ID", a.userId, "EXAM_ROOM_NAME", r.name), "查询成功");
    }

    Appt member(Map<String, String> p) {
        Session s = session(null, "", arg(p, "EXAM_ROOM_ID"), arg(p, "TEST_START_TIME"));
        User u = byId(users, arg(p, "USER_ID"));
        return u == null ? null : members(s).stream().filter(a -> a.userId.equals(u.userId)).findFirst().orElse(null);
    }

    Object clockPosition(Map<String, String> p) {
        Appt a = member(p);
        if (a == null) return ok(map("checkResult", "1", "checkMsg", "该考生不是本场次考生，不能签到"), "查询成功");
        a.position = arg(p, "CLOCK_POSITION");
        a.positionState = arg(p, "POSITION_STATE");
        return "1".equals(a.positionState) ? ok(map("checkResult", "0", "checkMsg", "位置有效"), "打卡成功")
                : ok(map("checkResult", "2", "checkMsg", "位置无效，请在考点附近签到"), "打卡成功");
    }

    /** Face matching stand-in: the student's stored photo scores 100, anything else 0. */
    Object clockFace(Map<String, String> p) {
        Appt a = member(p);
        if (a == null) return ok(map("faceRate", "0", "checkResult", "4"), "比对完成");
        User u = users.get(a.userId);
        if (u.photo == null) return ok(map("faceRate", "0", "checkResult", "2"), "比对完成");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(arg(p, "imgFile").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return ok(map("faceRate", "0", "checkResult", "1"), "比对完成");
        }
        if (!Arrays.equals(img, Base64.getDecoder().decode(u.photo))) return ok(map("faceRate", "0", "checkResult", "3"), "比对完成");
        a.faceRate = "100";
        a.face = img;
        a.signTime = System.currentTimeMillis();
        return ok(map("faceRate", "100", "checkResult", "0"), "签到成功");
    }

    Object getSignDetail(Map<String, String> p) {
        Appt a = byId(appts, arg(p, "APPOINTMENT_ID"));
        if (a == null || a.room == null) throw new Fail(300, "未找到签到记录");
        User u = users.get(a.userId);
        Room r = rooms.get(a.room);
        int[] slot = Arrays.stream(a.slots).filter(x -> plans.stream().anyMatch(plan -> plan.sessions.stream()
                .anyMatch(s -> s.room.equals(a.room) && s.start == x[0]))).findFirst().orElse(a.slots[0]);
        boolean signed = a.signTime != 0;
        long[] span = span(slot[0], slot[1]);
        return ok(map("EXAM_ROOM_NAME", r.name, "EXAM_POINT_NAME", r.point, "TEST_START_TIME", time(span[0]),
                "TEST_END_TIME", time(span[1]), "PROJECT_NAME", a.project, "USER_NO", u.userNo, "USER_NAME", u.userName,
                "HEAD_IMAGE", headImage(u), "ADDRESS", r.province + r.town + r.area + r.address, "IS_LIVE_SIGN", signed ? "1" : "0",
                "FACE_RATE", a.faceRate, "FACE_URL", signed ? "https://api-host.example/stub/img/face/" + a.id + ".png" : null,
                "CLOCK_POSITION", a.position, "POSITION_STATE", a.positionState,
                "SIGN_TIME", signed ? fmt("yyyy-MM-dd HH:mm:ss", a.signTime) : null), "查询成功");
    }

    /** Head images (/stub/img/head/{userId}.png) and sign-in faces (/stub/img/face/{appointmentId}.png). */
    byte[] image(String kind, String id) {
        if (kind.equals("head") && users.containsKey(id) && users.get(id).photo != null)
            return Base64.getDecoder().decode(users.get(id).photo);
        Appt a = appts.get(id);
        if (kind.equals("face") && a != null && a.signTime != 0)
            return a.face != null ? a.face : image("head", a.userId);
        return null;
    }

    // ---- update service ----

    static int compareVersions(String x, String y) {
        String[] a = x.split("\\."), b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The newest version for the app code, as the bare AppUpdateBean (not wrapped). */
    Object getNewApp(Map<String, String> p) {
        List<App> versions = apps.get(arg(p, "appcode"));
        if (versions == null) return map("code", "300", "msg", "未知的应用：" + arg(p, "appcode"));
        App newest = versions.stream().max((x, y) -> compareVersions(x.version, y.version)).get();
        String current = arg(p, "version");
        boolean newer = current.isEmpty() || !current.matches("[\\d.]+") || compareVersions(newest.version, current) > 0;
        return map("userVersion", newest.version, "upDataLog", newest.log, "mustUpdate", newest.mustUpdate, "code", "200",
                "msg", newer ? "发现新版本" : "已是最新版本", "url", newest.url, "size", newest.size, "version", current);
    }
}
