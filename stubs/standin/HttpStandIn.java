package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in, on loopback, for the web hosts that the installer and the library name: the download
 * server, the activation (licence) server, the internet check, feeds and weather reports.
 *
 * It is an HTTP proxy built on the JDK's own HTTP server. The JVM reaches it through the settings
 * http.proxyHost and http.proxyPort, so the URLs in the code stay as they are. A request for
 * http://host/path is answered with the file root/host/path, a host's front page answers 200 so
 * that the reachability checks see it, and anything else is 404. The activation server's answer
 * is always a refusal.
 */
public class HttpStandIn {

    public static final String ACTIVATION_HOST = "activation.example";
    public static final String REFUSAL = "{\"activation_status\":\"Invalid\"}";

    private final HttpServer server;
    private final File root;

    public HttpStandIn(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Starts the stand-in on a free port and points this JVM's HTTP connections at it.
     */
    public static HttpStandIn proxy(File root) throws IOException {
        HttpStandIn standIn = new HttpStandIn(root, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        File file = new File(new File(root, host), path);
        int status = 200;
        String type = "text/plain";
        byte[] body;
        if (ACTIVATION_HOST.equals(host)) {
            type = "application/json";
            body = REFUSAL.getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            String guess = URLConnection.guessContentTypeFromName(file.getName());
            type = guess != null ? guess : "application/octet-stream";
            body = Files.readAllBytes(file.toPath());
        } else if (path.equals("/")) {
            body = host.getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = ("Not found: " + uri).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    /**
     * Runs the stand-in on its own: java stubs/standin/HttpStandIn.java ROOT [PORT]
     */
    public static void main(String[] args) throws IOException {
        HttpStandIn standIn = new HttpStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + standIn.root + " as an HTTP proxy on 127.0.0.1:" + standIn.getPort());
    }
}
