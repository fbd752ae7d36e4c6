/*
 * Stand-in for the game's ad server (the host that AdConfigLoader names), on this machine. It
 * serves the ad configuration that it is given for any path that ends in ".json", and the image
 * that it is given for any other path, and counts the requests of each path. It also answers
 * requests sent to it as an HTTP proxy, so the JVM settings -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT point the configured address at it.
 * Run: java stubs/server/adserver/AdServer.java PORT CONFIG.json IMAGE.png
 * Tests: new AdServer(config, image).start() gives the port; hits(path); stop().
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer {
  private final byte[] config;
  private final byte[] image;
  private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
  private HttpServer server;

  public AdServer(String config, byte[] image) {
    this.config = config.getBytes(StandardCharsets.US_ASCII);
    this.image = image;
  }

  /** Starts on the given port, or on a free one for 0; returns the port. */
  public int start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      hits.merge(path, 1, Integer::sum);
      boolean json = path.endsWith(".json");
      byte[] body = json ? config : image;
      exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "image/png");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server.getAddress().getPort();
  }

  public int start() throws IOException {
    return start(0);
  }

  public int hits(String path) {
    return hits.getOrDefault(path, 0);
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    AdServer server = new AdServer(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.US_ASCII),
        Files.readAllBytes(Paths.get(args[2])));
    System.out.println("ad server on port " + server.start(Integer.parseInt(args[0])));
  }
}
