/*
 * Starts two loopback listeners in a static initializer, once per JVM, for the servers the
 * application under test calls. A plain socket records each whole request as text and answers with
 * a fixed XML reply. An HTTP server records method, path with query, Authorization header and
 * body, then answers with fixed JSON and two cookies. Their ports reach Spring through a dynamic
 * property source before the context is built. Subclasses then use the cookie-keeping client and
 * request helpers against the random server port, and read the two shared request lists.
 */
package com.galtebex.tlx10.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The server started on a random port with the settings of test-settings.sql, and listeners on this
 * machine for what it calls: the enterprise server (XML requests) and the AIS server (HTTP).
 */
public abstract class ServerTestSupport {

    /**
     * The semicolon between the two scripts is escaped so that H2 takes both RUNSCRIPT commands as
     * part of INIT instead of ending the setting there. DB_CLOSE_DELAY=-1 keeps the in-memory
     * database alive while no connection is open.
     */
    static final String SETTINGS = "spring.datasource.setting.url=jdbc:h2:mem:setting;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:db/setting-schema.sql'\\\\;RUNSCRIPT FROM 'classpath:test-settings.sql'";

    /** The requests the enterprise server listener received. */
    static final List<String> XML_REQUESTS = new CopyOnWriteArrayList<>();
    /** The requests the AIS listener received: method, path and query, Authorization, body. */
    static final List<Map<String, String>> AIS_REQUESTS = new CopyOnWriteArrayList<>();

    static final ServerSocket ENTERPRISE_SERVER;
    static final HttpServer AIS_SERVER;

    static {
        try {
            // Port 0 lets the system pick a free port, which listeners reads back. The backlog is
            // 50, and only loopback connections are accepted.
            ENTERPRISE_SERVER = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            Thread listener = new Thread(ServerTestSupport::serveXml, "enterprise-server");
            // Daemon, so the endless accept loop does not keep the JVM running after the tests
            // end.
            listener.setDaemon(true);
            listener.start();
            // A backlog of 0 leaves the system default in place.
            AIS_SERVER = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
            AIS_SERVER.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                // Map.of rejects null values, so a missing query becomes an empty suffix. A
                // missing Authorization header becomes the string "null" through String.valueOf,
                // which is what the tests compare against.
                AIS_REQUESTS.add(Map.of("method", exchange.getRequestMethod(),
                        "path", exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query),
                        "authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")),
                        "body", body));
                byte[] reply = "{\"ais\":\"reply\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // add rather than set, so two separate Set-Cookie headers go out and tests can
                // check that both are passed on.
                exchange.getResponseHeaders().add("Set-Cookie", "ais1=a");
                exchange.getResponseHeaders().add("Set-Cookie", "ais2=b");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            AIS_SERVER.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * readAllBytes blocks until the client shuts down its sending side, so a reply is written only
     * after the whole request has arrived. Connections are handled one at a time on this single
     * thread. Any IOException, including one from accept, ends the loop, and nothing is served for
     * the rest of the run.
     */
    private static void serveXml() {
        while (true) {
            try (Socket socket = ENTERPRISE_SERVER.accept()) {
                InputStream in = socket.getInputStream();
                XML_REQUESTS.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                OutputStream out = socket.getOutputStream();
                out.write("<jdeResponse/>".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Called before the context is built, so the suppliers read ports from listeners already
     * started by the static initializer.
     */
    @DynamicPropertySource
    static void listeners(DynamicPropertyRegistry registry) {
        registry.add("tl.jdeEntPort", ENTERPRISE_SERVER::getLocalPort);
        registry.add("tl.jdeAISPort", () -> AIS_SERVER.getAddress().getPort());
    }

    /** A key pair made with keytool for the run, in a new PKCS12 keystore file (password changeit). */
    static KeyStore keyStore(Path keystore, String alias) throws Exception {
        // Runs the JDK's own keytool from java.home and merges its error output into standard
        // output. That output is drained so the process cannot stall on a full pipe, and the
        // method waits for the process before loading the file with the same password.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        keytool.waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        return store;
    }

    /**
     * The random port of the started server, injected into each test instance.
     */
    @LocalServerPort
    int port;

    /** A browser: keeps its cookies, follows no redirects. */
    final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();

    /**
     * With a null user the request carries no credentials.
     */
    HttpResponse<String> get(String path, String user) throws Exception {
        return send(request(path, user).GET().build());
    }

    HttpRequest.Builder request(String path, String user) {
        // A null user adds no Authorization header, which lets tests provoke the Basic challenge.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        if (user != null) {
            request.header("Authorization", basic(user));
        }
        return request;
    }

    /** The Basic Authorization header of the user, whose password is secret. */
    static String basic(String user) {
        // The password is always secret, so "jdoe" encodes "jdoe:secret".
        return "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Goes through the shared client, so cookies from earlier responses, such as the session, go
     * with each request, and a 3xx comes back as is.
     */
    HttpResponse<String> send(HttpRequest request) throws Exception {
        return browser.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
