/*
 * Sends one multipart POST: the two text parts first, then the file part streamed in 4 KB chunks,
 * then the closing boundary. The whole response body is read back as UTF-8. Any IOException,
 * including an error status raised by getInputStream, ends in a null return. The connection is
 * disconnected whenever it was opened.
 */
package com.calderio.tax.info.image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data with the parts "file", "userid" and "type".
 */
public final class UploadHelper {

	private static final String LINE_END = "\r\n";

	/**
	 * Returns the response body, or null when the upload fails.
	 */
	public static String upload(File file, String userid, String type, String url) {
		// The boundary is four dashes followed by the current time in milliseconds. It must not
		// occur inside the file bytes or the field values.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, boundary, "userid", userid);
			writeField(out, boundary, "type", type);
			// Each part starts with two dashes plus the boundary, and its headers end with a blank
			// line before the data.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Closes the file even when writing to the connection fails.
				in.close();
			}
			// The closing delimiter adds two trailing dashes after the boundary.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			// For an error status, HttpURLConnection throws here, which leads to the null return.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A null value is written as the text "null" by string concatenation.
	 */
	private static void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
				+ value + LINE_END).getBytes("UTF-8"));
	}
}
