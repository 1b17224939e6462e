/*
 * Replacement for Android's legacy android.net.http.AndroidHttpClient, which SDK 35 no longer has.
 * Only the members HttpUtil calls; the work is handed on to Apache httpclient 4.5, built with
 * useSystemProperties() so that the JVM's http.proxyHost/http.proxyPort setting is honoured.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		// Unlike Android's client, this one follows redirects.
		client = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
