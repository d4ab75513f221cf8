/*
 * Stand-in for android.net.http.AndroidHttpClient of Android's org.apache.http.legacy library,
 * which no registry serves. It holds only the members that Http calls and hands the work on to
 * Apache HttpClient's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	/** A new client that sends the given user agent on every request. */
	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException {
		return delegate.execute(request, responseHandler);
	}

	/** Releases the client's connections. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	/** The gzip-inflated body of a gzip-encoded entity. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		return new GZIPInputStream(entity.getContent());
	}
}
