// Stands in for the remote web server that the app downloads its text document from (HTTP GET of a plain-text export).
package host;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DocumentServer {
    private DocumentServer() {}

    /** Starts a daemon HTTP server on 127.0.0.1 (ephemeral port) serving the file at /document; returns that URL. */
    public static String serve(Path file) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/document", exchange -> {
                try (exchange) {
                    byte[] body;
                    try {
                        body = Files.readAllBytes(file); // re-read on every request
                    } catch (IOException e) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
                    exchange.sendResponseHeaders(200, head ? -1 : body.length);
                    if (!head) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
                }
            });
            // The dispatcher thread inherits daemon status from the thread that calls start().
            Thread starter = new Thread(server::start, "document-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/document";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
