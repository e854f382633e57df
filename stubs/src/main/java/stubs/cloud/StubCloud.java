/*
 * Stand-in for the operator's cloud (stubs/), written from this project's callers: the registration
 * server (TCP frames of a 4-byte big-endian length and a JSON body), the access token service (HTTP)
 * and the WoCloud storage API (StorageApi), all on loopback.
 * Settings (system properties): serviceName, serviceCode, cloudPort, tokenPort, storagePort, dataDir.
 */
package stubs.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.smarthome.proxy.impl.PBKDF2Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubCloud {

    private static final String TOKEN_PATH = "/rest/smartgateway/1.0/woyunstorage/";

    private final String serviceName;

    private final String serviceCode;

    private final int cloudPort;

    private final int tokenPort;

    private final StorageApi storage;

    /** the last challenge code given to each MAC */
    private final Map<String, String> challenges = new ConcurrentHashMap<String, String>();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final SecureRandom random = new SecureRandom();

    private ServerSocket registry;

    private Thread acceptor;

    private HttpServer tokenServer;

    public StubCloud(Properties settings) throws IOException {
        serviceName = settings.getProperty("serviceName", "com.huawei.smarthome.storage.wocloud");
        serviceCode = settings.getProperty("serviceCode", serviceName);
        cloudPort = Integer.parseInt(settings.getProperty("cloudPort", "8800"));
        tokenPort = Integer.parseInt(settings.getProperty("tokenPort", "9000"));
        String dataDir = settings.getProperty("dataDir");
        Path data = dataDir == null ? Files.createTempDirectory("wocloud") : Files.createDirectories(Path.of(dataDir));
        storage = new StorageApi(Integer.parseInt(settings.getProperty("storagePort", "80")), data, tokens);
    }

    public void start() throws IOException {
        registry = new ServerSocket(cloudPort, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptDevices, "stub-cloud-registry");
        acceptor.setDaemon(true);
        acceptor.start();
        tokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tokenPort), 0);
        tokenServer.createContext(TOKEN_PATH, this::handleToken);
        tokenServer.setExecutor(Executors.newCachedThreadPool());
        tokenServer.start();
        storage.start();
    }

    /** Stops the servers; the registration port is free when it returns. */
    public void stop() throws IOException, InterruptedException {
        registry.close();
        acceptor.join();
        tokenServer.stop(0);
        storage.stop();
    }

    /** Stops or starts the storage API alone, as when the storage servers are out of reach. */
    public void setStorageReachable(boolean reachable) throws IOException {
        if (reachable) {
            storage.start();
        } else {
            storage.stop();
        }
    }

    /** Makes every access token given so far invalid, as their expiry would. */
    public void revokeTokens() {
        tokens.clear();
    }

    private void acceptDevices() {
        while (!registry.isClosed()) {
            try {
                final Socket device = registry.accept();
                Thread session = new Thread(() -> serveDevice(device), "stub-cloud-device");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveDevice(Socket device) {
        try (Socket socket = device) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] answer = answer(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8);
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            // the device closed the connection
        }
    }

    private JsonObject answer(JsonObject request) {
        String method = text(request, "RPCMethod");
        String mac = text(request, "MAC");
        JsonObject answer = new JsonObject();
        answer.addProperty("RPCMethod", method);
        answer.addProperty("ServiceName", text(request, "ServiceName"));
        String result = "-1";
        if (!serviceName.equals(text(request, "ServiceName"))) {
            result = "-2";
        } else if ("Boot".equals(method) && mac != null) {
            String challenge = HexFormat.of().formatHex(random.generateSeed(8));
            challenges.put(mac, challenge);
            answer.addProperty("ChallengeCode", challenge);
            result = "0";
        } else if ("Register".equals(method)) {
            String challenge = mac == null ? null : challenges.get(mac);
            boolean valid = challenge != null && md5(challenge + serviceCode).equals(text(request, "CheckServiceCode"));
            result = valid ? "0" : "-2";
        }
        answer.addProperty("Result", result);
        System.out.println("stub cloud: " + method + " from " + mac + " -> " + result);
        return answer;
    }

    private void handleToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.getOrDefault("clientId", "");
        String mac = clientId.endsWith("_" + serviceName)
                ? clientId.substring(0, clientId.length() - serviceName.length() - 1) : "";
        String challenge = challenges.get(mac);
        JsonObject answer = new JsonObject();
        if (challenge != null && PBKDF2Util.encrypt(mac + serviceName, challenge.getBytes()).equals(form.get("token"))) {
            String token = HexFormat.of().formatHex(random.generateSeed(16));
            tokens.add(token);
            answer.addProperty("accessToken", token);
            answer.addProperty("expiresIn", 3600);
            answer.addProperty("refreshToken", HexFormat.of().formatHex(random.generateSeed(16)));
            answer.addProperty("errCode", 0);
        } else {
            answer.addProperty("errCode", 1);
        }
        StorageApi.send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new StubCloud(System.getProperties()).start();
        System.out.println("stub cloud ready");
    }
}
