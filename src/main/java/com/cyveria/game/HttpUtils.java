/*
 * Fetches a URL's body over HTTP as a string, using one timeout for both connecting and reading;
 * any failure yields null rather than an exception.
 */
package com.cyveria.game;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Reads a URL as text. Returns null on error.
     */
    public static String readUrl(String url, int timeoutMillis) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection con = null;
        BufferedInputStream bis = null;
        boolean invalid = false;

        try {
            con = (HttpURLConnection)new URL(url).openConnection();
            con.setConnectTimeout(timeoutMillis);
            con.setReadTimeout(timeoutMillis);
            con.setUseCaches(false);
            bis = new BufferedInputStream(con.getInputStream());

            while (true) {
                int c = bis.read();
                if (c < 0)
                    break;
                // Each byte maps to the char with the same value, so text is not decoded from any
                // multi-byte charset.
                char ch = (char)c;
                sb.append(Character.toString(ch));
            }
        } catch (Exception e) {
            // error
            sb.append(e.toString());
            invalid = true;
        } finally {
            // Closes the stream before disconnecting; an error while closing is ignored, so
            // disconnect still runs.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }

            if (con != null)
                con.disconnect();
        }

        return invalid ? null : sb.toString();
    }

    /**
     * Reads a URL, with a default timeout.
     */
    public static String readUrl(String url) {
        // The default is 30000 ms, i.e. 30 seconds for the connect and again for each read.
        return readUrl(url, 30000);
    }

}
