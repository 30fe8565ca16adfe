package com.oblaro.customized.yjgps3gplus.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a whole HTTP(S) GET response body as UTF-8 text.
 */
public class ReadHtmlString {

    /**
     * Must run off the main thread. Returns the body, or "" on any failure (bad URL, no network,
     * HTTP error status).
     */
    public String getHtmlString(String url) {
        InputStream inputStream = null;
        try {
            inputStream = BaseNetwork.getInputStreamFromUrl(url);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
