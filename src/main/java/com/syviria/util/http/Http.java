package com.syviria.util.http;

import com.chess.util.ByteData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** HTTP(S)请求：有请求内容时用POST，否则用GET。参数为null表示不需要；响应头的名字转为大写 */
public final class Http {
	public static void request(String url, Map<? extends CharSequence, ? extends CharSequence> reqHeaders,
			ByteData resBody, Map<String, String> resHeaders) throws IOException {
		request(url, null, reqHeaders, resBody, resHeaders);
	}

	public static void request(String url, ByteData body, Map<? extends CharSequence, ? extends CharSequence> reqHeaders,
			ByteData resBody, Map<String, String> resHeaders) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (reqHeaders != null) {
				for (Map.Entry<? extends CharSequence, ? extends CharSequence> e : reqHeaders.entrySet()) {
					conn.setRequestProperty(e.getKey().toString(), e.getValue().toString());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				body.writeTo(conn.getOutputStream());
			}
			try (InputStream in = conn.getInputStream()) {
				if (resBody != null) {
					in.transferTo(resBody);
				}
			}
			if (resHeaders != null) {
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() != null) {
						resHeaders.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().get(0));
					}
				}
			}
		} finally {
			conn.disconnect();
		}
	}
}
