/*
 * Cloud-backed storage service that works on URLs whose query carries an item id and whose path
 * names the media type. Listing and uploads take a parent id from the URL or fall back to
 * getRootId. Downloads and deletes build /sapi/media/<type> requests against baseWoURL, with a
 * token from getAccessToken, proxy settings and a connect timeout. File uploads run on a new
 * thread and report through the returned TaskInfo, while directories are created synchronously;
 * download and delete failures surface as MsgException 20002 or 20003.
 */
package com.huawei.smarthome.storage.wocloud;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.IStorageService;
import com.huawei.smarthome.api.storage.IStorageServiceManager;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.StorageObjectType;
import com.huawei.smarthome.api.storage.StorageType;
import com.huawei.smarthome.proxy.log.LogService;
import com.huawei.smarthome.proxy.log.LogServiceFactory;
import com.huawei.smarthome.proxy.storage.TaskInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * 沃云存储的具体实现
 */
public class WoStorageServiceImpl extends AbstractWoStorage
{

    public WoStorageServiceImpl(String app, String appRootPath)
    {
        super(app, appRootPath);
    }

    private static final LogService logger = LogServiceFactory.getLogService(WoStorageServiceImpl.class);

    @Override
    public List<StorageObject> listObject(String url) throws MsgException
    {
        List<BackupFile> files = null;
        // A null or blank url lists the root folder; otherwise the id query parameter of the url
        // selects the folder.
        if (null != url && !url.trim().isEmpty())
        {
            URLInfo urlInfo = new URLInfo(url);

            //get the file list.
            files = getBackFileList(urlInfo.getId(), "");
        }
        else
        {
            files = getBackFileList(getRootId(), "");
        }
        //convert woRecord to storage object.
        List<StorageObject> list = new ArrayList<StorageObject>();
        // A null file list yields the empty list, so callers get a list rather than null.
        if (files != null)
        {
            for (BackupFile backupFile : files)
            {
                list.add(toStorageObject(backupFile));
            }
            return list;
        }
        return list;
    }

