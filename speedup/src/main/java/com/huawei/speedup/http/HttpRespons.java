package com.huawei.speedup.http;

/**
 * The answer of an http request
 */
public class HttpRespons
{
    private String content;

    /**
     * Holds only the decoded body text, with no status or headers.
     */
    public HttpRespons(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }
}
