/*
 * 後台的替身 (stand-in): 頻道列表的授權伺服器.
 * 序號驗證是訂閱 (授權) 檢查, 此替身拒絕所有序號: /api/boxchlist.php 一律回 403.
 * start() 在本機啟動, 並把 JVM 的 http.proxyHost / http.proxyPort 指向它,
 * 程式中的 CHANNEL_LIST_URL 不變, 由 HttpURLConnection 經代理送到這裡.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ChannelListServer {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/boxchlist.php", ChannelListServer::refuse);
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	// 讀完請求 (序號), 回覆拒絕
	private static void refuse(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.readAllBytes();
		}
		byte[] body = "serial refused".getBytes("UTF-8");
		exchange.sendResponseHeaders(403, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
