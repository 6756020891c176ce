package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper methods for simple HTTP operations.
 */
public class HttpHelper {
    private static final String TRACE_CONTEXT = "HttpHelper";

    /**
     * Private constructor: only static helpers live here, so no instance is ever created.
     */
    private HttpHelper() {
    }

    /**
     * Opens and closes an HTTP connection to the given address, returns true if it succeeds, false if not
     *
     * @param szIpAddress The IP address of the host to be pinged
     * @return if the ping succeeded
     */
    public static boolean httpPing(String szIpAddress) {
        String szUrl = new StringBuffer().append("http://").append(szIpAddress).toString();

        try {
            URL url = new URL(szUrl);
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
                // Any IOException from the URL, the open or the connect lands in the catch below
                // and makes the method return false, so callers never see an exception for an
                // unreachable host.
                httpConnection.connect();
                httpConnection.disconnect();
                return true;
            } else {
                if (Trace.isTraceEnabled()) {
                    Trace.logError(TRACE_CONTEXT, new StringBuffer().append("URL is not a HTTP URL??? ").append(szUrl).toString());
                }
                return false;
            }
        } 
        catch (IOException ioException) {
            if (Trace.isTraceEnabled()) {
                Trace.logInfo(TRACE_CONTEXT, new StringBuffer().append("HTTP Ping Failed [").append(szUrl).append("] ").append(ioException.toString()).toString());
            }
            return false;
        }
    }
}
