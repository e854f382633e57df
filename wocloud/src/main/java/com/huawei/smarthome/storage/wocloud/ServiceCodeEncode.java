/*
 * Command-line helper that forms a key as the MD5 of a fixed salt concatenated with a code. It
 * encrypts text with EncryptManager under that key, prints the ciphertext, then decrypts it with
 * the same key.
 */
package com.huawei.smarthome.storage.wocloud;

import com.huawei.speedup.utils.EncryptManager;
import com.huawei.speedup.utils.MD5;

public class ServiceCodeEncode {

	public void encode(String code , String plainText){
		String salt = "20140529";
		String key = salt + code;
		String keyMD5 = MD5.getMD5(key);
		
		String cipherText = EncryptManager.encryptNoExpt(plainText, keyMD5);
		System.out.println( cipherText);
		
		
		EncryptManager.decryptNoExpt(cipherText, keyMD5);
	}
	
	
	/**
	 * @param args 
	 */
	public static void main(String[] args) {
		ServiceCodeEncode encode = new ServiceCodeEncode();
		encode.encode("com.huawei.smarthome.storage.wocloud","com.huawei.smarthome.storage.wocloud");
	}
}
