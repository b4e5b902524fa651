// Stand-in for the analytics host (analytics-host.example), which these machines can't reach.
// Serves the files under the folder named by args[0], by the request's path, on loopback at port args[1]
// (0: any free one), and prints the port once it listens. Reached through Java's HTTP proxy setting.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AnalyticsHost {
  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
    server.createContext("/", exchange -> {
      Path file = Paths.get(args[0], exchange.getRequestURI().getPath());
      byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null)
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
      exchange.close();
    });
    server.start();
    System.out.println(server.getAddress().getPort());
  }
}
