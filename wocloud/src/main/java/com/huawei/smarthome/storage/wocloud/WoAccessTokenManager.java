/*
 * Process-wide singleton that obtains an access token from a gateway REST endpoint and caches it.
 * getAccessToken returns the cached token or POSTs to the get_token path; refreshAccessToken
 * discards the cache and POSTs to refresh_token. Both build the URL from
 * Activator.getDeviceCloudAddress and PORT, send parameters derived from the device MAC and the
 * challenge code, and parse the JSON reply with a custom Gson deserializer. Both methods are
 * synchronized on the single instance, so their updates to the cached token never overlap.
 */
package com.huawei.smarthome.storage.wocloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.huawei.smarthome.client.HttpClient;
import com.huawei.smarthome.proxy.impl.PBKDF2Util;
import com.huawei.smarthome.proxy.log.LogService;
import com.huawei.smarthome.proxy.log.LogServiceFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WoAccessTokenManager {
    
    /**
     * Parsed token reply, filled field by field by AccessTokenDeserializer.
     */
    class AccessTokenResponse{
        private String accessToken;
        
        private String refreshToken;
        
        private int expiresIn;
        
        private int errCode;
        
        
        public AccessTokenResponse(){}
        
        public String getRefreshToken() {
            return refreshToken;
        }

        
        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public int getErrCode() {
            return errCode;
        }

        
        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getAccessToken() {
            return accessToken;
        }
        
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
        
        public int getExpiresIn() {
            return expiresIn;
        }
        
        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }
        
    }
    
    /**
     * Copies the four known keys from the top-level JSON object into an AccessTokenResponse;
     * unknown keys are ignored and absent keys keep Java defaults. For example,
     * {"accessToken":"abc","expiresIn":3600} yields token "abc", expiresIn 3600, errCode 0 and
     * refreshToken null. A non-object root makes getAsJsonObject throw, and the callers' catch
     * blocks log that.
     */
    public class AccessTokenDeserializer implements JsonDeserializer<AccessTokenResponse>{

        @Override
        public AccessTokenResponse deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            AccessTokenResponse response = new AccessTokenResponse();

            Set<Map.Entry<String,JsonElement>> set = json.getAsJsonObject().entrySet();

            for(Map.Entry<String,JsonElement> entry:set){
                String key = entry.getKey();
                if("accessToken".equals(key)) {
                    response.setAccessToken(entry.getValue().getAsString());
                }else if("expiresIn".equals(key)) {
                    response.setExpiresIn(entry.getValue().getAsInt());
                }else if("errCode".equals(key)){
                	response.setErrCode(entry.getValue().getAsInt());
                }else if("refreshToken".equals(key)){
                	response.setRefreshToken(entry.getValue().getAsString());
                }
            }
            return response;
        }
    }
    /*
     * 获取token 的uri
     * get_token
     * Wocloud get access token port
     */
    private static final int PORT = 9000;
    private static final String GET_TOKEN = "/rest/smartgateway/1.0/woyunstorage/get_token";
    
    private static final String REFRESH_TOKEN = "/rest/smartgateway/1.0/woyunstorage/refresh_token";
    /**
     * 缓存的token
     */
    private String accessToken  = null;
    
    /*
     * 单例
     */
    private static final WoAccessTokenManager instance = new WoAccessTokenManager();
    
    /*
     * 日志接口
     */
    private static final LogService logger = LogServiceFactory.getLogService(WoAccessTokenManager.class);
    /*
     * 私有构造函数
     */
    private WoAccessTokenManager(){}
    
    /*
     * 单例方法 
     */
    public static WoAccessTokenManager getInstance(){
        return instance;
    }
    
    /**
     * Returns the cached token with no network call once one is held. Otherwise it POSTs and
     * caches whatever token the reply carries, which may be null, so an empty reply leaves the
     * cache empty and the next call tries again. Exceptions are logged and swallowed, so callers
     * see null rather than an exception.
     */
    public synchronized String getAccessToken(){

        if(accessToken!=null){
            return accessToken;
        }
        try {
			HttpClient client = new HttpClient(getUrl(GET_TOKEN), "");
			
			String result = client.doPost(getParams());
			AccessTokenResponse response = getTokenFromResponse(result);
			if (response!=null){
				logger.e("getaAcessToken exists={}",response.getAccessToken() != null);
	            accessToken = response.getAccessToken();
			}
		} catch (Exception e) {
			logger.e("Get woclould token failed. e={}",e.getMessage());
		}
        
     
        return accessToken;
    }
    
    private String getUrl(String rest){
    	
    	return "http://" + Activator.getDeviceCloudAddress() + ":" + PORT + rest;
    }
    
    
    
    /**
     * Clears the cache first, so if the refresh fails or returns no token the manager holds null
     * and the next getAccessToken goes back to get_token. Unlike getAccessToken, a reply without a
     * token leaves the cleared cache as it is.
     */
    public synchronized String refreshAccessToken(){
        accessToken = null;
        try {
			HttpClient client = new HttpClient(getUrl(REFRESH_TOKEN), "");
			
			String result = client.doPost(getParams());
			AccessTokenResponse response = getTokenFromResponse(result);
			if (response!=null && response.getAccessToken()!=null){
				logger.e("refreshAccessToken success.");
	            accessToken = response.getAccessToken();
			}
		} catch (Exception e) {
			logger.e("Refresh woclould token failed. e={}",e.getMessage());
		}
        
     
        return accessToken;
  
    }
    
    /**
     * Null or blank input returns null without parsing. Otherwise a fresh Gson with
     * AccessTokenDeserializer parses the text; malformed JSON throws, and both callers catch that.
     */
    private AccessTokenResponse getTokenFromResponse(String response){
        
        if(response==null){
            
            logger.e("getTokenFromResponse failed, the response is null");
            return null;
        }
        if(response.trim().isEmpty()){
            logger.e("getTokenFromResponse failed, the result is empty.");
            return null;
        }
        
        logger.d("get token result received.");
        
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AccessTokenResponse.class,  new AccessTokenDeserializer());
        Gson gson = gsonBuilder.create();
        AccessTokenResponse token = gson.fromJson(response, AccessTokenResponse.class);
        return token;
    }
    
    /**
     * Both parameters are rebuilt on every call. token is PBKDF2Util.encrypt of the MAC followed
     * by the package-name string, with the challenge code's bytes as the second argument. clientId
     * is the MAC, an underscore, then the same package-name string. getBytes is called on the
     * challenge code, so it must be non-null.
     */
    private Map<String,String> getParams(){
      
    	logger.e("ChallageCode exists={}",Activator.getChallengeCode() != null);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("token", PBKDF2Util.encrypt(Activator.getMac()+ "com.huawei.smarthome.storage.wocloud", Activator.getChallengeCode().getBytes()));
    	params.put("clientId", Activator.getMac()+"_"+ "com.huawei.smarthome.storage.wocloud");
    	return params;
    } 
}
