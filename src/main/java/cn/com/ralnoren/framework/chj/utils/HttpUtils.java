package cn.com.ralnoren.framework.chj.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络请求工具类：阻塞调用，须在子线程中使用
 */
@SuppressWarnings("deprecation")
public class HttpUtils {
	/**
	 * Connect and read timeout in milliseconds, used by both clients.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * ASCII punctuation kept as is by encodeUrl, along with letters and digits. '%' is kept only
	 * before two hex digits.
	 */
	private static final String LEGAL = "-._~:/?#@!$&'()*+,;=";

	private static HttpClient newClient() {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return client;
	}

	/**
	 * URL中不合法的字符(中文、空格等)按UTF-8转成%XX，合法字符原样保留
	 */
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes;
		try {
			bytes = url.getBytes("UTF-8");
		} catch (IOException e) {
			return url;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Works on the UTF-8 bytes, so a Chinese character becomes three %XX groups and a
			// space becomes %20.
			int b = bytes[i] & 0xff;
			char c = (char) b;
			// Bytes of 0x80 and above are always escaped.
			boolean legal = b < 0x80 && (Character.isLetterOrDigit(c) || LEGAL.indexOf(c) >= 0);
			// The length check makes sure both hex digits exist. A lone or trailing '%' is escaped
			// as %25.
			if (c == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
				legal = true; // 已编码的%XX保留
			}
			if (legal) {
				sb.append(c);
			} else {
				// Writes the high nibble then the low nibble in uppercase: byte 0xE4 gives %E4.
				sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	private static boolean isHex(byte b) {
		return Character.digit((char) b, 16) >= 0;
	}

	/**
	 * The status code is not checked here. The body of any response, including error pages, is
	 * returned.
	 */
	private static HttpEntity get(HttpClient client, String url) throws IOException {
		HttpResponse response = client.execute(new HttpGet(encodeUrl(url)));
		return response.getEntity();
	}

	/**
	 * GET请求，返回UTF-8字符串
	 */
	public static String getStringHttpClientGet(String url) throws IOException {
		HttpClient client = newClient();
		try {
			return EntityUtils.toString(get(client, url), "UTF-8");
		} finally {
			// Shutdown releases the connection, so the body has to be fully read before the method
			// returns.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 表单POST请求(UTF-8)，返回UTF-8字符串
	 */
	public static String getStringHttpClientPost(String url, List<NameValuePair> params) throws IOException {
		HttpClient client = newClient();
		try {
			HttpPost post = new HttpPost(encodeUrl(url));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * GET请求，返回响应内容的输入流
	 */
	public static InputStream getInputStreamClient(String url) throws IOException {
		HttpClient client = newClient();
		try {
			// Buffered in memory because the client is shut down before the stream is returned.
			return new ByteArrayInputStream(EntityUtils.toByteArray(get(client, url)));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * HttpURLConnection的GET请求，返回输入流；响应码不是200时抛出IOException
	 */
	public static InputStream getInputStreamURLConnectionGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		// Only 200 counts as success; every other code, including other 2xx codes, throws. On
		// success the caller owns the stream and must close it.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * 读出整个输入流(UTF-8)并关闭它
	 */
	public static String getString(InputStream in) throws IOException {
		// The stream is closed even when reading fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
