/*
 * Stand-in for the game's user center at www.chess-center.example, which can't be had here.
 * Run as `java stubs/UserCenter.java KEYSTORE` (PKCS12, password changeit): it serves HTTP on
 * 127.0.0.1:80 and HTTPS on 127.0.0.1:443, keeps its accounts in memory and prints each captcha
 * code it issues. A name "weibo:<uid>" logs in with any token: the stand-in can't ask Weibo.
 */
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class UserCenter {
	static final class Account {
		String password, email, cookie;
		int failures;
		long lockedUntil;
		int wins, rating = 1500, rank, balance, vip = 1, freeUndos = 3;
	}

	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	static final Map<String, String> captchas = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[0]), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", UserCenter::handle);
			server.start();
		}
		System.out.println("user center ready");
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] body = new byte[0];
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (path.equals("/xqarena/")) {
			ex.getResponseHeaders().set("Login-Result", login(ex, form));
		} else if (path.equals("/users/") && query != null && query.startsWith("register=")) {
			String token = query.substring(9);
			if (header(ex, "Register-UserName") == null) {
				String code = String.valueOf(1000 + random.nextInt(9000));
				captchas.put(token, code);
				System.out.println("captcha " + token + " " + code);
				body = captchaImage();
				ex.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				ex.getResponseHeaders().set("Register-Result", register(ex, token));
			}
		}
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? null : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static synchronized String login(HttpExchange ex, String form) {
		String name = header(ex, "Login-UserName"), password = header(ex, "Login-Password"), version = header(ex, "Login-Version");
		if (name == null || password == null || version == null || !form.startsWith("cmd=")) {
			return "invalid";
		}
		String[] v = (version + ".0").split("\\.");
		if (Integer.parseInt(v[0]) * 100 + Integer.parseInt(v[1]) < 503) {
			return "obsolete";
		}
		Account a = accounts.get(name);
		if (a == null && name.startsWith("weibo:") && !password.isEmpty()) {
			a = new Account();
			a.password = password;
			accounts.put(name, a);
		}
		if (a == null) {
			return "error";
		}
		if (a.lockedUntil > System.currentTimeMillis()) {
			return "noretry";
		}
		if (!password.equals(a.password) && !password.equals(a.cookie) && !name.startsWith("weibo:")) {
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
		return "ok 0|" + a.wins + "|" + a.rating + "|" + a.rank + "|" + a.balance + "|" + a.vip + "|" + a.freeUndos + "|0";
	}

	static synchronized String register(HttpExchange ex, String token) {
		String name = header(ex, "Register-UserName"), password = header(ex, "Register-Password");
		String email = header(ex, "Register-Email"), captcha = header(ex, "Register-Captcha");
		String code = captchas.get(token);
		if (code == null) {
			return "expired";
		}
		if (!code.equals(captcha)) {
			return "captcha";
		}
		if (name == null || password == null || name.length() < 3 || password.length() < 6) {
			return "tooshort";
		}
		if (name.length() > 15) {
			return "toolong";
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "email";
		}
		if (accounts.containsKey(name) || name.startsWith("weibo:")) {
			return "username";
		}
		Account a = new Account();
		a.password = password;
		a.email = email;
		accounts.put(name, a);
		captchas.remove(token);
		return "ok";
	}

	/** A plain grey image: the code itself is printed for the tester. */
	static byte[] captchaImage() throws IOException {
		BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_BYTE_GRAY);
		image.getGraphics().fillRect(0, 0, 96, 36);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
