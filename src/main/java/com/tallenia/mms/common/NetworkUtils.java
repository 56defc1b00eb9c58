/*
 * Sends a form-encoded POST request and returns the reply body as UTF-8 text. Anything other than
 * a 2xx status becomes an IOException. The connection is closed whether the call succeeds or
 * fails.
 */
package com.tallenia.mms.common;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HTTP access to the vehicle server.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** POSTs the fields form-urlencoded in list order; returns the body of a 2xx answer. */
    public static String post(String url, List<NameValuePair> params) throws IOException {
        // The body is built before the connection opens, and each name and value is URL-encoded as
        // UTF-8; a null value is sent as empty, so a pair named "a b" with a null value becomes
        // "a+b=".
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            // The ampersand goes only between pairs, so an empty list posts an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status sends the request, so the body must be fully written before this
            // line. Integer division keeps only the class: 204 passes, while 302 and 404 throw.
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until read reports no more bytes, then decodes the
                // collected bytes once, so a multi-byte character split across chunks stays whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs after both the return and the throw above, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
