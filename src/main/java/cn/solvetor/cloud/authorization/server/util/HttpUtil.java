/*
 * Sends a form-encoded POST over HttpURLConnection and returns the response body as UTF-8 text.
 * Timeouts come in as arguments; the static fields hold millisecond values.
 */
package cn.solvetor.cloud.authorization.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * HTTP 请求工具
 */
public class HttpUtil {

	/**
	 * 连接超时(毫秒)
	 */
	public static int connectTimeOut = 5000;

	/**
	 * 读取超时(毫秒)
	 */
	public static int readTimeOut = 10000;

	/**
	 * 以表单方式POST，返回响应内容；响应码不是2xx时抛出异常
	 */
	public static String doPost(String url, Map<String, String> params, int connectTimeOut, int readTimeOut,
			Map<String, String> headers) throws IOException {
		// Builds key=value pairs joined by &, each side URL-encoded in UTF-8 and taken in the
		// map's iteration order. For {a: "x y", b: null} the body is a=x+y&b=. A null map gives an
		// empty body.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(connectTimeOut);
			connection.setReadTimeout(readTimeOut);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (headers != null) {
				// Applied after the default Content-Type, so a caller's header of the same name
				// replaces it.
				headers.forEach(connection::setRequestProperty);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			// Any status outside 200-299 becomes an IOException carrying the status and the error
			// body. getErrorStream may return null, in which case the body part is empty.
			if (status < 200 || status >= 300) {
				InputStream error = connection.getErrorStream();
				String message = error == null ? "" : StreamUtils.copyToString(error, StandardCharsets.UTF_8);
				throw new IOException(new StringBuilder("请求失败,状态码:").append(status).append(",响应:").append(message).toString());
			}
			try (InputStream in = connection.getInputStream()) {
				return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
			}
		} finally {
			// Runs on success and on failure, after the body has been read or the exception built.
			connection.disconnect();
		}
	}
}
