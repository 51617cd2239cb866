/*
 * Stand-in for the cache server, which these machines can't reach. It serves
 * the files of one folder over HTTP, each with its length, under the name the
 * client asks for. The client reaches it through the JVM's proxy settings:
 *
 *     java stubs/CacheServer.java PORT FOLDER
 *     java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT ...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CacheServer {

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final File folder = new File(args[1]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
        System.out.println("cache server on 127.0.0.1:" + port + " serving " + folder);
    }

    private static void serve(final HttpExchange exchange, final File folder) throws IOException {
        final File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
