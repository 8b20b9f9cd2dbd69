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
        HttpsServer httpsServer = null;
        try {
            httpsServer = HttpsServer.create();
            try {
                httpsServer.bind(new InetSocketAddress("127.0.0.1", port), 0);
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
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            httpsServer.createContext("/", StubServer::handle);
            httpsServer.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            httpsServer.start();
            server = httpsServer;
        } catch (Exception e) {
            if (httpsServer != null) httpsServer.stop(0);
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

    private static Object route(Store store, String path, Map<String, String> params) throws Exception {
        switch (path) {
            case CLIENT + "login.do": return store.login(params, false);
            case CLIENT + "getSmsCode.do": return store.getSmsCode(params);
            case CLIENT + "resetPassword.do": return store.resetPassword(params);
            case CLIENT + "bindAccountInfo.do": return store.bindAccount(params);
            case CLIENT + "loginOut.do": return store.online(params, false);
            case CLIENT + "cacheUserOnline.do": return store.online(params, true);
            case CLIENT + "getMyExamPlanList.do": return store.getMyExamPlanList(params);
            case CLIENT + "getMyExamFaceInfo.do": return store.getMyExamFaceInfo(params);
            case CLIENT + "updateFaceState.do": return store.updateFaceState(params);
            case CLIENT + "getExamAppointmentQrcode.do": return store.getExamAppointmentQrcode(params);
            case CLIENT + "getAppPushUrl.do": return store.getAppPushUrl(params);
            case CLIENT + "pushStateNotice.do": return store.pushStateNotice(params);
            case CLIENT + "cameraStateNotice.do": return store.cameraStateNotice(params);
            case CLIENT + "uploadScreenshotImg.do": return store.uploadScreenshotImg(params);
            case INVIGILATION + "login.do": return store.login(params, true);
            case INVIGILATION + "qrCode.do": return store.qrCode(params);
            case INVIGILATION + "getExamPlanList.do": return store.getExamPlanList(params);
            case INVIGILATION + "getExamRoomDetail.do": return store.getExamRoomDetail(params);
            case INVIGILATION + "getExamRoomStud.do": return store.getExamRoomStud(params);
            case INVIGILATION + "clockPosition.do": return store.clockPosition(params);
            case INVIGILATION + "clockFace.do": return store.clockFace(params);
            case INVIGILATION + "getSignDetail.do": return store.getSignDetail(params);
            case "/appstore/getnewapp.do": return store.getNewApp(params);
            default: return null;
        }
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Store store = store();
            int status = 200;
            String type = "application/json;charset=UTF-8";
            byte[] body;
            Object reply;
            synchronized (store) {
                store.hits.merge(path, 1, Integer::sum);
                try {
                    reply = route(store, path, params);
                } catch (Store.Fail fail) {
                    reply = Store.map("msgCode", fail.code, "message", fail.getMessage(), "data", null);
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
                synchronized (store) {
                    body = path.startsWith("/stub/img/") && parts.length == 5 && parts[4].endsWith(".png")
                            ? store.image(parts[3], parts[4].substring(0, parts[4].length() - 4)) : null;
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
