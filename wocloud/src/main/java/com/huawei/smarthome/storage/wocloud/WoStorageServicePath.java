/*
 * Path-based storage backend for a cloud service, built on helpers inherited from
 * AbstractWoStorage. Each public operation resolves a slash-separated path against the root id
 * into a BackupFile. It then either hands off to inherited helpers (listing, directory creation,
 * upload, move) or sends its own HTTP request (delete, download). Uploads run on a background
 * thread and report through a TaskInfo that is returned at once. Both request methods here build a
 * fresh DefaultHttpClient with the proxy set and a 60-second connect timeout.
 */
package com.huawei.smarthome.storage.wocloud;

import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.ITaskInfo;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.StorageObjectType;
import com.huawei.smarthome.proxy.log.LogService;
import com.huawei.smarthome.proxy.log.LogServiceFactory;
import com.huawei.smarthome.proxy.storage.TaskInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WoStorageServicePath extends AbstractWoStorage {

    public WoStorageServicePath(String app, String appRootPath) {
        super(app, appRootPath);
    }

    @Override
    public List<StorageObject> listObject(String path) throws MsgException {
        List<BackupFile> files = null;
        List<StorageObject> result = new ArrayList<StorageObject>();
        // A null or empty path lists the root. A path that does not resolve leaves files null, so
        // the caller gets an empty list rather than an exception.
        if (path == null || path.isEmpty()) {
            files = getBackFileList(getRootId(), "");
        } else {
            BackupFile backupFile = getBackupFileByPath(getRootId(), path);
            if (backupFile != null) {
                files = getBackFileList(backupFile.getId(), "");
            }
        }
        if (files != null) {
            for (BackupFile file : files) {
                result.add(toStorageObject(file));
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    public ITaskInfo putObject(String path, final StorageObject srcObj) throws MsgException {
        path = formaterPath(path);
        // For a directory, missing directories along the path are created and null is returned
        // whether or not creation succeeded, since no transfer task exists.
        if (srcObj.getType() == StorageObjectType.DIRECTORY) {
            String dirId = createDirIfNotExist(getRootId(), path);
            if (dirId == null) {
                logger.e("upload failed,can not find the path:" + path);
                return null;// //NOSONAR
            } 
            return null;
        } else {
            String destDir = null;
            String fileName = null;
            // For example "a/b/c.txt" gives destDir "a/b". A path without a slash puts the root id
            // itself in destDir, so no directory lookup is needed.
            if (path.contains("/")) {
                destDir = path.substring(0, path.lastIndexOf("/"));
                fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            } else {
                destDir = getRootId();
                fileName = path;
            }
            // For nested paths, createDirIfNotExist resolves or creates the directory chain and
            // yields its id; null there aborts the upload before any thread starts.
            final String parentId = path.contains("/") ? createDirIfNotExist(getRootId(), destDir) : destDir;
            if (parentId == null) {
                logger.e("upload failed,can not find the path:" + destDir);
                return null;// //NOSONAR
            }
        	// The TaskInfo goes back to the caller before the upload finishes. A failure on the
        	// worker thread is only recorded on it through setMsgException, so callers must
        	// inspect the task to learn the outcome.
        	final TaskInfo taskInfo = new TaskInfo(srcObj);
        	Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
						uploadFile(srcObj, parentId, taskInfo);
					} catch (MsgException e) {
						taskInfo.setMsgException(e);
					}
                }
            });
        	thread.setName("putObject-" + srcObj.getName());
        	thread.start();
            return taskInfo;
        }
    }

    @Override
    public StorageObject getObject(String path) throws MsgException {
        // Folders are rejected here by comparing the sourceUri with the folder type constant; both
        // a folder and a missing path yield null, not an exception.
        BackupFile backupFile = getBackupFileByPath(getRootId(), path);
        // the file must exist
        if (backupFile == null || WoConstants.WO_FILE_TYPE.FOLDER.equals(backupFile.getSourceUri())) {
            logger.e("can not find the file:" + path);
            return null;
        }
        StorageObject so = downloadWo(backupFile);
        return so;
    }

    @Override
    public void deleteObject(String path) throws MsgException {
        // A path that does not resolve is only logged; the caller sees no error.
        BackupFile backupFile = getBackupFileByPath(getRootId(), path);
        if (backupFile != null) {
            deleteBackupFile(backupFile);
        } else {
            logger.e("can not find the file:" + path);
        }
    }

    private void deleteBackupFile(BackupFile backupFile) throws MsgException {
        HttpClient client = new DefaultHttpClient();
        try {
            setProxy((DefaultHttpClient) client);
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

            // The endpoint is chosen by the file's sourceUri, and the id goes in a form field as a
            // JSON list, e.g. id 42 becomes {"ids":[42]}.
            HttpPost httpPost = new HttpPost(baseWoURL + "/sapi/media/"
                    + backupFile.getSourceUri() + "?action=delete&responsetime=true");
            httpPost.addHeader("x-wocloud-version-v", "2.0");
            httpPost.addHeader("x-wocloud-net-access", "ETHER");
            httpPost.addHeader("access-token", getAccessToken());
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("id", "{\"ids\":[" + backupFile.getId() + "]}"));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = executeRequest(client, httpPost);
            // Only status 200 counts as success; the response body is read just for logging.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (resultString != null && resultString.length() != 0) {
                    logger.e("delete file success, result is:" + resultString);
                } 
            } else {
                logger.e("delete file failed.");
                throw new MsgException(20002, "DELETE_FAILED");
            }
        } catch (MsgException e) {
            // MsgException is rethrown unchanged so the generic handler below does not wrap it a
            // second time.
            throw e;
        } catch (Exception e) {
            logger.e("delete file failed.", e);
            throw new MsgException(20002, "DELETE_FAILED");
        } finally {
            // Runs on every path out of the method so this one-off client's connections are
            // released.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public void moveObject(String srcPath, String destPath) throws MsgException {
        // the src file must exist
        BackupFile srcBackupFile = getBackupFileByPath(getRootId(), srcPath);
        if (srcBackupFile == null) {
            logger.e("can not find the src file:" + srcPath);
            return;
        }
        // the dest file must exist
        BackupFile destBackupFile = getBackupFileByPath(getRootId(), destPath);
        // Both paths must resolve; if either does not, the method logs and returns without moving
        // anything or throwing.
        if (destBackupFile == null) {
            logger.e("can not find the dest file:" + destPath);
            return;
        }
        moveBackupFile(srcBackupFile, destBackupFile);
    }

    private static final int FILE_SECTION_SIZE = 32 * 1024;
    /**
     * Milliseconds, applied as the connection timeout on each client built in this class.
     */
    private static final int timeOut = 60 * 1000;
    @SuppressWarnings("unused")
    private static final int iLimit = Integer.MAX_VALUE;
    private static final LogService logger = LogServiceFactory.getLogService(WoStorageServicePath.class);
    private static final String baseWoURL = "http://www.wocloud.com.cn";

    /**
     * Issues a GET keyed by sourceUri and id. The returned StorageObject takes its name, size,
     * timestamp and type from the BackupFile, not from the response. It holds the open response
     * stream, so the caller owns reading and closing it, and the client is not shut down here.
     */
    private StorageObject downloadWo(BackupFile srcObj) throws MsgException {
        HttpClient client = new DefaultHttpClient();
        setProxy((DefaultHttpClient) client);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);

        String url = baseWoURL + "/sapi/media/" + srcObj.getSourceUri() + "?action=download&id="
                + srcObj.getId();
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("x-wocloud-version-v", "2.0");
        httpGet.addHeader("x-wocloud-net-access", "ETHER");
        httpGet.addHeader("access-token", getAccessToken());
        InputStream is = null;
        try {
            // This sets a JVM-wide system property, so it affects every connection in the process
            // that reads http.keepAlive, not just this request.
            System.setProperty("http.keepAlive", "false");
            HttpResponse response = executeRequest(client, httpGet);
            is = response.getEntity().getContent();
            StorageObject so = new StorageObject();
            so.setCreatedTimestamp(srcObj.getCreationdate());
            so.setName(srcObj.getName());
            so.setType(getStorageObjectType(srcObj.getSourceUri()));
            so.setInput(is);
            so.setSize(srcObj.getSize());
            return so;
        } catch (ClientProtocolException e) {
            logger.e("download file from Wocloud an JSONException.", e);
        } catch (IllegalStateException e) {
            logger.e("download file from Wocloud an IllegalStateException.", e);
        } catch (FileNotFoundException e) {
            logger.e("download file from Wocloud an FileNotFoundException.", e);
        } catch (IOException e) {
            logger.e("download file from Wocloud an IOException.", e);
        }
        // Reached only when one of the catch blocks above ran, because the try block's normal exit
        // is the return. Each of those failures becomes the same DOWNLOAD_FAILED error.
        throw new MsgException(20002, "DOWNLOAD_FAILED");
    }
}
