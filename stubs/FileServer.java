// Stand-in for the file server, another service of the larger program that cannot be had here.
// A small working HTTP store: POST multipart (file, path, type) keeps the file at <folder>/<path>,
// DELETE with the JSON body {"path": ..., "type": ...} removes it, GET /<path> serves it.
// Run: java stubs/FileServer.java [port] [folder]   (defaults: 8090, ./files)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

    private static Path root;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        root = Paths.get(args.length > 1 ? args[1] : "files").toAbsolutePath().normalize();
        Files.createDirectories(root);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", FileServer::handle);
        server.start();
        System.out.println("file server on port " + port + ", folder " + root);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (method.equals("POST")) {
                Map<String, String> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                Path target = resolve(parts.get("path"));
                Files.createDirectories(target.getParent());
                Files.write(target, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
                send(exchange, 200, "stored " + parts.get("path"));
            } else if (method.equals("DELETE")) {
                Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(body, StandardCharsets.UTF_8));
                if (!m.find()) {
                    send(exchange, 400, "path expected");
                } else if (Files.deleteIfExists(resolve(m.group(1)))) {
                    send(exchange, 200, "deleted " + m.group(1));
                } else {
                    send(exchange, 404, "not found");
                }
            } else if (method.equals("GET")) {
                Path file = resolve(exchange.getRequestURI().getPath());
                if (!Files.isRegularFile(file)) {
                    send(exchange, 404, "not found");
                    return;
                }
                String type = Files.probeContentType(file);
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                byte[] content = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            } else {
                send(exchange, 405, "method not allowed");
            }
        } catch (RuntimeException ex) {
            send(exchange, 400, String.valueOf(ex.getMessage()));
        }
    }

    /** Keeps every stored file inside the folder. */
    private static Path resolve(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path expected");
        }
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            throw new IllegalArgumentException("invalid path " + path);
        }
        return file;
    }

    /** Part name to part content, as ISO-8859-1 text so that the bytes come back unchanged. */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new IllegalArgumentException("multipart body expected");
        }
        String delimiter = "--" + b.group(1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(headerStart, headerEnd));
            if (name.find()) {
                parts.put(name.group(1), text.substring(headerEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
