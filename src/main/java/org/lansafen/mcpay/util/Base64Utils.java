package org.lansafen.mcpay.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64相关类
 *
 */
public class Base64Utils {
	public static final String ENCODING="utf-8";

	/**
	 * 基于Base64的编码(无换行)
	 * 
	 * @param plaintext
	 * @return 编码后的字符串
	 * @throws Exception
	 */
	public static String encode(String plaintext) throws Exception
	{
		// Output is a single line; for example "ab" encodes to "YWI=". Text is UTF-8 both ways.
		byte[] b = Base64.encodeBase64(plaintext.getBytes(ENCODING));
		return new String(b, ENCODING);
	}
	
	/**
	 * 基于Base64的编码(分块输出, 每76个字符换行)
	 * 
	 * @param plaintext
	 * @return 编码后的字符串
	 * @throws Exception
	 */
	public static String encodeSafe(String plaintext) throws Exception
	{
		// Chunked output breaks lines every 76 characters, so it differs from encode() for longer
		// input.
		byte[] b = Base64.encodeBase64(plaintext.getBytes(ENCODING), true);
		return new String(b, ENCODING);
	}

	/**
	 * 基于Base64的解码
	 * 
	 * @param data
	 * @return 解码后的字符串
	 * @throws Exception
	 */
	public static String decode(String data) throws Exception	{
		byte[] b = Base64.decodeBase64(data.getBytes(ENCODING));
		return new String(b, ENCODING);
	}
}
