// Stands in for the notify server (UpdateChecker's pages): each page is a file of the same name in a given directory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1. A request for one of the pages answers 200 with the bytes of the
 * file of that name in dir, as they are (a version file must hold exactly "<int> <int>", with no
 * newline); anything else, or a missing file, answers 404. The query is ignored. Point the game at
 * it with System.setProperty("notify.url", server.getBaseUrl()).
 */
public class NotifyServer {
    public static final List<String> PAGES = Arrays.asList("update_version.php", "update_message.php",
            "info_version.php", "info_message.php", "c_time.php", "c_message.php");

    private final File dir;
    private HttpServer server;

    public NotifyServer(File dir) {
        this.dir = dir;
    }

    /** Starts serving on the port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL the pages are under, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dir, page);
        if (PAGES.contains(page) && file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** Usage: NotifyServer <dir> <port> */
    public static void main(String[] args) throws IOException {
        NotifyServer server = new NotifyServer(new File(args[0]));
        server.start(Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl()
                + " (-Dnotify.url=" + server.getBaseUrl() + ")");
    }
}
