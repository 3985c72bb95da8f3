package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the file servers the app downloads from (the game's download host and the CDN that
 * serves so-version.json), which can't be had here: a JDK HTTP server on 127.0.0.1 that serves the
 * files below a root folder. It honours "Range: bytes=a-b" with 206 (or, with ignoreRange set,
 * answers 200 with the whole file, as servers without range support do), can leave out the
 * Content-Length (chunked replies), and can send slowly so a download can be paused or cancelled
 * midway.
 */
public class FileServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int CHUNK = 16 * 1024;

    private static HttpServer server;
    private static Path root;
    private static volatile boolean ignoreRange;
    private static volatile boolean chunked;
    private static volatile long chunkDelayMs;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Serves dir on 127.0.0.1:port (0 picks a free port); returns the port. */
    public static synchronized int start(int port, String dir) throws IOException {
        stop();
        root = Path.of(dir).toAbsolutePath().normalize();
        ignoreRange = false;
        chunked = false;
        chunkDelayMs = 0;
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", FileServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** With true, Range headers are ignored and every answer is 200 with the whole file. */
    public static void setIgnoreRange(boolean ignore) {
        ignoreRange = ignore;
    }

    /** With true, answers carry no Content-Length: the body is sent in chunks. */
    public static void setChunked(boolean on) {
        chunked = on;
    }

    /** Waits this long after each 16 KiB sent (0: no wait). */
    public static void setChunkDelay(long ms) {
        chunkDelayMs = ms;
    }

    /** The requests so far, one "path range" each (range "-" when none was sent). */
    public static List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        URI uri = exchange.getRequestURI();
        requests.add(uri.getPath() + " " + (range == null ? "-" : range));
        Path file = root.resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file) || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long size = Files.size(file);
        long from = 0;
        long to = size - 1;
        int code = 200;
        Matcher m = range == null || ignoreRange ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", ignoreRange ? "none" : "bytes");
        long length = to - from + 1;
        exchange.sendResponseHeaders(code, length == 0 ? -1 : chunked ? 0 : length);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[CHUNK];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused or cancelled download)
        } finally {
            exchange.close();
        }
    }
}
