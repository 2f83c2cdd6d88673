/*
 * Replacement of the app's backend, which can't be had here: a small server written from the
 * app's own calls (../shared/SERVER-API.md). One port answers both the HTTP API and the push line
 * protocol (the app's develop mode). State lives in memory for the run, seeded from seed.json.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=kparserver.KparServer
 */
package kparserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KparServer {

    /** The port of the app's setting server_port (res/values/settings.xml). */
    public static final int PORT = 18090;

    final Store store;

    private final ServerSocket serverSocket;

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public KparServer(int port, Path home) throws IOException {
        store = new Store(home);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
    }

    public static void main(String[] args) throws IOException {
        KparServer server = new KparServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, Path.of("stubs/server"));
        server.start();
        System.out.println("kpar server on 127.0.0.1:" + server.serverSocket.getLocalPort());
    }

    public KparServer start() {
        Thread thread = new Thread(this::acceptLoop, "kpar-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** The seed catalogue, which a tester may change while the server runs. */
    public com.alibaba.fastjson.JSONObject seed() {
        return store.seed;
    }

    /** The last SMS code sent to the mobile, as the log shows it to a tester. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The first line tells the two apart: "login:..." is the push channel, anything else HTTP. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String first = readLine(in);
            if (first == null) {
                return;
            }
            if (first.startsWith("login:")) {
                new PushChannel(store, s, in).run(first);
            } else {
                http(first, in, s.getOutputStream());
            }
        } catch (IOException e) {
            // the peer went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private void http(String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        byte[] body = readBody(in, headers);
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Request request = new Request(path, headers);
        if (q >= 0) {
            request.parseQuery(target.substring(q + 1));
        }
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            request.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            request.parseQuery(new String(body, StandardCharsets.UTF_8));
        }
        if (path.startsWith("/files/")) {
            byte[] file = store.file(path.substring("/files/".length()));
            respond(out, file == null ? 404 : 200, contentType(path), file == null ? new byte[0] : file);
            return;
        }
        String json = new Api(store, request).handle();
        respond(out, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            String size;
            while ((size = readLine(in)) != null) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** A request's path, headers, parameters (a key may repeat) and uploaded parts. */
    static class Request {
        final String path;
        final Map<String, String> headers;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(String path, Map<String, String> headers) {
            this.path = path;
            this.headers = headers;
        }

        void parseQuery(String query) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary.replace("\"", ""))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                int nameAt = head.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name, bytes);
                } else {
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        String get(String key) {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** All values of a repeated key, also split on commas. */
        List<String> all(String key) {
            List<String> result = new ArrayList<>();
            for (String value : params.getOrDefault(key, List.of())) {
                for (String one : value.replace("[", "").replace("]", "").split(",")) {
                    if (!one.trim().isEmpty()) {
                        result.add(one.trim());
                    }
                }
            }
            return result;
        }

        String base() {
            return "http://" + headers.getOrDefault("host", "127.0.0.1:" + PORT);
        }
    }

    static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            return null;
        }
    }
}
