/*
 * JUnit rule that starts the API server as a child JVM before a test class and kills it after.
 * before() blocks until the server prints its ready line. Tests steer the server through the
 * notice file and read what it sent from the outbox file.
 */
package kr.co.mellavik.restrictiontimeservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * Runs stubs/api/ApiServer.java as a separate process for a test class (a TLS server inside the
 * Robolectric JVM breaks), with its notice and outbox files under target/api.
 */
public class ApiServerRule extends ExternalResource {

	public final File notice = new File("target/api/notice.properties");
	public final File outbox = new File("target/api/outbox.txt");
	private Process process;

	@Override
	protected void before() throws Exception {
		// Deleting both files gives each class a server with no notice and an empty outbox.
		notice.getParentFile().mkdirs();
		notice.delete();
		outbox.delete();
		// Runs the single source file with the current JVM's java launcher. Stderr is merged into
		// stdout so that one reader sees everything.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dapi.notice=" + notice, "-Dapi.outbox=" + outbox, "stubs/api/ApiServer.java")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		// Echoes startup output until the ready line; a null line means the process ended first.
		while ((line = out.readLine()) != null && !line.startsWith("ApiServer ready")) {
			System.out.println(line);
		}
		if (line == null) {
			throw new IllegalStateException("ApiServer did not start");
		}
		// Keeps reading the rest of the output so the server never blocks on a full pipe. The
		// thread is a daemon so it does not hold the test JVM open.
		Thread drain = new Thread() {
			@Override
			public void run() {
				try {
					while (out.readLine() != null) {
					}
				} catch (Exception e) {
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
	}

	@Override
	protected void after() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
		}
	}

	/** Writes the notice the server serves from now on (Java properties text). */
	public void setNotice(String properties) throws Exception {
		Files.write(notice.toPath(), properties.getBytes(StandardCharsets.UTF_8));
	}

	/** The last certification code the server sent, instead of a mail. */
	public String lastCode() throws Exception {
		List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
		// Takes the last line and returns what follows its first tab, so "a\tb" gives "b". A line
		// with no tab comes back whole, and an empty outbox throws.
		String last = lines.get(lines.size() - 1);
		return last.substring(last.indexOf('\t') + 1);
	}

	/** Runs the main looper until the condition holds, while a request's thread answers. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 s. Each pass idles the looper, tests the condition, then sleeps 20 ms
		// so the request thread can run.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
