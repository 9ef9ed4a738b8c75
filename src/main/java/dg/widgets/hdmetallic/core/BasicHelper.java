/*
 * Static helpers for network work: a connectivity check, a blocking HTTP GET that returns the body
 * as UTF-8 text, and parsing of that text into an XML DOM. The fetch and the parse log their
 * failures through DebugHelper and return null, so callers test for null rather than catch.
 */
package dg.widgets.hdmetallic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class BasicHelper {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both leave info null, so the result is false
		// instead of an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The body of an HTTP GET of the url, or null when the server can't be reached or does not
	 * answer 200.
	 */
	public static String getContent(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// With both timeouts at 15 seconds, a silent server ends in an exception, caught
			// below, instead of blocking the caller.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status but 200, such as 204 or 404, returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The bytes are decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			DebugHelper.log(BasicHelper.class, "getContent: " + e.getMessage());
			return null;
		} finally {
			// Runs after the non-200 return and after exceptions too, so any opened connection is
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The DOM document of the text, or null when it is not well-formed XML.
	 */
	public static Document getXmlFromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			DebugHelper.log(BasicHelper.class, "getXmlFromString: " + e.getMessage());
			return null;
		}
	}
}
