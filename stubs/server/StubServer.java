/*
 * Runs one local HTTP server that answers from files in its data folder and keeps each
 * contact-form query in memory so callers can read the messages back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app names, none of which can be had here: the books catalogue
 * (https://books.example/bjson.aspx) with the PDFs and images it lists, the contact form
 * (https://contact.example/ContactUsJson.aspx) and the videos lookup
 * (https://www.googleapis.com/youtube/v3/videos). One HTTP server on 127.0.0.1 answers them all
 * from its data folder (stubs/data); anything else is 404.
 */
public class StubServer {

    private final File data;
    private final HttpServer server;
    private final List<Map<String, String>> contactMessages = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The query values of each contact message received, oldest first. */
    public List<Map<String, String>> getContactMessages() {
        return contactMessages;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/bjson.aspx")) {
                send(exchange, 200, "application/json", Files.readAllBytes(new File(data, "bjson.json").toPath()));
            } else if (path.equals("/ContactUsJson.aspx")) {
                contactMessages.add(query);
                send(exchange, 200, "application/json", "{\"Result\":\"OK\"}".getBytes("UTF-8"));
            } else if (path.equals("/youtube/v3/videos")) {
                // Only the id parameter is read, and it is taken as one file name. The real
                // YouTube Data API also accepts a comma-separated list of ids, and it requires
                // part and an API key, answering with an error when they are missing. Here a
                // missing key or part still gives 200.
                File video = new File(data, "videos/" + new File(String.valueOf(query.get("id"))).getName() + ".json");
                byte[] body = video.isFile() ? Files.readAllBytes(video.toPath()) : "{\"items\":[]}".getBytes("UTF-8");
                send(exchange, 200, "application/json", body);
            } else {
                File file = new File(data, "files" + path);
                if (!path.contains("..") && file.isFile()) {
                    String type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
                    send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }
}
