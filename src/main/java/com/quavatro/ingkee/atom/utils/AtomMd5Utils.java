/*
 * Hashes bytes with MD5 and turns byte arrays into lowercase hex. encode feeds the input to
 * MessageDigest and passes the 16-byte digest to bytesToHexString, which gives a 32-character
 * string. It returns null if hashing throws.
 */
package com.quavatro.ingkee.atom.utils;

import java.security.MessageDigest;

public class AtomMd5Utils {
	public static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 
	 * @param b 待转换的byte[]
	 * @return 小写十六进制字符串
	 */
    public static String bytesToHexString(byte[] b) {  
        char str[] = new char[b.length * 2];  
        int index = 0;  
        for (int i = 0; i < b.length; i++) {  
            byte byte0 = b[i];  
            // The high nibble is written before the low one, so byte -1 (0xFF) gives "ff". The 0xF
            // mask drops the sign-extended bits.
            str[(index++)] = hexDigits[(byte0 >>> 4 & 0xF)];  
            str[(index++)] = hexDigits[(byte0 & 0xF)];  
        }  
        return new String(str);  
    } 
    
    /**
     * 
     * @param b 待计算MD5的byte[]
     * @return 返回MD5摘要的hex string，失败时返回null
     */
    public static String encode(byte[] b){
    	String result = null;
    	MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(b);
	        result = bytesToHexString(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
    }
}
