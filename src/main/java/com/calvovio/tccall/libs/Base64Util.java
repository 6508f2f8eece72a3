/*
 * Static string helpers: Base64 encoding and decoding of UTF-8 text through android.util.Base64,
 * URL form encoding and decoding, and two escapers that insert backslashes before special
 * characters.
 */
package com.calvovio.tccall.libs;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class Base64Util {

	public static String encode(String str) throws UnsupportedEncodingException {
		// Base64.DEFAULT wraps long output with newlines and ends it with a newline, so the result
		// is not a single bare token.
		return Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
		
	}
	public static String encode(byte[] data) throws UnsupportedEncodingException {
		return Base64.encodeToString(data, Base64.DEFAULT);
		
	}
	
	public static String decode(String str) throws UnsupportedEncodingException {
	    
		return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		
	}
	
	
	public static String decodeUrlSafe(String str) throws UnsupportedEncodingException {
	    

		// URL_SAFE decoding expects '-' and '_' in place of '+' and '/'.
		return new String(Base64.decode(str, Base64.URL_SAFE), "UTF-8");
	}
	
	public static String getURLEncode(String contents) {
		String url = null;
		// If the charset is rejected, the stack trace is printed and null is returned instead of
		// throwing.
		try {
			url = URLEncoder.encode(contents, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		return url;
	}
	
	public static String getURLDecode(String contents) {
		String url = null;
		try {
			url = URLDecoder.decode(contents, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		return url;
	}

	public static String addSlashes(String s) {
        // Capacity is doubled because each input character becomes at most two output characters.
        StringBuffer sb = new StringBuffer(s.length() * 2);
        StringCharacterIterator iterator = new StringCharacterIterator(s);
        for(char c=iterator.current(); c!=CharacterIterator.DONE; c=iterator.next()) {
            if (c ==  '"')  sb.append("\\\"");
            else if (c ==  '\'') sb.append("\\\'");
            else if (c ==  '\\') sb.append("\\\\");
            else if (c == '\n') sb.append("\\n");
            else if (c == '{') sb.append("\\{");
            else if (c == '}') sb.append("\\}");
            else sb.append(c);
        }
        return sb.toString();  
    }
	
	public static String addSlashesNewLine(String s) {
         StringBuffer sb = new StringBuffer(s.length() * 2);    
         StringCharacterIterator i = new StringCharacterIterator(s);    
         for(char c=i.current(); c!=CharacterIterator.DONE; c=i.next()) {       
            // Unlike addSlashes, which writes backslash and 'n', this keeps the newline itself
            // after the backslash: "a\nb" becomes a, backslash, newline, b.
            if (c == '\n') sb.append("\\\n");       
            else sb.append(c);    
        }    
        return sb.toString();  
    }

}
