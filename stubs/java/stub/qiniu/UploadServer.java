/*
 * Stand-in for Qiniu's upload server (it can't be reached here). It takes the SDK's form upload
 * (multipart fields token, key and file), refuses a file over the token policy's fsizeLimit with 413,
 * stores the file under its key in a folder and answers as the SDK expects: 200 with {"hash","key"}
 * and an X-Reqid header. A policy's persistentOps are not run here. The app reaches it through the
 * JVM's http.proxyHost and http.proxyPort settings.
 *
 * Start: java -cp target/classes stub.qiniu.UploadServer [port] [folder]
 */
package stub.qiniu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    private static final AtomicLong sRequestId = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "qiniu-files");
        HttpServer server = start(port, folder);
        System.out.println("Qiniu upload stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", files in " + folder.getAbsolutePath());
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free one); files go into folder.
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    upload(exchange, folder);
                } catch (Exception e) {
                    answer(exchange, 400, "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}");
                }
            }
        });
        server.start();
        return server;
    }

    private static void upload(HttpExchange exchange, File folder) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
            answer(exchange, 400, "{\"error\":\"form upload expected\"}");
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> fields = parseMultipart(readAll(exchange.getRequestBody()), boundary);
        byte[] data = fields.get("file");
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String[] tokenParts = token.split(":");
        // Only the token's shape is checked here: three colon-separated parts, the last a
        // Base64url policy. Qiniu also verifies the signature against the secret key and rejects a
        // policy whose deadline has passed; this stub does neither.
        if (tokenParts.length != 3) {
            answer(exchange, 401, "{\"error\":\"bad token\"}");
            return;
        }
        if (data == null) {
            answer(exchange, 400, "{\"error\":\"file is empty\"}");
            return;
        }
        String policy = new String(Base64.getUrlDecoder().decode(tokenParts[2]), StandardCharsets.UTF_8);
        Matcher limit = Pattern.compile("\"fsizeLimit\":(\\d+)").matcher(policy);
        if (limit.find() && data.length > Long.parseLong(limit.group(1))) {
            answer(exchange, 413, "{\"error\":\"file exceeds fsizeLimit\"}");
            return;
        }
        // The returned hash, which is also the key when none is sent, is the hex SHA-1 of the
        // bytes; Qiniu's own hash is its etag, a Base64url string.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder hash = new StringBuilder();
        for (byte b : sha1) {
            hash.append(String.format("%02x", b));
        }
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash.toString();
        File target = new File(folder, key);
        if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            answer(exchange, 400, "{\"error\":\"bad key\"}");
            return;
        }
        // A file already stored under this key is overwritten; Qiniu refuses different content at
        // an existing key unless the policy's scope allows overwriting.
        Files.write(target.toPath(), data);
        answer(exchange, 200, "{\"hash\":\"" + hash + "\",\"key\":" + quote(key) + "}");
    }

    /**
     * Field name to value; for a file part, its bytes.
     */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] value = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            fields.put(name, value);
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", "stub-" + sRequestId.incrementAndGet());
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
