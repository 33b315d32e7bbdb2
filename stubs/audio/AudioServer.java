package audio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's audio server (media.example, audio-server.example, audio.example and
 * ads.example, which stubs/hosts points at 127.0.0.1): serves the files of a folder over HTTP,
 * resumes from "Range: bytes=N-" with 206 and the rest of the file, gives Content-Length, and
 * answers 404 for a file it lacks (with plain set: no resuming and no Content-Length).
 */
public class AudioServer {

	private final HttpServer server;
	/** Set, it answers as a server without resuming does: Range ignored (200, the whole file), no Content-Length (chunked). */
	public volatile boolean plain;

	/** Listens on the address that host names to (stubs/hosts: 127.0.0.1). */
	public AudioServer(final File root, String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			try {
				File file = new File(root, ex.getRequestURI().getPath());
				if (!file.isFile()) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				String range = plain ? null : ex.getRequestHeaders().getFirst("Range");
				long start = 0;
				if (range != null && range.startsWith("bytes=")) {
					start = Math.min(Long.parseLong(range.substring(6, range.indexOf('-'))), file.length());
					ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
				}
				long length = file.length() - start;
				ex.sendResponseHeaders(range == null ? 200 : 206, plain ? 0 : length == 0 ? -1 : length);
				try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
					in.seek(start);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			} catch (IOException e) {
				// the client closed the connection early (the app reads only the length first)
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
