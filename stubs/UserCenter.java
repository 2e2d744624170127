/*
 * Stand-in for the game's user center at www.chess-center.example, which can't be had here.
 * `java stubs/UserCenter.java KEYSTORE` (PKCS12, password changeit) serves HTTP on 127.0.0.1:80 and
 * HTTPS on 127.0.0.1:443, keeps its accounts in memory and prints each captcha code it issues.
 * A name "weibo:<uid>" logs in with any token, since the stand-in can't ask Weibo.
 */
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class UserCenter {
	static final class Account {
		String password, cookie;
		int failures, rating = 1500, freeUndos = 3;
		long lockedUntil;
	}

	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, String> captchas = new HashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
			server.createContext("/", UserCenter::handle);
			server.start();
		}
		System.out.println("user center ready");
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = {};
		String path = ex.getRequestURI().getPath(), query = String.valueOf(ex.getRequestURI().getQuery());
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (path.equals("/xqarena/")) {
			ex.getResponseHeaders().set("Login-Result", login(ex, form));
		} else if (path.equals("/users/") && query.startsWith("register=")) {
			String token = query.substring(9);
			if (header(ex, "Register-UserName") == null) {
				String code = String.valueOf(1000 + random.nextInt(9000));
				captchas.put(token, code);
				System.out.println("captcha " + token + " " + code);
				// A plain image: the tester reads the code above.
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(96, 36, BufferedImage.TYPE_BYTE_GRAY), "png", png);
				body = png.toByteArray();
			} else {
				ex.getResponseHeaders().set("Register-Result", register(ex, token));
			}
		}
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Header values carry UTF-8 bytes as Latin-1 characters. */
	static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? null : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static String login(HttpExchange ex, String form) {
		String name = header(ex, "Login-UserName"), password = header(ex, "Login-Password");
		String version = header(ex, "Login-Version");
		if (name == null || password == null || version == null || !form.startsWith("cmd=")) {
			return "invalid";
		}
		if (Double.parseDouble(version) < 5.3) {
			return "obsolete";
		}
		boolean weibo = name.startsWith("weibo:") && !password.isEmpty();
		Account a = weibo ? accounts.computeIfAbsent(name, k -> new Account()) : accounts.get(name);
		if (a == null) {
			return "error";
		}
		if (a.lockedUntil > System.currentTimeMillis()) {
			return "noretry";
		}
		if (!weibo && !password.equals(a.password) && !password.equals(a.cookie)) {
			if (++a.failures < 5) {
				return "error";
			}
			a.failures = 0;
			a.lockedUntil = System.currentTimeMillis() + 5 * 60 * 1000;
			return "noretry";
		}
		a.failures = 0;
		a.cookie = Long.toHexString(random.nextLong());
		ex.getResponseHeaders().set("Login-Cookie", a.cookie);
		// wins, rating, rank, balance, 1 (no VIP), free undos
		return "ok 0|0|" + a.rating + "|0|0|1|" + a.freeUndos + "|0";
	}

	static String register(HttpExchange ex, String token) {
		String name = header(ex, "Register-UserName"), password = String.valueOf(header(ex, "Register-Password"));
		String email = String.valueOf(header(ex, "Register-Email")), code = captchas.get(token);
		if (code == null) {
			return "expired";
		}
		if (!code.equals(header(ex, "Register-Captcha"))) {
			return "captcha";
		}
		if (name.length() < 3 || password.length() < 6) {
			return "tooshort";
		}
		if (name.length() > 15) {
			return "toolong";
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "email";
		}
		if (accounts.containsKey(name) || name.startsWith("weibo:")) {
			return "username";
		}
		Account a = new Account();
		a.password = password;
		accounts.put(name, a);
		captchas.remove(token);
		return "ok";
	}
}