    @Override
    public ITaskInfo putObject(final String url, final StorageObject srcObj) throws MsgException
    {
        final String parentId;
        // Only null or empty falls back to the root; unlike listObject, a whitespace-only url is
        // passed to URLInfo.
        if (null != url && !url.isEmpty())
        {
            URLInfo urlInfo = new URLInfo(url);
            parentId = urlInfo.getId();
        }
        else
        {
            parentId = getRootId();
        }

        // For directories the method returns null whether or not creation succeeded; only file
        // uploads return a TaskInfo.
        if (srcObj.getType() == StorageObjectType.DIRECTORY)
        {
            //create the floder.
            String dirId = createDirIfNotExist(parentId, srcObj.getName());
            if (dirId == null)
            {
                ///the file is not exist, just show error.
                logger.e("upload failed,can not find the path:" + parentId);
                return null;
            }
        }
        else
        {
            //create one thread to upload file.
            final TaskInfo taskInfo = new TaskInfo(srcObj);
            // taskInfo is returned before the upload finishes, and the worker records any
            // MsgException on it, so callers read upload failure from the task.
            Thread t = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        uploadFile(srcObj, parentId, taskInfo);
                    }
                    catch (MsgException e)
                    {
                        taskInfo.setMsgException(e);
                    }
                }
            });
            t.setName("putObject-" + srcObj.getName());
            t.start();
            return taskInfo;
        }
        return null;
    }

    @Override
    public StorageObject getObject(String url) throws MsgException
    {
        URLInfo urlInfo = new URLInfo(url);

        //no dir now.
        if (urlInfo == null || WoConstants.WO_FILE_TYPE.FOLDER.equals(urlInfo.getType()))
        {
            logger.e("can not find the file:" + urlInfo.toString());
            return null;
        }

        return downloadWo(urlInfo);

    }

    @Override
    public void deleteObject(String url) throws MsgException
    {
        URLInfo urlInfo = new URLInfo(url);
        deleteBackupFile(urlInfo);
    }

    /**
     * POSTs a delete action for the single id in urlInfo, sent as form field id. For example, id
     * 42 gives {"ids":[42]}. A non-200 reply and any other exception both become MsgException
     * 20002, and the finally block shuts down the connection manager on every exit.
     */
    private void deleteBackupFile(URLInfo urlInfo) throws MsgException
    {
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            setProxy((DefaultHttpClient) httpclient);
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
            HttpPost httpRequest = new HttpPost(baseWoURL + "/sapi/media/" + urlInfo.getType() + "?action=delete&responsetime=true");
            httpRequest.addHeader("x-wocloud-version-v", "2.0");
            httpRequest.addHeader("x-wocloud-net-access", "ETHER");
            httpRequest.addHeader("access-token", getAccessToken());
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The id is inserted without quotes, so a numeric id yields valid JSON.
            nvps.add(new BasicNameValuePair("id", "{\"ids\":[" + urlInfo.getId() + "]}"));
            HttpEntity httpentity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            httpRequest.setEntity(httpentity);

            HttpResponse httpResponse = executeRequest(httpclient, httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                logger.e("delete file success, result is:" + strResult);
            }
            else
            {
                logger.e("delete file failed.");
                throw new MsgException(20002, "DELETE_FAILED");
            }
        }
        catch (MsgException e)
        {
            // Rethrown unchanged so the 20002 raised for a non-200 reply is not rewrapped by the
            // generic catch below.
            throw e;
        }
        catch (Exception e)
        {
            logger.e("delete file failed.", e);
            throw new MsgException(20002, "DELETE_FAILED");
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void moveObject(String srcPath, String destPath) throws MsgException
    {
        //Get the specified woStorage.
        BackupFile srcWo = getBackupFileByPath(getRootId(), srcPath);
        if (srcWo == null)
        {
            logger.e("can not find the src file:" + srcPath);
            return;
        }

        BackupFile dstWo = getBackupFileByPath(getRootId(), destPath);
        if (dstWo == null)
        {
            logger.e("can not find the dest file:" + destPath);
            return;
        }

        moveBackupFile(srcWo, dstWo);
    }

    /*
     * 解析沃云文件url，类型取自"/media/"与";fclusterid"之间
     */
    class URLInfo
    {
        /**
         * The id and access-token values come from the url's query parameters; the type comes from
         * its page part.
         */
        private URLParser urlParser;

        public URLInfo(String url)
        {
            urlParser = new URLParser(url);
        }

        public String getPage()
        {
            return urlParser.getPage();
        }

        public String getId()
        {
            return urlParser.getParamValue("id");
        }

        public String getAccessToken()
        {
            return urlParser.getParamValue("access-token");
        }

        /**
         * 文件夹是bfolder
         * @return
         */
        public String getType()
        {
            // Takes the text between /media/ and ;fclusterid in the page, so a page ending
            // /sapi/media/bpicture;fclusterid=1 gives bpicture. If ;fclusterid is absent the end
            // index is -1 and substring throws StringIndexOutOfBoundsException.
            return urlParser.getPage().substring(urlParser.getPage().indexOf("/media/") + "/media/".length(),
                    urlParser.getPage().indexOf(";fclusterid"));
        }
    }

    // download file
    private StorageObject downloadWo(URLInfo urlInfo) throws MsgException
    {
        HttpClient httpclient = new DefaultHttpClient();
        setProxy((DefaultHttpClient) httpclient);

        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
        // For example, type bvideo and id 7 give baseWoURL +
        // "/sapi/media/bvideo?action=download&id=7".
        String url = baseWoURL + "/sapi/media/" + urlInfo.getType() + "?action=download&id=" + urlInfo.getId();

        HttpGet httpRequest = new HttpGet(url);
        httpRequest.addHeader("x-wocloud-version-v", "2.0");
        httpRequest.addHeader("x-wocloud-net-access", "ETHER");
        httpRequest.addHeader("access-token", getAccessToken());

        InputStream is = null;
        try
        {
            HttpResponse res = executeRequest(httpclient, httpRequest);
            // Status 344 becomes MsgException 20003 FILE_NOT_EXIST; any other non-200 status
            // returns null rather than throwing.
            if (344 == res.getStatusLine().getStatusCode())
            {
                throw new MsgException(20003, "FILE_NOT_EXIST");
            }
            if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode())
            {
                is = res.getEntity().getContent();
                // The entity stream is handed over unread, so the caller owns it and must read and
                // close it.
                StorageObject so = new StorageObject();
                so.setType(getStorageObjectType(urlInfo.getType()));
                so.setInput(is);
                so.setUrl(url);
                return so;
            }
            else
            {
                return null;
            }
        }
        catch (MsgException e)
        {
            // The 20003 from the 344 branch passes through unchanged; other exceptions are logged
            // and fall through to 20002 DOWNLOAD_FAILED below.
            throw e;
        }
        catch (Exception e)
        {
            logger.e("download file from Wocloud Exception.", e.getMessage());
            e.printStackTrace();
        }
        logger.e("Get object null");
        throw new MsgException(20002, "DOWNLOAD_FAILED");

    }

    public static void main(String[] args)
    {
        try
        {
            test(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Manual round trip through the IStorageService named songshu. It uploads a local picture to
     * CLOUD_FAMILY, lists the root, downloads the first listed object to a local file and deletes
     * that object.
     */
    public static void test(BundleContext context)
            throws Exception
    {
        ServiceReference<IStorageServiceManager> sr = context.getServiceReference(IStorageServiceManager.class);
        IStorageServiceManager ssm = context.getService(sr);
        IStorageService test = ssm.getStorageService("songshu");
        StorageObject dest = new StorageObject();
        dest.setType(StorageObjectType.PICTURE);
        dest.setName("pic3.jpg");
        FileInputStream file = new FileInputStream(new File("d:\\pic3.jpg"));
        dest.setInput(file);
        test.putObject(StorageType.CLOUD_FAMILY, "", dest);
        List<StorageObject> all = test.listObject(StorageType.CLOUD_FAMILY, "");
        System.out.println(all);
        //得到一个对象
        dest = test.getObject(StorageType.CLOUD_FAMILY, all.get(0).getUrl());
        FileOutputStream fos = new FileOutputStream(new File("d:\\pic2.jpg"));
        // A 102400-byte buffer; read returns -1 at end of stream, and only the len bytes from each
        // read are written.
        byte[] buffer = new byte[1024 * 100];
        int len = 0;
        while ((len = dest.getInput().read(buffer)) != -1)
        {
            fos.write(buffer, 0, len);
        }

        fos.flush();
        dest.getInput().close();
        fos.close();

        //删除一个对象
        test.deleteObject(StorageType.CLOUD_FAMILY, all.get(0).getUrl());
    }
}
