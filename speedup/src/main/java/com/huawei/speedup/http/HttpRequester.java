package com.huawei.speedup.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends http GET and POST requests: params as query or form, properties as request headers.
 * A timeout throws SocketTimeoutException, an error status IOException.
 */
public class HttpRequester
{
    /**
     * Used for both connect and read timeout, in milliseconds. 0 means no limit.
     */
    private int timeout = 0;

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public HttpRespons sendGet(String urlString, Map<String, String> params, Map<String, String> properties)
        throws IOException
    {
        String query = toQuery(params);
        if (!query.isEmpty())
        {
            urlString += (urlString.contains("?") ? "&" : "?") + query;
        }
        return send(urlString, "GET", null, properties);
    }

    public HttpRespons sendPost(String urlString, Map<String, String> params, Map<String, String> properties)
        throws IOException
    {
        // Params go in a form body. toQuery never returns null, so a POST always writes a body,
        // empty if there are no params.
        return send(urlString, "POST", toQuery(params), properties);
    }

    /**
     * Hook so a subclass can check the connection before any request is sent.
     */
    protected HttpURLConnection openConnection(URL url) throws IOException
    {
        return (HttpURLConnection)url.openConnection();
    }

    private HttpRespons send(String urlString, String method, String form, Map<String, String> properties)
        throws IOException
    {
        HttpURLConnection conn = openConnection(new URL(urlString));
        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (null != properties)
        {
            for (Map.Entry<String, String> property : properties.entrySet())
            {
                // Set before the form Content-Type, so on a POST a caller's Content-Type is
                // overwritten.
                conn.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        if (null != form)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status makes getInputStream throw IOException. The whole body is read as UTF-8,
        // and the connection is disconnected in every case.
        try (InputStream in = conn.getInputStream())
        {
            return new HttpRespons(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * A null or empty map gives "". Keys and values are URL-encoded as UTF-8 and joined with &.
     */
    private static String toQuery(Map<String, String> params)
    {
        StringBuilder query = new StringBuilder();
        if (null != params)
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                if (query.length() > 0)
                {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
