/*
 * Drives HttpCommon's XML and JSON requests against a short-lived HttpServer on a free local port
 * and reads what reaches a main-looper Handler. request() posts a one-field form through
 * requestXML, then idles the main looper until handleMessage has stored a copy of the reply in
 * got. The tests check the ElementNode tree lookups, check that a JSON array reply arrives with a
 * null obj, and check that a refused connection still yields a Response tree.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.mellavik.restrictiontimeservice.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class HttpCommonTest {

	/**
	 * A one-slot holder, so that the anonymous Handler and the lambdas can write the result; null
	 * means no reply has arrived yet.
	 */
	private final Message[] got = new Message[1];
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain makes a copy, because the looper recycles the original once
			// handleMessage returns.
			got[0] = Message.obtain(msg);
		}
	};

	private Message request(String url) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("MemberID", "kim");
		// The last argument must come back as arg1, which lets a caller with several requests tell
		// the replies apart.
		HttpCommon.requestXML(RuntimeEnvironment.getApplication(), url, params, handler, 7);
		ApiServerRule.idleUntil(() -> got[0] != null);
		assertEquals(7, got[0].arg1);
		return got[0];
	}

	/** A server on this machine that answers a POST to path with the body; seen[0] gets the method and the form. */
	private static HttpServer serve(String path, String body, String[] seen) throws IOException {
		// Port 0 lets the system pick a free port, and the tests read it back through
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			// Records the method and raw body so the test can check how the form parameters were
			// encoded.
			seen[0] = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void xmlReplyReachesTheHandlerAsATree() throws Exception {
		final String[] seen = new String[1];
		HttpServer server = serve("/xml", "<Response>\n  <Code>000</Code>\n  <List>\n    <Item>a</Item>\n    <Item>b</Item>\n  </List>\n</Response>\n", seen);
		try {
			ElementNode root = (ElementNode) request("http://127.0.0.1:" + server.getAddress().getPort() + "/xml").obj;
			assertEquals("POST MemberID=kim", seen[0]);
			assertEquals("Response", root.name);
			assertEquals("000", root.getChildTextByName("Code"));
			// A missing child name gives an empty string from getChildTextByName, whereas
			// getChildArrayListByPath gives null for a missing leaf.
			assertEquals("", root.getChildTextByName("Missing"));
			assertEquals("a", root.getChildElementNodeByPath("List/Item").value);
			assertEquals(2, root.getChildArrayListByPath("List/Item").size());
			assertEquals("b", root.getChildArrayListByPath("List/Item").get(1).value);
			assertNull(root.getChildArrayListByPath("List/Missing"));
			// parent links back to the enclosing element, so the first Item leads back to List.
			assertEquals("List", root.getChildElementNodeByName("List").getChildElementNodeByName("Item").parent.name);
			assertNull(root.getChildElementNodeByPath("Nothing/Item"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void jsonReplyThatIsNoObjectReachesTheHandlerAsNull() throws Exception {
		HttpServer server = serve("/json", "[\"000\"]", new String[1]);
		try {
			// The base URL and the command must join into a path under /json for the server to
			// answer. A JSON array is valid JSON but not an object, so only the tag arrives.
			HttpCommon.requestJson("http://127.0.0.1:" + server.getAddress().getPort() + "/", "json",
					new ArrayList<HttpParameters>(), handler, 3);
			ApiServerRule.idleUntil(() -> got[0] != null);
			assertEquals(3, got[0].arg1);
			assertNull(got[0].obj);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableAddressGivesANetworkErrorTree() throws Exception {
		// Binding and then closing a socket leaves a local port with nothing listening, so the
		// connection is refused at once rather than timing out.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		ElementNode root = (ElementNode) request("http://127.0.0.1:" + port + "/xml").obj;
		assertEquals("Response", root.name);
		// A failed connection must reach the handler in the same Response tree shape as a server
		// reply, so callers need no separate error path.
		assertEquals("Network Error", root.getChildTextByName("Code"));
		assertEquals("Network Error", root.getChildTextByName("Message"));
	}
}
