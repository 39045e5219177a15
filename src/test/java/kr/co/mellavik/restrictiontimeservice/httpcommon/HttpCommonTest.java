package kr.co.mellavik.restrictiontimeservice.httpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.mellavik.restrictiontimeservice.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class HttpCommonTest {

	private final Message[] got = new Message[1];

	private Message request(String url) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("MemberID", "kim");
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		HttpCommon.requestXML(RuntimeEnvironment.getApplication(), url, params, handler, 7);
		ApiServerRule.idleUntil(() -> got[0] != null);
		assertEquals(7, got[0].arg1);
		return got[0];
	}

	@Test
	public void xmlReplyReachesTheHandlerAsATree() throws Exception {
		final String[] seen = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/xml", exchange -> {
			seen[0] = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = "<Response><Code>000</Code><List><Item>a</Item><Item>b</Item></List></Response>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			ElementNode root = (ElementNode) request("http://127.0.0.1:" + server.getAddress().getPort() + "/xml").obj;
			assertEquals("POST MemberID=kim", seen[0]);
			assertEquals("Response", root.name);
			assertEquals("000", root.getChildTextByName("Code"));
			assertEquals("", root.getChildTextByName("Missing"));
			assertEquals("a", root.getChildElementNodeByPath("List/Item").value);
			assertEquals(2, root.getChildArrayListByPath("List/Item").size());
			assertEquals("List", root.getChildElementNodeByName("List").getChildElementNodeByName("Item").parent.name);
			assertNull(root.getChildElementNodeByPath("Nothing/Item"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableAddressGivesANetworkErrorTree() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		ElementNode root = (ElementNode) request("http://127.0.0.1:" + port + "/xml").obj;
		assertEquals("Response", root.name);
		assertEquals("Network Error", root.getChildTextByName("Code"));
		assertEquals("Network Error", root.getChildTextByName("Message"));
	}
}
