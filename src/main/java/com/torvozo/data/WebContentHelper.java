package com.torvozo.data;

import android.os.Build;
import android.util.Log;

import com.torvozo.AnalyticsHandler;
import com.torvozo.exception.InvalidResponseException;
import com.torvozo.exception.NoContentException;
import com.torvozo.exception.WebException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebContentHelper {

	/**
	 * Matches any character other than ':' followed by two slashes, so the "//" after "http:"
	 * survives while later doubles collapse.
	 */
	private static final String URL_CHARACTERS_TO_MATCH = "([^:])//";
	private static final String URL_CHARACTERS_TO_REPLACE = "$1/";
	/**
	 * Retries are allowed while tryCount is at most 4; the first call passes 1, so up to five
	 * requests are made before an exception.
	 */
	private static final int MAX_TRIES = 4;

	/**
	 * Fetches the content of the given url as a single string.
	 * 
	 * @param url
	 * @return
	 * @throws InvalidResponseException
	 * @throws WebException
	 * @throws NoContentException
	 */
	public static String getContent(String url) throws InvalidResponseException, NoContentException, WebException {
		return fetchContent(url, 1, false);
	}

	/**
	 * Fetches the content of the given url as a single string, optionally bypassing caches.
	 * 
	 * @param url
	 * @return
	 * @throws InvalidResponseException
	 * @throws WebException
	 * @throws NoContentException
	 */
	public static String getContent(String url, boolean noCache) throws InvalidResponseException, NoContentException, WebException {
		return fetchContent(url, 1, noCache);
	}

	/**
	 * Downloads the content of the url, retrying with caching disabled on bad responses, empty content or I/O errors.
	 * 
	 * @param urlpath
	 * @return
	 * @throws InvalidResponseException
	 * @throws NoContentException
	 * @throws WebException
	 */
	private static String fetchContent(String urlpath, int tryCount, boolean skipCache) throws InvalidResponseException, NoContentException, WebException {
		HttpURLConnection connection = null;
		BufferedReader in = null;

		// Presized so typical pages avoid repeated buffer growth; content can still grow past
		// 10000 characters.
		StringBuilder sb = new StringBuilder(10000);

		try {
			// open HTTP connection
			Log.d(WebContentHelper.class.getName(), "getting url: " + urlpath);

			// The normalized path is what retries receive, so later attempts skip this rewrite.
			urlpath = normalizeUrl(urlpath);
			Log.d("correctedUrl", urlpath);
			URL url = new URL(urlpath);
			connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			if (skipCache) {
				connection.addRequestProperty("Cache-Control", "no-cache");
			}

			// Already true by default but setting just in case; needs to be
			// true since
			// this request
			// carries an input (response) body.
			connection.setDoInput(true);

			// Open communications link (network traffic occurs here).
			connection.connect();
			

			// get the response code (this will read response)
			int responseCode = connection.getResponseCode();
			// Any status other than 200, including redirects and other 2xx codes, counts as a
			// failure and triggers a retry.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// retry if possible
				connection.disconnect();

				if (tryCount > MAX_TRIES) {
					throw new InvalidResponseException("received invalid response from the primary page:" + responseCode);

				}

				// Every retry forces skipCache so a stale cached error or empty body is not served
				// again.
				return fetchContent(urlpath, tryCount + 1, true);
			}

			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String textLine = "";
			// readLine strips line terminators, so the returned content has all lines joined with
			// no separators.
			while ((textLine = in.readLine()) != null) {
				sb.append(textLine);
			}

			// retry content if it's in error
			if (sb.length() == 0) {
				if (tryCount > MAX_TRIES) {
					throw new NoContentException("Max tries reached. No content from website: " + urlpath);
				}

				// An empty body is treated like an error and retried with caching disabled.
				return fetchContent(urlpath, tryCount + 1, true);

			}

		} catch (EOFException eof) {
			// An EOFException is not retried; the caller gets an empty string instead of an
			// exception.
			AnalyticsHandler.sendException("Problem with gzipped 302?", eof);
			Log.e(WebContentHelper.class.getName(), "Error from gzipped 302?", eof);
			return "";
		} catch (IOException e) {
			// retry the connection

			if (tryCount <= MAX_TRIES) {
				// Other I/O failures, including timeouts from the 5 second limits, retry
				// recursively until the try limit.
				return fetchContent(urlpath, tryCount + 1, true);
			} else {
				AnalyticsHandler.maxTriesReached(e.getMessage(), MAX_TRIES);
				throw new WebException(e);

			}

		} finally {
			// Runs even when a recursive retry returned, so each attempt releases its own
			// connection and reader.
			if (connection != null) {
				connection.disconnect();
			}

			if (in != null) {
				try {
					in.close();
				} catch (Exception exception) {
					AnalyticsHandler.sendException("Error Closing Stream", exception);
				}
			}
		}

		String finalResult = sb.toString();
		Log.d(WebContentHelper.class.getName(), "returning content for url: " + urlpath);

		return finalResult;
	}

	private static String normalizeUrl(String urlpath) {
		// collapse duplicate slashes that are not part of the scheme separator
		return urlpath.replaceAll(URL_CHARACTERS_TO_MATCH, URL_CHARACTERS_TO_REPLACE);
	}

	static {
		// Runs once when the class loads, before any connection is opened, so the system property
		// applies to all requests.
		disableKeepAliveOnOldDevices();
	}

	/**
	 * Turns off HTTP keep-alive on devices running Froyo or older.
	 */
	private static void disableKeepAliveOnOldDevices() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			// Process-wide setting; it affects every HttpURLConnection in the app, not just this
			// helper.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
