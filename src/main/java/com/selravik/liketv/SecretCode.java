/*
 * Sends the stored serial to the backend as a form POST and, on HTTP 200, hands the response body
 * to the application as the channel list string. encodeAuthentication must run before
 * postAuthenticationToServer, because the request body is whatever authentication holds at that
 * moment.
 */
package com.selravik.liketv;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 序號驗證: 將序號送到後台, 通過後取得頻道列表
 *
 */
public class SecretCode {

	private GoldenSTBApplocation applocation;
	private String authentication = "";

	public SecretCode(Application application) {
		// Throws ClassCastException if the app's Application is not a GoldenSTBApplocation.
		applocation = (GoldenSTBApplocation) application;
	}

	/**
	 * 由目前序號產生驗證的請求內容
	 */
	public void encodeAuthentication() throws UnsupportedEncodingException {
		// URL-encoding keeps separators in the serial from breaking the form body, e.g. "A 1&B"
		// becomes "serial=A+1%26B".
		authentication = "serial=" + URLEncoder.encode(applocation.getSerial(), "UTF-8");
	}

	/**
	 * 向後台驗證, 通過時將回傳的頻道列表交給 applocation
	 */
	public boolean postAuthenticationToServer(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(authentication.getBytes("UTF-8"));
			out.close();
			// 序號錯誤或逾時
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;

			// Any other status, such as the 403 that ChannelListServer sends, returned false
			// above; connection failures instead reach the caller as IOException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop; the whole body is buffered
			// before decoding, so UTF-8 characters split across reads still decode intact.
			while ((len = in.read(buffer)) > 0) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			in.close();
			applocation.setChannelString(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
			return true;
		} finally {
			// Runs on every path, including the early false return and exceptions.
			conn.disconnect();
		}
	}
}
