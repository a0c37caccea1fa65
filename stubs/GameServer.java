// Stand-in for the game's server, which can't be had: answers the update check.
// Run: java stubs/GameServer.java PORT VERSION LINK
// The emulator reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String version = args[1];
        String link = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean versionAsked = exchange.getRequestMethod().equals("POST")
                    && exchange.getRequestURI().getPath().endsWith("server.php")
                    && ("&" + form + "&").contains("&act=version&");
            byte[] reply = (versionAsked ? "version=" + version + "|link=" + link : "error")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }
}
