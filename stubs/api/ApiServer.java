/*
 * ApiServer - a small working replacement of the app's API server (https://api.example:8192/OpenAPI/<command>)
 * for local runs and tests. JDK only (Java 17), HTTPS with the self-signed certificate in keystore.p12,
 * members, tokens and certification codes kept in memory while it runs.
 *
 * Start it from the repository root (stop it with Ctrl-C or kill):
 *   java stubs/api/ApiServer.java [--port=8192] [--notice=stubs/api/notice.properties]
 *                                 [--outbox=stubs/api/outbox.txt] [--keystore=stubs/api/keystore.p12]
 * Each option can also be given as a system property before the file name: -Dapi.port=..., -Dapi.notice=...,
 * -Dapi.outbox=..., -Dapi.keystore=... . It prints "ApiServer ready ..." once it listens.
 * Clients trust it with -Djavax.net.ssl.trustStore=stubs/api/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * and reach it as api.example with -Djdk.net.hosts.file=stubs/api/hosts.
 *
 * Every command is a POST of a UTF-8 form body; every reply is a JSON object with "code" ("000" = success,
 * otherwise also "msg" for the log and "serverMsg" for the user). The notice file (Java properties, UTF-8:
 * noticeSeq, noticeTypeSeq, description, minVersion, version) is read on each request; no file or an empty
 * description gives code 501. Certification codes go to the outbox file as "email<TAB>code" lines.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class ApiServer {

	static final String PREFIX = "/OpenAPI/";

	static class Member {
		String id, passwordHash, ruby, seed, token, email;
	}

	/** A refusal sent back as {"code", "msg", "serverMsg"}. */
	static class Refusal extends Exception {
		final String code, serverMsg;

		Refusal(String code, String msg, String serverMsg) {
			super(msg);
			this.code = code;
			this.serverMsg = serverMsg;
		}
	}

	static final Map<String, Member> members = new HashMap<>();
	static final Map<String, String> tokens = new HashMap<>(); // tokenID -> memberID
	static final Map<String, String> codes = new HashMap<>(); // email (lower case) -> code sent
	static final Set<String> certified = new HashSet<>(); // emails whose code was confirmed
	static final SecureRandom random = new SecureRandom();

	static String[] args;
	static Path noticeFile, outboxFile;

	public static void main(String[] a) throws Exception {
		args = a;
		int port = Integer.parseInt(option("port", "8192"));
		noticeFile = Path.of(option("notice", "stubs/api/notice.properties"));
		outboxFile = Path.of(option("outbox", "stubs/api/outbox.txt"));
		char[] password = "changeit".toCharArray();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(option("keystore", "stubs/api/keystore.p12")))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters p = getSSLContext().getDefaultSSLParameters();
				p.setProtocols(new String[] { "TLSv1.2" }); // what the app's HttpClient 4.0.3 negotiates
				params.setSSLParameters(p);
			}
		});
		server.createContext(PREFIX, ApiServer::handle);
		server.start();
		System.out.println("ApiServer ready on https://api.example:" + port + PREFIX + " (notice " + noticeFile
				+ ", outbox " + outboxFile + ")");
	}

	/** "--name=value" argument, else system property "api.name", else the default. */
	static String option(String name, String def) {
		for (String arg : args) {
			if (arg.startsWith("--" + name + "=")) {
				return arg.substring(name.length() + 3);
			}
		}
		return System.getProperty("api." + name, def);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String command = exchange.getRequestURI().getPath().substring(PREFIX.length());
		Map<String, String> params = new LinkedHashMap<>();
		int status = 200;
		String reply;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				throw new Refusal("405", "only POST is accepted", "Invalid request.");
			}
			params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply = dispatch(command, params);
			if (reply == null) {
				status = 404;
				throw new Refusal("404", "unknown command " + command, "Invalid request.");
			}
		} catch (Refusal r) {
			reply = json("code", r.code, "msg", r.getMessage(), "serverMsg", r.serverMsg);
		} catch (Exception e) {
			status = 500;
			reply = json("code", "500", "msg", e.toString(), "serverMsg", "A server error occurred. Please try again later.");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		params.replaceAll((k, v) -> k.endsWith("Password") ? "***" : v);
		System.out.println(exchange.getRequestMethod() + " " + command + " " + params + " -> " + reply);
	}

	static String dispatch(String command, Map<String, String> p) throws Exception {
		switch (command) {
		case "Notice/SelectNewNoticeApplication":
			return notice();
		case "Member/CheckedMemberID":
			if (members.containsKey(need(p, "MemberID"))) {
				throw new Refusal("051", "MemberID is already in use", "This ID is already in use.");
			}
			return json("code", "000");
		case "Member/Register":
			return register(p);
		case "Member/DefaultLogin": {
			Member m = checkPassword(member(need(p, "MemberID")), hexDigest(p));
			newToken(m);
			return memberReply(m);
		}
		case "Member/TokenLogin": {
			String id = tokens.get(need(p, "TokenID"));
			if (id == null) {
				throw new Refusal("054", "unknown or expired TokenID", "Your login has expired. Please log in again.");
			}
			return memberReply(members.get(id));
		}
		case "Member/Update":
			return update(p);
		case "Member/Delete": {
			Member m = checkPassword(member(need(p, "MemberID")), hexDigest(p));
			members.remove(m.id);
			tokens.remove(m.token);
			return json("code", "000");
		}
		case "Certification/SendCertification":
			return sendCertification(p);
		case "Certification/CheckedCertification": {
			String email = email(p);
			String sent = codes.get(email);
			if (sent == null) {
				throw new Refusal("061", "no certification code was sent to " + email,
						"Please request a verification code first.");
			}
			if (!sent.equals(need(p, "CertificationCode").trim())) {
				throw new Refusal("062", "wrong certification code", "The verification code is incorrect.");
			}
			codes.remove(email);
			certified.add(email);
			return json("code", "000");
		}
		default:
			return null;
		}
	}

	static String notice() throws IOException, Refusal {
		Properties n = new Properties();
		if (Files.isRegularFile(noticeFile)) {
			try (Reader r = Files.newBufferedReader(noticeFile, StandardCharsets.UTF_8)) {
				n.load(r);
			}
		}
		String description = n.getProperty("description", "");
		if (description.isBlank()) {
			throw new Refusal("501", "no notice", "There is no new notice.");
		}
		return json("code", "000", "noticeSeq", n.getProperty("noticeSeq", "1"),
				"noticeTypeSeq", n.getProperty("noticeTypeSeq", "1"), "description", description,
				"minVersion", n.getProperty("minVersion", "0.0"), "version", n.getProperty("version", "1.0"));
	}

	static String register(Map<String, String> p) throws Refusal {
		String id = need(p, "MemberID");
		String hash = hexDigest(p);
		if (members.containsKey(id)) {
			throw new Refusal("051", "MemberID is already in use", "This ID is already in use.");
		}
		String ruby = p.getOrDefault("Ruby", "").trim();
		if (ruby.isEmpty()) {
			ruby = "10";
		} else if (!ruby.matches("\\d{1,9}")) {
			throw new Refusal("100", "Ruby is not a number", "Invalid request.");
		}
		Member m = new Member();
		m.id = id;
		m.passwordHash = hash;
		m.ruby = ruby;
		m.seed = randomHex(8);
		members.put(id, m);
		newToken(m);
		return memberReply(m);
	}

	static String update(Map<String, String> p) throws Refusal {
		Member m = member(need(p, "MemberID"));
		String newPassword = p.getOrDefault("NewPassword", "");
		String email = p.getOrDefault("Email", "").trim();
		if (!newPassword.isEmpty()) {
			// The app sends both passwords as typed; keep them as the app's SHA-1 digest.
			checkPassword(m, sha1(need(p, "Password")));
			m.passwordHash = sha1(newPassword);
			return json("code", "000", "memberID", m.id);
		}
		if (!email.isEmpty()) {
			if (!certified.remove(email(p))) {
				throw new Refusal("063", "email was not certified", "Please verify your email address first.");
			}
			m.email = email;
			return json("code", "000", "memberID", m.id, "email", m.email);
		}
		throw new Refusal("100", "NewPassword or Email is required", "Invalid request.");
	}

	static String sendCertification(Map<String, String> p) throws Refusal, IOException {
		String email = email(p);
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(email, code);
		Path parent = outboxFile.toAbsolutePath().getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}
		Files.writeString(outboxFile, email + "\t" + code + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		System.out.println("certification code for " + email + ": " + code);
		return json("code", "000");
	}

	static String need(Map<String, String> p, String key) throws Refusal {
		String value = p.get(key);
		if (value == null || value.isBlank()) {
			throw new Refusal("100", key + " is missing", "Invalid request.");
		}
		return value;
	}

	/** The Password parameter as the app hashes it: 40 hex digits of SHA-1. */
	static String hexDigest(Map<String, String> p) throws Refusal {
		String value = need(p, "Password").trim();
		if (!value.matches("[0-9a-fA-F]{40}")) {
			throw new Refusal("100", "Password is not a SHA-1 hex digest", "Invalid request.");
		}
		return value.toLowerCase(Locale.ROOT);
	}

	static String email(Map<String, String> p) throws Refusal {
		String email = need(p, "Email").trim();
		if (!email.matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+")) {
			throw new Refusal("100", "Email is not an email address", "Please enter a valid email address.");
		}
		return email.toLowerCase(Locale.ROOT);
	}

	static Member member(String id) throws Refusal {
		Member m = members.get(id);
		if (m == null) {
			throw new Refusal("052", "no member " + id, "The ID or password is incorrect.");
		}
		return m;
	}

	static Member checkPassword(Member m, String hash) throws Refusal {
		if (!m.passwordHash.equals(hash)) {
			throw new Refusal("053", "wrong password for " + m.id, "The ID or password is incorrect.");
		}
		return m;
	}

	static void newToken(Member m) {
		if (m.token != null) {
			tokens.remove(m.token);
		}
		m.token = randomHex(16);
		tokens.put(m.token, m.id);
	}

	static String memberReply(Member m) {
		return json("code", "000", "memberID", m.id, "ruby", m.ruby, "tokenID", m.token, "seed", m.seed);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	/** Same as the app's DataEncryptor.encrypt("SHA1", s): lower-case hex of SHA-1 over the UTF-8 bytes. */
	static String sha1(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static Map<String, String> parseForm(String body) throws Refusal {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				throw new Refusal("100", "malformed form body", "Invalid request.");
			}
		}
		return params;
	}

	/** A JSON object of string members from key, value pairs; non-ASCII is written as \\u escapes. */
	static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",");
			quote(sb, kv[i]);
			sb.append(':');
			quote(sb, kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return sb.append('}').toString();
	}

	static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
