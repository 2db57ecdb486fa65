// Starts the stand-in servers, the VK API (VkApi) and the comics site (ComicsSite), on port 80
// of this machine when a test run starts. stubs/hosts, given to the JVM as jdk.net.hosts.file,
// points the hosts the app names at 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServers extends RunListener {
	private static HttpServer server;

	@Override
	public void testRunStarted(Description description) throws IOException {
		start();
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		final VkApi vk = new VkApi();
		final ComicsSite site = new ComicsSite();
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			try {
				String host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
				if (host.equals(ComicsSite.HOST))
					site.handle(exchange);
				else if (host.equals(VkApi.API_HOST) || host.equals(VkApi.PHOTO_HOST))
					vk.handle(exchange, host);
				else
					send(exchange, 404, "text/plain", "unknown host");
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Stops answering, as when the connection drops; start() answers again. */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A JPEG of one colour, chosen from the name, so each image name has its own picture. */
	static byte[] jpeg(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
