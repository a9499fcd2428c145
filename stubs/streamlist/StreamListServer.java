/*
 * Replacement for the stream-list server that the players ask, which can't be had here. A plain
 * HTTP server on this machine's loopback address that answers every request with the stream-list
 * XML file it is given (404 when the file can't be read). The app's URLs stay as written: point
 * its HTTP here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run: java -cp target/classes streamlist.StreamListServer stubs/streamlist/streams.xml [port]
 */
package streamlist;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StreamListServer {

    private final HttpServer server;

    /** Starts serving listFile; port 0 takes a free port. */
    public StreamListServer(final Path listFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] body;
                try {
                    body = Files.readAllBytes(listFile);
                } catch (IOException e) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StreamListServer server = new StreamListServer(Paths.get(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getPort());
    }
}
