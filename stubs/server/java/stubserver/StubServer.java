// Stands in for the exam service (https://api-host.example) and the update service
// (https://update-host.example) that the app talks to: HTTPS on 127.0.0.1:443, routing, form and
// query parsing, replies. The data and rules are in Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class StubServer {

    private static final String CLIENT = "/app/exam/client/api/";
    private static final String INVIGILATION = "/app/exam/invigilation/api/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpsServer server;
    private static Store store;

    private StubServer() {
    }

    /** Starts the server once and returns when it listens; returns at once if a stub server already holds the port. */
    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("stub.port", 443);
        HttpsServer s = null;
        try {
            s = HttpsServer.create();
            try {
                s.bind(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (isStubServer(port)) return;
                throw e;
            }
            store = load();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] password = System.getProperty("stub.password", "changeit").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server/server.p12"))) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            if (s != null) s.stop(0);
            throw new IllegalStateException("stub server could not start on port " + port + ": " + e, e);
        }
    }

    /** The data and records of the server running in this JVM (null if another process serves). */
    public static synchronized Store store() {
        return store;
    }

    /** Goes back to the data as data.json holds it, with times counted from now. */
    public static synchronized void reset() {
        try {
            store = load();
        } catch (Exception e) {
            throw new IllegalStateException("stub server data: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (store() == null) {
            System.out.println("A stub server already listens on 127.0.0.1:" + Integer.getInteger("stub.port", 443));
            return;
        }
        System.out.println("Stub server listening on https://127.0.0.1:" + server.getAddress().getPort()
                + " for api-host.example and update-host.example");
        new CountDownLatch(1).await();
    }

    private static Store load() throws Exception {
        return new Store(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")),
                Paths.get(System.getProperty("stub.key", "stubs/server/rsa_private_pkcs8.b64")));
    }

    private static boolean isStubServer(int port) {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            try (Socket socket = ssl.getSocketFactory().createSocket("127.0.0.1", port)) {
                socket.setSoTimeout(3000);
                socket.getOutputStream().write("GET /stub/ping HTTP/1.0\r\nHost: api-host.example\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("stubserver");
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Form and query fields named "formMap.x", as the app sends them, become x. */
    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.startsWith("formMap.")) into.put(name.substring("formMap.".length()), value);
        }
    }

    private static Object route(Store s, String path, Map<String, String> p) throws Exception {
        switch (path) {
            case CLIENT + "login.do": return s.login(p, false);
            case CLIENT + "getSmsCode.do": return s.getSmsCode(p);
            case CLIENT + "resetPassword.do": return s.resetPassword(p);
            case CLIENT + "bindAccountInfo.do": return s.bindAccount(p);
            case CLIENT + "loginOut.do": return s.online(p, false);
            case CLIENT + "cacheUserOnline.do": return s.online(p, true);
            case CLIENT + "getMyExamPlanList.do": return s.getMyExamPlanList(p);
            case CLIENT + "getMyExamFaceInfo.do": return s.getMyExamFaceInfo(p);
            case CLIENT + "updateFaceState.do": return s.updateFaceState(p);
            case CLIENT + "getExamAppointmentQrcode.do": return s.getExamAppointmentQrcode(p);
            case CLIENT + "getAppPushUrl.do": return s.getAppPushUrl(p);
            case CLIENT + "pushStateNotice.do": return s.pushStateNotice(p);
            case CLIENT + "cameraStateNotice.do": return s.cameraStateNotice(p);
            case CLIENT + "uploadScreenshotImg.do": return s.uploadScreenshotImg(p);
            case INVIGILATION + "login.do": return s.login(p, true);
            case INVIGILATION + "qrCode.do": return s.qrCode(p);
            case INVIGILATION + "getExamPlanList.do": return s.getExamPlanList(p);
            case INVIGILATION + "getExamRoomDetail.do": return s.getExamRoomDetail(p);
            case INVIGILATION + "getExamRoomStud.do": return s.getExamRoomStud(p);
            case INVIGILATION + "clockPosition.do": return s.clockPosition(p);
            case INVIGILATION + "clockFace.do": return s.clockFace(p);
            case INVIGILATION + "getSignDetail.do": return s.getSignDetail(p);
            case "/appstore/getnewapp.do": return s.getNewApp(p);
            default: return null;
        }
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Store s = store();
            int status = 200;
            String type = "application/json;charset=UTF-8";
            byte[] body;
            Object reply;
            synchronized (s) {
                s.hits.merge(path, 1, Integer::sum);
                try {
                    reply = route(s, path, p);
                } catch (Store.Fail f) {
                    reply = Store.map("msgCode", f.code, "message", f.getMessage(), "data", null);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    reply = Store.map("msgCode", 500, "message", "服务器内部错误：" + e, "data", null);
                }
            }
            if (reply != null) {
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                Object code = reply instanceof Map ? ((Map<?, ?>) reply).get("msgCode") : null;
                System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + (code != null ? code : "200"));
            } else if (path.equals("/stub/ping")) {
                body = "stubserver".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.startsWith("/appstore/download/")) {
                body = ("stub package " + path.substring("/appstore/download/".length())).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else {
                String[] parts = path.split("/");
                synchronized (s) {
                    body = path.startsWith("/stub/img/") && parts.length == 5 && parts[4].endsWith(".png")
                            ? s.image(parts[3], parts[4].substring(0, parts[4].length() - 4)) : null;
                }
                type = "image/png";
                if (body == null) {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.out.println("[stub-server] " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }
}
