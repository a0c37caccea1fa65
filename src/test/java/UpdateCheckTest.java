/*
 * Checks the update check from About against a local HttpServer that the emulator reaches as its
 * HTTP proxy. Each test points the proxy properties at the server or at a closed port, presses
 * About's right soft key, waits for the screen to change and reads the paint. The server keeps the
 * last request in request and replies version=latest|link=LINK, so tests set latest first.
 * messages collects the texts the emulator reports through its message listener.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpServer;

/**
 * The game's server is a local HttpServer reached as the emulator's HTTP proxy.
 */
public class UpdateCheckTest {

    private static final String LINK = "http://game-studio.example/alhimik.jar";

    private static HttpServer server;
    /**
     * Written on the test thread and read on the server thread, and request the other way round,
     * so both are volatile.
     */
    private static volatile String latest;
    private static volatile String request;
    private static final Vector messages = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stored as "METHOD URI BODY", so a version check ends in "/server.php act=version".
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] reply = ("version=" + latest + "|link=" + LINK).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Registered before the emulator starts, so no message is missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static void proxyTo(int port) {
        // Set per test, since each test chooses its own target.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** About, then its right soft key; returns what the next screen paints. */
    private static Vector checkForUpdate() throws InterruptedException {
        Phone.toMenu();
        Phone.choose("about");
        Phone.key(Phone.RIGHT_SOFT);
        // Waits up to 200 times 50 ms, because the screen leaves "about" only after the check
        // ends.
        for (int i = 0; i < 200 && Phone.screen().equals("about"); i++) {
            Thread.sleep(50);
        }
        return Phone.painted();
    }

    @Test
    public void aNewerVersionAsksForTheUpdateAndHandsOnItsLink() throws Exception {
        latest = "2.0";
        proxyTo(server.getAddress().getPort());
        Vector text = checkForUpdate();
        assertEquals("obnovlenie", Phone.screen());
        assertTrue(request.startsWith("POST "));
        assertTrue(request.endsWith("/server.php act=version"));
        // 1.9 is the version the game reports as its own.
        assertTrue(text.contains("Ваша версия: 1.9"));
        assertTrue(text.contains("Последняя версия: 2.0"));
        assertTrue(text.contains("Требуется обновление!"));
        // The right soft key hands the link on, and the loop waits for a message that ends with
        // LINK.
        Phone.key(Phone.RIGHT_SOFT);
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.firstElement().toString().endsWith(LINK));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("about", Phone.screen());
    }

    @Test
    public void theSameVersionNeedsNoUpdate() throws Exception {
        latest = "1.9";
        proxyTo(server.getAddress().getPort());
        Vector text = checkForUpdate();
        assertEquals("obnovlenie", Phone.screen());
        assertTrue(text.contains("Обновление не требуется."));
    }

    @Test
    public void anUnreachableServerShowsTheErrorScreen() throws Exception {
        // The port is bound and then closed, so nothing listens there and the connection fails.
        ServerSocket closed = new ServerSocket(0);
        proxyTo(closed.getLocalPort());
        closed.close();
        Vector text = checkForUpdate();
        assertEquals("error", Phone.screen());
        assertTrue(text.contains("Ошибка доступа к"));
        // From the error screen, the left soft key goes to the main menu, not back to About.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("main_menu", Phone.screen());
    }

    @Test
    public void parseConfigReadsEveryPairOfTheReply() {
        // Reads the reply format the server sends: pairs joined by "|", with each key and value
        // joined by "=".
        Hashtable config = AlchemyCanvas.parseConfig(Phone.canvas, "version=2.0|link=" + LINK);
        assertEquals(2, config.size());
        assertEquals("2.0", config.get("version"));
        assertEquals(LINK, config.get("link"));
    }
}
