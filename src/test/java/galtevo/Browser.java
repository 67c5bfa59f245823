package galtevo;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** Test helper: reaches the app in the test Jetty over HTTP, keeping one session cookie. */
class Browser {
	static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080");

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	/** GET with the query given as name, value pairs. */
	HttpResponse<String> get(String path, String... params) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path + "?" + form(params))).GET());
	}

	/** POST of a form with the fields given as name, value pairs. */
	HttpResponse<String> post(String path, String... params) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(params))));
	}

	/** The body of a GET. */
	String text(String path, String... params) throws Exception {
		return get(path, params).body();
	}

	private HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	static String form(String... params) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (i > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
