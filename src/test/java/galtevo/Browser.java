package galtevo;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: reaches the app in the test Jetty over HTTP, keeping one session cookie. */
class Browser {
	/**
	 * The port comes from the it.port system property, and is 8080 when that is unset.
	 */
	static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080");

	/**
	 * The CookieManager keeps the session cookie across calls. Redirects are not followed, so
	 * tests can read each Location header themselves.
	 */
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

	/**
	 * Submits the start page with the task and the blades as MP name, MP address pairs, follows it
	 * to PageHandlerServlet and returns the page that sends the browser to ("" for none).
	 */
	String start(String task, String... mps) throws Exception {
		List<String> params = new ArrayList<String>(List.of("task", task, "MxUser", "admin"));
		for (int i = 0; i < mps.length; i++)
			params.addAll(List.of((i % 2 == 0 ? "MPName" : "MPIP") + i / 2, mps[i]));
		return follow(post("/jsp/MyStart.jsp", params.toArray(new String[0])));
	}

	/** Follows a redirect to PageHandlerServlet and returns where that one leads ("" for none). */
	String follow(HttpResponse<String> r) throws Exception {
		String to = location(r);
		// A relative Location gets BASE and a slash put in front. The second response's Location
		// is returned without being followed.
		return to.equals("") ? "" : location(send(HttpRequest.newBuilder(URI.create(to.startsWith("http") ? to : BASE + "/" + to)).GET()));
	}

	static String location(HttpResponse<String> r) {
		return r.headers().firstValue("Location").orElse("");
	}

	/** The body of a GET. */
	String text(String path, String... params) throws Exception {
		return get(path, params).body();
	}

	/** Starts the job's task of blades 0 to count - 1, with ReqId prefix plus index. */
	void startTasks(String jobType, String prefix, int count, String... params) throws Exception {
		// Extra params come after Operation, JobType and ReqId, and blade i gets ReqId prefix + i,
		// for example LIPB0.
		for (int i = 0; i < count; i++)
			text("/OpenVMSTaskServlet", concat(new String[] { "Operation", "Start", "JobType", jobType, "ReqId", prefix + i }, params));
	}

	static String[] concat(String[]... parts) {
		return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
	}

	/** Polls a started task every 2 s until it fails or reaches 100 %; returns its last status. */
	String poll(String jobType, String reqId) throws Exception {
		for (int i = 0; i < 600; i++) {
			String r = text("/OpenVMSTaskServlet", "Operation", "Status", "JobType", jobType, "ReqId", reqId);
			// Stops at the first answer whose Status is not 1 or whose Percent is 100. 600 polls 2
			// s apart allow about 20 minutes.
			if (!r.contains("\"Status\": \"1\"") || r.contains("\"Percent\": \"100\""))
				return r;
			Thread.sleep(2000);
		}
		throw new AssertionError(reqId + " did not end");
	}

	private HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	static String form(String... params) {
		StringBuffer sb = new StringBuffer();
		// A trailing name without a value is dropped. Names and values are URL-encoded as UTF-8.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (i > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(params[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
