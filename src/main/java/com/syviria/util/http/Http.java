/*
 * Sends one HTTP/1.0 request over a plain or TLS socket and reads the reply into buffers the
 * caller supplies. The four-argument form is a GET; the other sends body with a Content-Length.
 * Only a 200 status is accepted, otherwise an IOException carries the status line. Headers then go
 * into resHeaders, and the rest of the stream, up to the server closing it, goes into resBody.
 */
package com.syviria.util.http;

import com.chess.util.ByteData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** HTTP(S)请求：有内容时POST，否则GET；null表示不需要；请求头按Latin1写出，响应头名转为大写 */
public final class Http {
	public static void request(String url, Map<? extends CharSequence, ? extends CharSequence> reqHeaders,
			ByteData resBody, Map<String, String> resHeaders) throws IOException {
		request(url, null, reqHeaders, resBody, resHeaders);
	}

	public static void request(String url, ByteData body, Map<? extends CharSequence, ? extends CharSequence> reqHeaders,
			ByteData resBody, Map<String, String> resHeaders) throws IOException {
		URL u = new URL(url);
		// URLs without a port use the protocol default, 443 for https and 80 for http.
		int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
		try (Socket socket = u.getProtocol().equals("https")
				? SSLSocketFactory.getDefault().createSocket(u.getHost(), port) : new Socket(u.getHost(), port)) {
			if (socket instanceof SSLSocket) {
				SSLParameters params = ((SSLSocket) socket).getSSLParameters();
				// Turns on host name checking against the server certificate.
				params.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) socket).setSSLParameters(params);
			}
			// Each blocking read fails after 30 seconds without data.
			socket.setSoTimeout(30000);
			// HTTP/1.0: the server closes the connection after the response, which ends the body.
			StringBuilder head = new StringBuilder(body == null ? "GET " : "POST ");
			head.append(u.getFile()).append(" HTTP/1.0\r\nHost: ").append(u.getHost()).append("\r\n");
			if (reqHeaders != null) {
				for (Map.Entry<? extends CharSequence, ? extends CharSequence> e : reqHeaders.entrySet()) {
					head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
				}
			}
			if (body != null) {
				head.append("Content-Length: ").append(body.length()).append("\r\n");
			}
			OutputStream out = socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (body != null) {
				body.writeTo(out);
			}
			out.flush();
			// readLine takes each byte as a Latin-1 character, as HTTP headers are.
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			// A stream closed before any line gives null, which becomes the text null and fails
			// the status check.
			String status = String.valueOf(in.readLine());
			// \b rejects codes such as 2000, while HTTP/1.1 200 OK passes.
			if (!status.matches("HTTP/\\S+ 200\\b.*")) {
				throw new IOException(status);
			}
			for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
				int colon = line.indexOf(':');
				if (resHeaders != null && colon > 0) {
					// Names are trimmed and upper-cased, so Content-Type is stored as
					// CONTENT-TYPE; a repeated name keeps its last value.
					resHeaders.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			if (resBody != null) {
				in.transferTo(resBody);
			}
		}
	}
}
