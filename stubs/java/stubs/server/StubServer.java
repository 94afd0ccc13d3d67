/*
 * Stand-in for the app's backend server (which can't be had here): a small working server for
 * every call of the app's web/api/API.java. It listens on loopback only (JDK HttpServer), keeps
 * its state in memory (Store), starts from the seed file stubs/seed.json (or the path in the
 * system property "stub.seed"), and answers each POST's multipart form parts with JSON computed
 * from that state, in the shapes the app's pojos read. Pushes the real server would send through
 * Firebase Cloud Messaging are queued per device token; a run or a test takes them with
 * takePushes (or POST /admin/pushes with part "token") and hands each to the app's
 * MyFirebaseMessagingService.onMessageReceived. changeUserType and deleteUser (also POST
 * /admin/change_user_type and /admin/delete_user) do what the school's admin would.
 * Stored pictures are served at GET /admin/lockdown_images/<image_name>.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

	/** System property naming another seed file. */
	public static final String SEED_PROPERTY = "stub.seed";
	/** The default seed file, relative to the working directory. */
	public static final String DEFAULT_SEED = "stubs/seed.json";

	private static final String IMAGE_PATH = "/admin/lockdown_images/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private StubServer(HttpServer server, ExecutorService executor, Store store) {
		this.server = server;
		this.executor = executor;
		this.store = store;
	}

	/**
	 * Starts a server on 127.0.0.1. port 0 picks a free port. The seed comes from the file named
	 * by the system property "stub.seed", else from stubs/seed.json in the working directory.
	 */
	public static StubServer start(int port) throws IOException {
		String seed = System.getProperty(SEED_PROPERTY);
		return start(port, new File(seed == null || seed.trim().isEmpty() ? DEFAULT_SEED : seed.trim()));
	}

	/** Starts a server on 127.0.0.1 with the given seed file. */
	public static StubServer start(int port, File seedFile) throws IOException {
		if (!seedFile.isFile()) {
			throw new IOException("stub server seed file not found: " + seedFile.getAbsolutePath()
					+ " (run from the project directory or set -D" + SEED_PROPERTY + "=<path>)");
		}
		Store store;
		try {
			store = new Store(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		final StubServer stub = new StubServer(http, executor, store);
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.serve(exchange);
			}
		});
		http.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Handles the form parts as an HTTP POST of them to path would be handled, and returns the
	 * JSON text. Lets a test act as another device without HTTP.
	 */
	public String call(String path, Map<String, String> parts) {
		return gson.toJson(answer(path, Form.of(parts)));
	}

	/** As call, with one file part as well (for /upload_images, part "upload_file"). */
	public String call(String path, Map<String, String> parts, String filePart, String fileName, byte[] fileBytes) {
		Form f = Form.of(parts);
		f.files.put(filePart, new Form.FilePart(fileName, "image/jpeg", fileBytes == null ? new byte[0] : fileBytes));
		return gson.toJson(answer(path, f));
	}

	/** Removes and returns the pushes queued for that device token, oldest first. */
	public List<Push> takePushes(String deviceToken) {
		return store.takePushes(deviceToken);
	}

	/** The school's admin changes a user's type ("staff" or "warden"); queues "Usertype Updated.". */
	public void changeUserType(String userId, String newType) {
		store.changeUserType(userId, newType);
	}

	/** The school's admin removes a user; queues "delete_user" for the user's device. */
	public void deleteUser(String userId) {
		store.deleteUser(userId);
	}

	/** The bytes of a stored picture, or null. */
	public byte[] image(String imageName) {
		return store.image(imageName);
	}

	private JsonObject answer(String path, Form f) {
		JsonObject r = store.handle(path, f);
		return r != null ? r : Store.fail("Unknown endpoint " + path);
	}

	// ------------------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase();
			String path = ex.getRequestURI().getPath();
			int img = path.indexOf(IMAGE_PATH);
			if (img >= 0 && (method.equals("GET") || method.equals("HEAD"))) {
				String name = URLDecoder.decode(path.substring(img + IMAGE_PATH.length()), "UTF-8");
				byte[] bytes = store.image(name);
				if (bytes == null) {
					send(ex, 404, "application/json; charset=UTF-8",
							gson.toJson(Store.fail("No picture " + name)).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", bytes);
				}
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			Form f = Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), body, ex.getRequestURI().getRawQuery());
			JsonObject r = store.handle(path, f);
			int code = 200;
			if (r == null) {
				code = 404;
				r = Store.fail("Unknown endpoint " + path);
			}
			send(ex, code, "application/json; charset=UTF-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			JsonObject r = Store.fail("Server error: " + e);
			send(ex, 500, "application/json; charset=UTF-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	/** Starts on port args[0] (default 8080), prints the URL, and runs until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println("Stub server for the lockdown app listening on " + s.url());
		System.out.flush();
		Object forever = new Object();
		synchronized (forever) {
			while (true) {
				forever.wait();
			}
		}
	}

	/** Builds an ordered part map for call: parts("email", "a@b", "password", "x"). */
	public static Map<String, String> parts(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}
}
