package com.garbenor.utils;

import java.security.MessageDigest;

/**
 * Hex digests (lower case) of a string's UTF-8 bytes, used to sign request fields and passwords.
 */
public class Encrypter {

	public static String encryptBySHA1(String s){
		return digest("SHA-1", s);
	}

	public static String encryptByMD5(String s){
		return digest("MD5", s);
	}

	private static String digest(String algorithm, String s){
		try{
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : bytes){
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
