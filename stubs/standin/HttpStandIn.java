package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in, on loopback, for the web hosts that the installer and the library name: the download
 * server, the activation (licence) server, the internet check, feeds and weather reports.
 *
 * It is an HTTP proxy: the JVM reaches it through the settings http.proxyHost and http.proxyPort,
 * so the URLs in the code stay as they are, and each request names its host. A request for
 * http://host/path is answered with the file root/host/path, a host's front page answers 200 so
 * that the reachability checks see it, and anything else is 404. The activation server's answer
 * is always a refusal. Each answer closes its connection.
 *
 * https://host/path goes through the same proxy: the JVM asks it to CONNECT, and it answers the
 * TLS connection itself with a certificate for the hosts in TLS_HOSTS. The certificate is made
 * for this JVM with the JDK's keytool, and proxy() makes this JVM's HTTPS connections trust it.
 */
public class HttpStandIn {

    public static final String ACTIVATION_HOST = "activation.example";
    public static final String REFUSAL = "{\"activation_status\":\"Invalid\"}";
    public static final String[] TLS_HOSTS = {"downloads.example"};
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static SSLContext tls;

    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HttpStandIn");
        thread.setDaemon(true);
        return thread;
    });
    private final File root;

    public HttpStandIn(File root, int port) throws IOException {
        this.root = root;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    /**
     * Starts the stand-in on a free port and points this JVM's HTTP connections at it.
     */
    public static HttpStandIn proxy(File root) throws IOException {
        HttpStandIn standIn = new HttpStandIn(root, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(standIn.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return standIn;
    }

    /**
     * The TLS context of this JVM's stand-ins: its key answers the CONNECT tunnels, and it trusts
     * that key's certificate. The JDK's own provider is asked for, whatever else is installed.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
            StringBuilder names = new StringBuilder();
            for (String host : TLS_HOSTS) {
                names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            try {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=" + TLS_HOSTS[0],
                        "-ext", names.toString(), "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + store);
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream inputStream = Files.newInputStream(store.toPath())) {
                    keyStore.load(inputStream, STORE_PASSWORD);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keys.init(keyStore, STORE_PASSWORD);
                TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
                trust.init(keyStore);
                tls = SSLContext.getInstance("TLS", "SunJSSE");
                tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> answer(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = reader.readLine().split(" ");
            String host = null;
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                if (header.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = header.substring(5).trim().replaceFirst(":\\d+$", "");
                }
            }
            if (request[0].equals("CONNECT")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket tunnel = (SSLSocket) tls().getSocketFactory().createSocket(client, host, client.getPort(), true);
                tunnel.setUseClientMode(false);
                answer(tunnel);
                return;
            }
            URI uri = URI.create(request[1]);
            host = uri.getHost() != null ? uri.getHost() : host;
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            File file = new File(new File(root, host), path);

            String status = "200 OK";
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
                status = "404 Not Found";
                body = ("Not found: " + uri).getBytes(StandardCharsets.UTF_8);
            }

            OutputStream outputStream = client.getOutputStream();
            outputStream.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nDate: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!request[0].equals("HEAD")) {
                outputStream.write(body);
            }
            outputStream.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    /**
     * Runs the stand-in on its own: java stubs/standin/HttpStandIn.java ROOT [PORT]
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        HttpStandIn standIn = new HttpStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + standIn.root + " as an HTTP proxy on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
