/*
 * Performs one HTTP request through a RequestTask and reports the outcome to a response or failure
 * listener. doInBackground calls fetchUrl, which calls request. request opens the connection,
 * sends the headers and any POST body, reopens once at the Location of a remaining 301, 302 or
 * 303, unwraps gzip, and returns a String or Bitmap, or null on an exception. It also stores
 * statusCode and responseHeaders, which onPostExecute reads afterwards to choose the listener.
 */
package com.dorvero.android.ads.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorvero.android.ads.util.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class HttpUtils {

	public interface ResponseListener<T> {
		public void onResponse(T response, Map<String, String> headers);
	}
	
	public interface CompletionListener {
		public void onFinished(Object responseObject);
	}

	/**
	 * An inner, non-static class, so each task is created through an HttpUtils instance; it uses
	 * that instance's flattenHeaders.
	 */
	public final class RequestTask extends BackgroundTask<String, Void, Object> {
		private static final String GET = "GET";
		private static final String POST = "POST";
		private final String url;
		private final ResponseListener responseListener;
		private final CompletionListener failureListener;
		/**
		 * Index into the switch in request: 0 gives GET and 1 gives POST, the only values the
		 * constructors set.
		 */
		private final int method;
		private String postBody = null;
		private Map<String, String> requestHeaders;
		private Map<String, List<String>> responseHeaders;
		private int statusCode;
		private int timeout;
		private boolean decodeBitmap = false;

		/**
		 * GET request. A timeout of 0 selects the default of 30000 ms, which is used for both
		 * connect and read.
		 */
		public RequestTask(int nontype, String url, ResponseListener responseListener, CompletionListener failurelistener, Map<String, String> headers, int timeout) {
			method = 0;
			this.url = url;
			this.responseListener = responseListener;
			this.failureListener = failurelistener;
			this.requestHeaders = headers;
			if (timeout == 0) {
				this.timeout = 30 * 1000;
			} else {
				this.timeout = timeout;
			}
		}

		/**
		 * GET request whose body is decoded as a Bitmap; it sends no custom headers and always
		 * uses a 30000 ms timeout.
		 */
		public RequestTask(int nontype, String url, ResponseListener<Bitmap> responseListener, CompletionListener failurelistener, boolean bitmap) {
			method = 0;
			this.url = url;
			this.responseListener = responseListener;
			this.failureListener = failurelistener;
			this.timeout = 30 * 1000;
			this.decodeBitmap = true;
		}

		/**
		 * POST request carrying postbody; a timeout of 0 again means 30000 ms.
		 */
		public RequestTask(int nontype, String url, String postbody, ResponseListener responseListener, CompletionListener failurelistener, Map<String, String> headers, int timeout) {
			method = 1;
			this.url = url;
			this.postBody = postbody;
			this.responseListener = responseListener;
			this.failureListener = failurelistener;
			this.requestHeaders = headers;
			if (timeout == 0) {
				this.timeout = 30 * 1000;
			} else {
				this.timeout = timeout;
			}

		}



		/**
		 * request catches failures inside its body, so an exception here comes from closing the
		 * stream in its finally block; this message string is then returned instead of null.
		 */
		private Object fetchUrl() {
			try {
				return request(url);
			} catch (Exception e) {
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		@Override
		protected final void onPostExecute(Object obj) {
			// With no responseListener, failureListener gets the status even after a 200.
			if (responseListener != null) {
				// Only status 200 with a result reaches responseListener. Any other status, including
				// 0 when no response code was ever read, or a 200 whose body failed, goes to
				// failureListener.
				if(statusCode==HttpURLConnection.HTTP_OK && obj!=null){
					responseListener.onResponse(obj, flattenHeaders(responseHeaders));
				}else{
					if(failureListener!=null)
						failureListener.onFinished(statusCode);
				}

			}else{
				if(failureListener!=null)
					failureListener.onFinished(statusCode);
			}
		}

		private Object request(String requestUrl) throws IOException {
			InputStream inputStream = null;
			HttpURLConnection httpConnection = null;
			Object responseObj=null;
			try {
				URL url = new URL(requestUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setReadTimeout(timeout);
				httpConnection.setConnectTimeout(timeout);
				httpConnection.setInstanceFollowRedirects(true);
				if (requestHeaders != null) {
					for (Map.Entry<String, String> entry : requestHeaders.entrySet())
						httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
				}

				// -1 and 1 both map to POST; any other value outside -1..7 throws, and the catch
				// below turns that into a null result.
				String method;
				switch (this.method) {
				case -1:
					method = POST;
					break;
				case 0:
					method = GET;
					break;
				case 1:
					method = POST;
					break;
				case 2:
					method = "PUT";
					break;
				case 3:
					method = "DELETE";
					break;
				case 4:
					method = "HEAD";
					break;
				case 5:
					method = "OPTIONS";
					break;
				case 6:
					method = "TRACE";
					break;
				case 7:
					method = "PATCH";
					break;
				default:
					throw new IllegalStateException("Unknown method type.");
				}
				httpConnection.setRequestMethod(method);

				httpConnection.setDoInput(true);
				// The body must be written before getResponseCode, which sends the request; a null
				// postBody writes no body at all.
				if (this.postBody != null) {
					httpConnection.setDoOutput(true);
					OutputStreamWriter bodyWriter = new OutputStreamWriter(httpConnection.getOutputStream());
					bodyWriter.write(this.postBody);
					bodyWriter.flush();
				}
				// Redirects that the connection does not follow on its own come back here as 301,
				// 302 or 303; they are followed once, and the new response is not checked for
				// another redirect.
				boolean redirect = false;
				int firstStatusCode = httpConnection.getResponseCode();
				if (firstStatusCode != HttpURLConnection.HTTP_OK) {
					if (firstStatusCode == HttpURLConnection.HTTP_MOVED_TEMP || firstStatusCode == HttpURLConnection.HTTP_MOVED_PERM || firstStatusCode == HttpURLConnection.HTTP_SEE_OTHER)
						redirect = true;
				}
				if (redirect) {
					// get redirect url from "location" header field
					String newUrl = httpConnection.getHeaderField("Location");
					Log.d("vmax", "Redirected ... "+newUrl);
					// reopen the new connection
					URL redirectUrl = new URL(newUrl);
					// The reopened connection gets the same timeouts and headers. The method and
					// body set above apply only to the first connection.
					httpConnection.disconnect();
					httpConnection = (HttpURLConnection) redirectUrl.openConnection();
					httpConnection.setReadTimeout(timeout);
					httpConnection.setConnectTimeout(timeout);
					if (requestHeaders != null) {
						for (Map.Entry<String, String> entry : requestHeaders.entrySet())
							httpConnection.setRequestProperty(entry.getKey(), entry.getValue());
					}

				}
				httpConnection.connect();
				this.statusCode=httpConnection.getResponseCode();
				Log.d("vmax", "Requested URL HTTP statusCode = "+this.statusCode);
				
				// For a status of 400 or more, getInputStream throws IOException; statusCode is
				// already set, so for a 404 the result is null and failureListener receives 404.
				inputStream = httpConnection.getInputStream();
				responseHeaders = httpConnection.getHeaderFields();
				InputStream gzippedResponse=null;
				if (httpConnection.getContentEncoding() != null && httpConnection.getContentEncoding().equalsIgnoreCase("gzip")) {
					gzippedResponse = new GZIPInputStream(inputStream);
				}
				if(gzippedResponse!=null){
					inputStream=gzippedResponse;
				}
				if(decodeBitmap){
					// decodeStream returns null for data it cannot decode, so a 200 carrying an
					// undecodable image goes to failureListener.
					responseObj=BitmapFactory.decodeStream(inputStream);
				}else{
					// The charset comes from the first Content-Type value.
					responseObj=new String(readStream(inputStream), getCharset(flattenHeaders(responseHeaders)));
				}

			} catch (Exception e) {
				responseObj=null;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			return responseObj;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return fetchUrl();
		}
	}

	/**
	 * Copies the stream into a byte array in reads of up to 1024 bytes until end of stream, so
	 * 2500 bytes arrive as 1024, 1024 and 452; the stream is not closed here.
	 */
	public static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = stream.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
		return os.toByteArray();
	}

	/**
	 * For 'text/html; charset=UTF-8' the parameter ' charset=UTF-8' is trimmed and split into
	 * 'charset' and 'UTF-8', giving UTF-8. The name match is case-sensitive and quotes are kept.
	 * With no header or no parameter it returns ISO-8859-1. The map must not be null.
	 */
	public static String getCharset(Map<String, String> responseHeadersMap) {
		String contentType = responseHeadersMap.get("Content-Type");
		if (contentType != null) {
			String[] r = contentType.split(";");
			for (int i = 1; i < r.length; i++) {
				String[] c = r[i].trim().split("=");
				if (c.length == 2 && c[0].equals("charset"))
					return c[1];
			}
		}
		return "ISO-8859-1";
	}

	// Keeps only the first value of each response header. Names match in any letter case, as in
	// HTTP; the status line (null name) is left out.
	private Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
		Map<String, String> flattened = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (headers != null) {
			for (String key : headers.keySet()) {
				if (key != null)
					flattened.put(key, headers.get(key).get(0));
			}
		}
		return flattened;
	}
}
