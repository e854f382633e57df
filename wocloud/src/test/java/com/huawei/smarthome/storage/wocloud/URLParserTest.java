/*
 * Checks URL splitting. Through the URLInfo inner class, a file URL gives the path segment before
 * the matrix parameter as its type, the id and access-token values from the query, and the address
 * without its query as its page. URLParser replaces an existing parameter in place and appends a
 * new one.
 */
package com.huawei.smarthome.storage.wocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class URLParserTest
{
    private static final String FILE_URL =
        "http://www.wocloud.com.cn/sapi/media/bpicture;fclusterid=null?id=1005&access-token=abc";

    @Test
    public void listUrlGivesItsTypeIdAndToken()
    {
        // URLInfo is an inner class, so it needs an enclosing service instance.
        WoStorageServiceImpl.URLInfo info = new WoStorageServiceImpl("app", "app").new URLInfo(FILE_URL);

        assertEquals("bpicture", info.getType());
        assertEquals("1005", info.getId());
        assertEquals("abc", info.getAccessToken());
        assertEquals("http://www.wocloud.com.cn/sapi/media/bpicture;fclusterid=null", info.getPage());
        // When the URL has no query, a missing parameter comes back as null, not as an empty
        // string.
        assertNull(new URLParser("/sapi/media/bfolder;fclusterid=null").getParamValue("id"));
    }

    @Test
    public void setParamReplacesOrAppends()
    {
        URLParser parser = new URLParser("/sapi/media/bpicture;fclusterid=null?id=7&access-token=old");
        parser.setParam("access-token", "new");
        parser.setParam("thumbnail", "90x90");

        assertEquals("/sapi/media/bpicture;fclusterid=null?id=7&access-token=new&thumbnail=90x90", parser.toString());
    }
}
