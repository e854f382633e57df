/*
 * Talks to a remote cloud storage HTTP API for one app, whose name and root folder path are passed
 * to the constructor. Every request is a POST carrying the same version, network-access and
 * access-token headers, and goes through executeRequest, which retries once with a refreshed token
 * on 401. Folder lookups walk a slash-separated path one segment at a time, listing a parent's
 * children and matching names exactly; getRootId caches the app's root folder id, creating the
 * folder when it is absent. Uploads first register metadata to obtain a remote file id, then send
 * the content either whole or in ranged sections while updating task progress. Remote listing
 * entries are turned into StorageObject values whose URLs embed the current token.
 */
package com.huawei.smarthome.storage.wocloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.smarthome.api.exception.MsgException;
import com.huawei.smarthome.api.storage.StorageObject;
import com.huawei.smarthome.api.storage.StorageObjectType;
import com.huawei.smarthome.api.storage.factory.AbstractStorageOperator;
import com.huawei.smarthome.proxy.log.LogService;
import com.huawei.smarthome.proxy.log.LogServiceFactory;
import com.huawei.smarthome.proxy.storage.TaskInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWoStorage extends AbstractStorageOperator
{

    /**
     * Section size of 102400 bytes: files of at least this size are uploaded in ranged sections of
     * up to this many bytes, smaller files in one request.
     */
    protected static final int FILE_SECTION_SIZE = 100 * 1024;
    
    /**
     * Connection timeout in milliseconds (60000), applied to every new client through the
     * "http.connection.timeout" parameter.
     */
    protected static final int timeOut = 60 * 1000;
    
    /**
     * Page size for folder listings; with offset 0 it asks for all matching children in a single
     * page.
     */
    protected static final int iLimit = Integer.MAX_VALUE;
    
    /**
     * Prefix for every request path and for the URLs placed into returned StorageObject values.
     */
    protected static final String baseWoURL = "http://www.wocloud.com.cn";

    public AbstractWoStorage(String app, String appRootPath)
    {
        super(app, appRootPath);
    }

    /**
     * Root folder id per app name, filled only by getRootId; entries are never removed, so a
     * cached id is reused for the life of the instance.
     */
    private Map<String, String> rootIds = new ConcurrentHashMap<String, String>();
    
    private static final LogService logger = LogServiceFactory.getLogService(WoStorageServiceImpl.class);

    
    /**
     * Folders get a folder URL built from their id and no size; other entries get their listed URL
     * plus the current token, and their size. Pictures also get a 90x90 thumbnail URL. The token
     * is read at conversion time, so these URLs carry whichever token was current then.
     */
    protected  StorageObject toStorageObject(BackupFile file)
    {
        StorageObject so = new StorageObject();
        so.setCreatedTimestamp(file.getCreationdate());
        so.setName(file.getName());
        so.setType(getStorageObjectType(file.getSourceUri()));
        if (WoConstants.WO_FILE_TYPE.FOLDER.equals(file.getSourceUri()))
        {
           String folderUrl = "/sapi/media/bfolder;fclusterid=null?id=" + file.getId();
            so.setUrl(baseWoURL + folderUrl);
        }
        else
        {
            // Joined with "&", which expects the listed url to already contain a query string.
            so.setUrl(baseWoURL + file.getUrl() + "&access-token=" + getAccessToken());
            so.setSize(file.getSize());
        }
        if (WoConstants.WO_FILE_TYPE.PICTURE.equals(file.getSourceUri()))
        {
            // The thumbnail and access-token query parameters are set on the parsed url before it
            // is turned back into a string and prefixed with the base address.
            URLParser urlParser = new URLParser(file.getUrl());
            urlParser.setParam("thumbnail", "90x90");
            urlParser.setParam("access-token", getAccessToken());
            so.setThumbnailUrl(baseWoURL + urlParser.toString());
        }
        return so;
    }
    
    /**
     * Synchronized so that two threads missing the cache for the same app do not both create the
     * root folder. A cache hit makes no network call. When lookup and creation both yield null,
     * MsgException 20002 is thrown and nothing is cached, so the next call tries again.
     */
    protected synchronized String getRootId() throws MsgException{
        if(rootIds.containsKey(getApp())){
            return rootIds.get(getApp());
        }
           
        String id = createDirIfNotExist(WoConstants.WO_ROOT_FOLDER_ID,getAppRootPath());
        if (id == null) {
            throw new MsgException(20002, "CREATE_ROOT_FAILED");
        }
        rootIds.put(getApp(), id);
        return id;
               
    }
    
    /**
     * Returns the id of the entry found at dirName under parentId; only when none is found is a
     * folder named dirName created under parentId. Returns null when creation fails, because
     * createDir does.
     */
    protected String createDirIfNotExist(String parentId,String dirName) throws MsgException{
        BackupFile backupFile = getBackupFileByPath(parentId,dirName);
        if(backupFile==null){
            return  createDir(parentId,dirName );
        }else{
            return backupFile.getId();
        }
        
    }
    /**
     * Two phases: a save-metadata request registers name, folder, size and timestamps and returns
     * the remote file id, then the bytes are sent to the save action tagged with that id. Progress
     * goes into taskInfo as a count of completed bytes. The input stream is closed on every exit
     * path.
     */
    protected void uploadFile(StorageObject srcObj , String dirId, TaskInfo taskInfo)
        throws MsgException
    {
        HttpClient client = new DefaultHttpClient();
        setProxy((DefaultHttpClient)client);
        client.getParams().setParameter("http.connection.timeout", timeOut);
        String fileName = srcObj.getName();
        InputStream fis = srcObj.getInput();

        try
        {
            long fileSize = srcObj.getSize();
            HttpPost httpPost = null;
            HttpResponse response = null;
            // The path segment is the remote type name from getWoType, so OTHER and unknown types
            // upload as FILE.
            String url = baseWoURL + "/sapi/upload/" + getWoType(srcObj.getType())
                    + "?action=save-metadata&responsetime=true";
            httpPost = new HttpPost(url);
            httpPost.addHeader("x-wocloud-version-v", "2.0");
            httpPost.addHeader("x-wocloud-net-access", "ETHER");
            httpPost.addHeader("access-token", getAccessToken());
            Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Compact UTC timestamp in the form yyyyMMdd, "T", HHmmss, "Z", used as both creation
            // and modification date.
            String creationdate = String.format("%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tSZ", c1);
            // The name goes through JSONObject.quote so that quotes and control characters are
            // escaped, while dirId is inserted raw and therefore has to be a valid JSON literal on
            // its own.
            String data = "{\"data\": {\"name\": " + JSONObject.quote(srcObj.getName())
                    + "," + "\"folderId\": " + dirId
                    + ",\"contenttype\": \"application/octet-stream\","
                    + "\"size\": " + fileSize + ",\"creationdate\": \""
                    + creationdate + "\",\"modificationdate\": \"" + creationdate
                    + "\",\"encrypt\": \"N\"}}";
            httpPost.setEntity(new StringEntity(data, "utf-8"));
            response = executeRequest(client, httpPost);
            String result = EntityUtils.toString(response.getEntity(), "utf-8");
            // Releases the connection after the body is read, so that the same client can run the
            // next request.
            httpPost.abort();
            JSONObject jSONObject = new JSONObject(result);
            // getJsonParameter yields an empty string when the response has no id; that empty
            // value is then sent as the file id header.
            String woAtomFileId = getJsonParameter(jSONObject, "id");

            String url2 = baseWoURL + "/sapi/upload/"
                    + getWoType(srcObj.getType()) + "?action=save&responsetime=true";
            // Chooses the transfer mode: a 250000-byte file is sent in sections, a 50000-byte file
            // in one request.
            if (fileSize >= FILE_SECTION_SIZE)
            {
                int len = 0;
                long start = 0;
                long end = 0;
                byte b[] = null;
                boolean continueupload = true;

                while (continueupload)
                {
                    httpPost = new HttpPost(url2); // 分片断点续传
                    httpPost.addHeader("content-type", "application/octet-stream");
                    httpPost.addHeader("x-wocloud-id", woAtomFileId);
                    httpPost.addHeader("x-wocloud-file-size", String.valueOf(fileSize));
                    httpPost.addHeader("Content-Range", "bytes */" + fileSize);
                    httpPost.addHeader("x-wocloud-version-v", "2.0");
                    httpPost.addHeader("x-wocloud-net-access", "ETHER");
                    httpPost.addHeader("access-token", getAccessToken());
                    response = executeRequest(client, httpPost);
                    if (response.getStatusLine().getStatusCode() == 308)
                    {
                        // For Range "0-102399", start becomes 102400 and end stays at 102399, so
                        // the next section resumes right after the stored bytes. Only a 308 reply
                        // moves start forward. A non-numeric value throws NumberFormatException,
                        // which is reported below as UPLOAD_FAILED.
                        String s = response.getHeaders("Range")[0].getValue();
                        String[] index = s.split("-");
                        start = Integer.parseInt(index[0]);
                        end = Integer.parseInt(index[1]);
                        if (end > 0)
                            start = end + 1;
                    }
                    httpPost.abort();
                    // Trace for a 250000-byte file whose server confirms each section: round one
                    // sends 0-102399, round two sends 102400-204799, and in round three 204799 +
                    // 102400 exceeds 250000, so this branch sends the remaining 45200 bytes as
                    // 204800-249999 and ends the loop.
                    if (end + FILE_SECTION_SIZE > fileSize) // 最后一个分片
                    {
                        // Number of bytes left after end, i.e. fileSize minus (end + 1).
                        b = new byte[(int)(fileSize - end - 1)];
                        len = fis.readNBytes(b, 0, b.length);
                        continueupload = false;
                        end = fileSize - 1;
                    }
                    else
                    {
                        b = new byte[FILE_SECTION_SIZE];
                        len = fis.readNBytes(b, 0, b.length);
                        // end follows the number of bytes actually read, so a short read shrinks
                        // the declared range to match the buffer.
                        end = start + len - 1;
                    }
                    httpPost = new HttpPost(url2);
                    httpPost.addHeader("content-type", "application/octet-stream");
                    httpPost.addHeader("x-wocloud-id", woAtomFileId);
                    httpPost.addHeader("x-wocloud-file-size", String.valueOf(fileSize));
                    // The range is inclusive on both ends, so its length equals end - start + 1.
                    httpPost.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileSize);
                    httpPost.addHeader("x-wocloud-version-v", "2.0");
                    httpPost.addHeader("x-wocloud-net-access", "ETHER");
                    httpPost.addHeader("access-token", getAccessToken());
                    httpPost.setEntity(new ByteArrayEntity(b));
                    response = executeRequest(client, httpPost);
                    // Any status other than 200 aborts the whole upload with 20002; there is no
                    // retry at this level beyond the token refresh in executeRequest.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    {
                        logger.e("upload woFile Success , the filename=" + fileName
                                + " the fileType =" + srcObj.getType());
                        httpPost.abort();
                        // Reports the bytes up to and including end as done; after the last
                        // section this equals fileSize.
                        taskInfo.setCompleteSize(end + 1);
                        continue;
                    }
                    else
                    {
                        logger.e("upload woFile Failed , the filename=" + fileName
                                + " the fileType =" + srcObj.getType());
                        httpPost.abort();
                        throw new MsgException(20002, "UPLOAD_FAILED");
                    }
                }
            }
            else
            {
                // Small files are sent without a Content-Range header, in a single body.
                httpPost = new HttpPost(url2);
                httpPost.addHeader("content-type", "application/octet-stream");
                httpPost.addHeader("x-wocloud-id", woAtomFileId);
                httpPost.addHeader("x-wocloud-file-size", String.valueOf(fileSize));
                httpPost.addHeader("x-wocloud-version-v", "2.0");
                httpPost.addHeader("x-wocloud-net-access", "ETHER");
                httpPost.addHeader("access-token", getAccessToken());
                // The cast to int is in range because this branch only runs for sizes below
                // 102400.
                byte[] b = new byte[(int)fileSize];
                int eof = fis.readNBytes(b, 0, b.length);
                if (eof < fileSize)
                {
                    logger.e("read eof");
                }

                fis.close();

                httpPost.setEntity(new ByteArrayEntity(b));
                response = executeRequest(client, httpPost);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    logger.e("upload failed:" + srcObj.getName());
                    throw new MsgException(20002, "UPLOAD_FAILED");
                }
                else
                {
                    taskInfo.setCompleteSize(fileSize);
                }
                httpPost.abort();
            }

        }
        catch (NumberFormatException ex)
        {
            // Each checked failure below, plus NumberFormatException from Range parsing, is logged
            // by type and rethrown as the same 20002 UPLOAD_FAILED. MsgException raised by
            // executeRequest is not caught here and keeps its own code.
            logger.e("upload occr an NumberFormatException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        catch (UnsupportedEncodingException ex)
        {
            logger.e("upload occr an UnsupportedEncodingException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        catch (ClientProtocolException ex)
        {
            logger.e("upload occr an ClientProtocolException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        catch (FileNotFoundException ex)
        {
            logger.e("upload occr an FileNotFoundException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        catch (IOException ex)
        {
            logger.e("upload occr an IOException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        catch (JSONException ex)
        {
            logger.e("upload occr an JSONException.");
            throw new MsgException(20002, "UPLOAD_FAILED");
        }
        finally
        {
            // Close errors are only logged, so they never replace an exception already on its way
            // out.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    logger.e("fis close faild.");
                }
            }
        }
    }
    
    /**
     * Moves one entry into the folder of destObj through the move action on the source entry's
     * type path. The "results" field of the reply is only logged at debug level. MsgException from
     * executeRequest passes through unchanged; any other failure becomes 20002 MOVE_FAILED.
     */
    protected void moveBackupFile(BackupFile srcObj,BackupFile destObj) throws MsgException
    {
        try{
            HttpClient client = new DefaultHttpClient();
            setProxy((DefaultHttpClient)client);
            client.getParams().setParameter("http.connection.timeout", timeOut);
            
            HttpPost httpPost = new HttpPost(baseWoURL + "/sapi/media/" + srcObj.getSourceUri()
                    + "?action=move&responsetime=true");
            httpPost.addHeader("x-wocloud-version-v", "2.0");
            httpPost.addHeader("x-wocloud-net-access", "ETHER");
            httpPost.addHeader("access-token", getAccessToken());
            String paramsString = "{\"data\":{\"ids\":[\"" + srcObj.getId()
                    + "\"],\"folderid\":\"" + destObj.getId() + "\"}}";
            httpPost.setEntity(new StringEntity(paramsString, "UTF-8"));
            HttpResponse response = executeRequest(client, httpPost);
            String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(resultString);
            String resultCode = getJsonParameter(jsonObject, "results");
            logger.d("move object result:" + resultCode);
        }catch(MsgException e){
            throw e;
        }catch(Exception e){
            logger.e("move object failed.",e);
            throw new MsgException(20002, "MOVE_FAILED");
        }

    }
    /**
     * Sends params as a UTF-8 form body to a path relative to the base address and hands back the
     * raw response, whose body the caller must consume. The null return is reachable only if UTF-8
     * were unsupported, and UTF-8 is a standard charset of every JVM.
     */
    protected HttpResponse sendMsgToWoCloud(String url, Map<String, String> params)
        throws MsgException
    {
        HttpClient client = new DefaultHttpClient();
        setProxy((DefaultHttpClient)client);
        client.getParams().setParameter("http.connection.timeout", timeOut);
        HttpPost post = new HttpPost(baseWoURL+url);
        post.addHeader("x-wocloud-version-v", "2.0");
        post.addHeader("x-wocloud-net-access", "ETHER");
        post.addHeader("access-token", getAccessToken());

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set)
        {
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try
        {
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            return executeRequest(client, post);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists the children of parentId filtered by name. It never throws: a non-200 status, an empty
     * body, a missing data object, an empty list or any exception all yield an empty list, so
     * callers cannot tell a failed request from no match.
     */
    protected List<BackupFile> getBackFileList(String parentId, String name)
    {
        {
            HttpClient client = new DefaultHttpClient();
            setProxy((DefaultHttpClient)client);
            client.getParams().setParameter("http.connection.timeout", timeOut);
            HttpPost post = new HttpPost(baseWoURL + "/sapi/backup/pageitem?action=get");
            post.addHeader("x-wocloud-version-v", "2.0");
            post.addHeader("x-wocloud-net-access", "ETHER");
            post.addHeader("access-token", getAccessToken());

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("limit", iLimit + ""));
            nvps.add(new BasicNameValuePair("offset", "0"));
            nvps.add(new BasicNameValuePair("isInnerShared", "N"));
            nvps.add(new BasicNameValuePair("parentid", parentId));
            // A null name is sent as an empty search value.
            if(name==null){
                nvps.add(new BasicNameValuePair("search", ""));
            }else{
                nvps.add(new BasicNameValuePair("search", name));
            }           
            try
            {
                post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse response = executeRequest(client, post);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (result.length() == 0)
                    {
                        logger.e("The response formate is error");
                        return new ArrayList<BackupFile>(0);
                    }
                    Gson gson = new Gson();

                    // The anonymous TypeToken subclass keeps the generic argument, so Gson fills
                    // data as a BackupFileList rather than a plain map.
                    WoResult<BackupFileList> woResult = gson.fromJson(result,
                            new TypeToken<WoResult<BackupFileList>>()
                            {
                            }.getType());

                    if (woResult.data == null)
                    {
                        logger.e("The result is null");
                        return new ArrayList<BackupFile>(0);
                    }
                    BackupFileList bfileList = woResult.data;
                    if (bfileList.backupfiles == null || bfileList.backupfiles.isEmpty())
                    {
                        logger.e("The result is empty");
                        return new ArrayList<BackupFile>(0);
                    }
                    // Entries are returned as the server sent them; callers still compare names
                    // exactly, as getBackupFileByPath does.
                    return bfileList.backupfiles;

                }
                else
                {
                    logger.e("The request is failed. response is :" + response.toString());
                }
            }
            catch (Exception e)
            {
               logger.e("The request is failed.",e);
            }
            return new ArrayList<BackupFile>(0);
        }
    }
    
    
    /**
     * Creates one folder with a quoted name under a raw parentDirId and returns its id. Returns
     * null when the reply has no id or on any encoding, protocol, I/O or JSON error; MsgException
     * from executeRequest propagates unchanged.
     */
    protected String createDir(String parentDirId, String dirName)
        throws MsgException
    {
        HttpClient client = new DefaultHttpClient();
        setProxy((DefaultHttpClient)client);
        client.getParams().setParameter("http.connection.timeout", timeOut);
        HttpPost httpPost = new HttpPost(baseWoURL + "/sapi/media/bfolder?action=save");
        httpPost.addHeader("x-wocloud-version-v", "2.0");
        httpPost.addHeader("x-wocloud-net-access", "ETHER");
        httpPost.addHeader("access-token", getAccessToken());
        String paramsString = "{\"data\":{\"name\":" + JSONObject.quote(dirName)
                + ",\"parentId\":" + parentDirId + ",\"ftype\":\"D\"}}";
        try
        {
            httpPost.setEntity(new StringEntity(paramsString, "UTF-8"));
            HttpResponse response = executeRequest(client, httpPost);
            String resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject jsonObject = new JSONObject(resultString);

            String dirId = getJsonParameter(jsonObject, "id");
            // An empty string from getJsonParameter means no id came back; getRootId turns the
            // resulting null into CREATE_ROOT_FAILED.
            if (dirId.length() <= 0)
                return null;
            logger.e("dir: " + dirId);
            return dirId;
        }
        catch (UnsupportedEncodingException e)
        {
            logger.e("Can not support UTF-8.",e);
            return null;
        }
        catch (ClientProtocolException e)
        {
            logger.e("Client Protocol Exception.",e);
            return null;
        }
        catch (IOException e)
        {
            logger.e("IOException.",e);
            return null;
        }
        catch (JSONException e)
        {
            logger.e("JSONException.",e);
            return null;
        }
    }


    /**
     * equals is called on the constants, so a null woType is handled and falls through to OTHER,
     * as do FILE and any unknown value.
     */
    protected StorageObjectType getStorageObjectType(String woType)
    {
        if (WoConstants.WO_FILE_TYPE.FOLDER.equals(woType))
            return StorageObjectType.DIRECTORY;
        else if (WoConstants.WO_FILE_TYPE.PICTURE.equals(woType))
            return StorageObjectType.PICTURE;
        else if (WoConstants.WO_FILE_TYPE.MUSIC.equals(woType))
            return StorageObjectType.MUSIC;
        else if (WoConstants.WO_FILE_TYPE.VIDEO.equals(woType))
            return StorageObjectType.VIDEO;
        else if (WoConstants.WO_FILE_TYPE.FILE.equals(woType))
            return StorageObjectType.OTHER;
        else
            return StorageObjectType.OTHER;
    }

    /**
     * Inverse of getStorageObjectType: OTHER, null and anything unlisted map to FILE, so a round
     * trip from FILE gives OTHER and back gives FILE.
     */
    protected String getWoType(StorageObjectType woType)
    {
        if (StorageObjectType.DIRECTORY == woType)
            return WoConstants.WO_FILE_TYPE.FOLDER;
        else if (StorageObjectType.PICTURE == woType)
            return WoConstants.WO_FILE_TYPE.PICTURE;
        else if (StorageObjectType.MUSIC == woType)
            return WoConstants.WO_FILE_TYPE.MUSIC;
        else if (StorageObjectType.VIDEO == woType)
            return WoConstants.WO_FILE_TYPE.VIDEO;
        else if (StorageObjectType.OTHER == woType)
            return WoConstants.WO_FILE_TYPE.FILE;
        else
            return WoConstants.WO_FILE_TYPE.FILE;
    }

    /**
     * Read fresh on every call, so each new request or URL picks up a token refreshed by
     * executeRequest.
     */
    protected String getAccessToken(){
        String value = WoAccessTokenManager.getInstance().getAccessToken();
        return value;
    }
    
    /**
     * Empty hook, called on every new client before its timeout is set; a subclass can override it
     * to configure a proxy.
     */
    protected void setProxy(DefaultHttpClient httpClient){
        
    }
    
    /**
     * Never returns null: a missing key or a failed read both give an empty string, which callers
     * treat as "absent".
     */
    protected static String getJsonParameter(JSONObject params, String key)
    {
        String strRet = "";
        try
        {
            if (params.has(key))
            {
                strRet = params.getString(key);
            }
        }
        catch (JSONException e)
        {
            logger.e("get json failed.", e);
        }
        return strRet;
    }
    
    
    /**
     * Non-401 statuses, including errors, are returned as they are for the caller to check. A 401
     * triggers exactly one retry with a freshly refreshed token, and a second 401 throws 20000
     * UNAUTHORIZED. Any other exception is logged and turned into 20001 REQUEST_FAILED.
     */
    protected HttpResponse executeRequest(HttpClient client, HttpRequestBase request)
            throws MsgException
        {
            try
            {

                HttpResponse response = client.execute(request);
                logger.e("Send request to woclould. request={}, response={}",request.toString(),response.toString());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
                {
                    // 强制刷新一次，避免此次操作失败
                    request.abort();
                    // abort and reset let the same request object be executed again, and the old
                    // token header is removed first so that the retry carries only the new one.
                    request.reset();
                    request.removeHeaders("access-token");
                    request.addHeader("access-token",WoAccessTokenManager.getInstance().refreshAccessToken());
                    response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
                    {
                        throw new MsgException(20000, "UNAUTHORIZED");
                    }
                }
                return response;

            }
            catch (MsgException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                logger.e("ClientProtocolException", e);
                logger.e("Send request to woclould. request={}, response excpetion",
                        request.toString());
            }
            logger.e("executeRequest failed.");
            throw new MsgException(20001, "REQUEST_FAILED");
        }
    
    /**
     * Resolves a relative path one segment at a time: for "a/b/c" it lists parentId's children for
     * "a", recurses into the first exact match with "b/c", and so on down to "c". Returns null for
     * a null path or as soon as any segment has no match. When names repeat, the first entry in
     * the listing wins.
     */
    protected BackupFile getBackupFileByPath(String parentId,String path){
        if(path == null){
            logger.e("The path param is null.");
            return null;
        }
        path = formaterPath(path);
        
        String cName=null;
        String nextPath = null;
        if(path.contains("/")){
            cName = path.substring(0,path.indexOf("/"));
            nextPath = path.substring(path.indexOf("/")+1, path.length());
            List<BackupFile> fileList = getBackFileList(parentId,cName);
            for(BackupFile file:fileList){
                if(file.getName().equals(cName)){
                    return getBackupFileByPath(file.getId(),nextPath);
                }
            }
            return null;
        }else{
            cName=path;
            List<BackupFile> fileList = getBackFileList(parentId,cName);
            for(BackupFile file:fileList){
                if(file.getName().equals(cName)){
                    return file;
                }
            }
            return null;
        }
    }
    
    /**
     * Backslashes become slashes, each "//" becomes "/" in one non-overlapping pass, then at most
     * one trailing and one leading slash are stripped: "\app\data\" gives "app/data", while
     * "a///b" gives "a//b".
     */
    protected String formaterPath(String path)
    {
        path = path.replaceAll("\\\\", "/");
        path = path.replaceAll("//", "/");
        if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/"))
        {
            path = path.substring(1, path.length());
        }
        return path;
    }


}
