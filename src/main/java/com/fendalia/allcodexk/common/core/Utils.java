/*
 * Static text helpers; here only an MD5 digest written out as hex.
 */
package com.fendalia.allcodexk.common.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils{
	/**
	 * Lower-case hex MD5 (32 characters) of the UTF-8 bytes of the text.
	 */
	public static String md5(String text){
		try{
			byte[] digest=MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb=new StringBuilder(32);
			for(byte b: digest){
				// The high nibble goes first, then the low one. The mask removes sign extension,
				// so byte -1 (0xff) gives "ff".
				sb.append(Character.forDigit((b>>4)&0xf,16));
				sb.append(Character.forDigit(b&0xf,16));
			}
			return sb.toString();
		}catch(NoSuchAlgorithmException e){
			// Java platforms are required to provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
