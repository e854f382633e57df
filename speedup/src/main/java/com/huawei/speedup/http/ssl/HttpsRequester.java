package com.huawei.speedup.http.ssl;

import com.huawei.speedup.http.HttpRequester;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpRequester for https urls only, with the platform's trusted certificates
 */
public class HttpsRequester extends HttpRequester
{
    /**
     * Refuses any url that does not give an HttpsURLConnection, for example an http url, before a
     * request is sent.
     */
    @Override
    protected HttpURLConnection openConnection(URL url) throws IOException
    {
        HttpURLConnection conn = super.openConnection(url);
        if (!(conn instanceof HttpsURLConnection))
        {
            throw new IOException("not an https url: " + url);
        }
        return conn;
    }
}
