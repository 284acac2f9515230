/*
 * Disguises strings by XORing each character with a repeating password and Base64-encoding the
 * result, and reverses that. One instance is created when the class loads; its key stays null
 * until setKey is called, and every encrypt or decrypt returns null while it is null. Public
 * static methods delegate to private instance methods, which take the key as password, optionally
 * XORed with a caller-supplied k, and then call the character-level XOR helpers. Encryption wraps
 * the text in five random characters on each side, and decryption cuts five from each end.
 */
package com.synotor.trueorfalse.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class XorCipher {
	private static XorCipher instance;
	
	static {
		instance = new XorCipher();
	}
	
	private String key;
	/**
	 * Padding characters, built once in the constructor. The two doubling calls leave 278
	 * characters: each letter and digit appears four times, the space twice and every other symbol
	 * once, so letters and digits are drawn more often.
	 */
	private String alphabet;
	
	private XorCipher() {
		CharBuilder chars = new CharBuilder();
		
		chars.appendLowerA();
		chars.appendLowerB();
		chars.appendLowerC();
		chars.appendLowerD();
		chars.appendLowerE();
		chars.appendLowerF();
		chars.appendLowerG();
		chars.appendLowerH();
		chars.appendLowerI();
		chars.appendLowerJ();
		chars.appendLowerK();
		chars.appendLowerL();
		chars.appendLowerM();
		chars.appendLowerN();
		chars.appendLowerO();
		chars.appendLowerP();
		chars.appendLowerQ();
		chars.appendLowerR();
		chars.appendLowerS();
		chars.appendLowerT();
		chars.appendLowerU();
		chars.appendLowerV();
		chars.appendLowerW();
		chars.appendLowerX();
		chars.appendLowerY();
		chars.appendLowerZ();
		chars.appendUpperA();
		chars.appendUpperB();
		chars.appendUpperC(); 
		chars.appendUpperD();
		chars.appendUpperE();
		chars.appendUpperF(); 
		chars.appendUpperG();
		chars.appendUpperH();
		chars.appendUpperI();
		chars.appendUpperJ();
		chars.appendUpperK();
		chars.appendUpperL();
		chars.appendUpperM(); 
		chars.appendUpperN(); 
		chars.appendUpperO();
		chars.appendUpperP();
		chars.appendUpperQ();
		chars.appendUpperR();
		chars.appendUpperS();
		chars.appendUpperT(); 
		chars.appendUpperU();
		chars.appendUpperV(); 
		chars.appendUpperW();
		chars.appendUpperX();
		chars.appendUpperY();
		chars.appendUpperZ(); 
		chars.appendDigit0(); 
		chars.appendDigit1();
		chars.appendDigit2(); 
		chars.appendDigit3(); 
		chars.appendDigit4(); 
		chars.appendDigit5();
		chars.appendDigit6(); 
		chars.appendDigit7(); 
		chars.appendDigit8(); 
		chars.appendDigit9(); 
		chars.appendSpaceDoubled(); 
		chars.appendDotDoubled(); 
		chars.appendDash();
		chars.appendComma();
		chars.appendSemicolon(); 
		chars.appendColon();
		chars.appendQuote(); 
		chars.appendPlus();
		chars.appendEquals();
		chars.appendOpenParen();
		chars.appendCloseParen(); 
		chars.appendAsterisk(); 
		chars.appendAmpersand();
		chars.appendCaret(); 
		chars.appendPercent();
		chars.appendHash(); 
		chars.appendAt(); 
		chars.appendBang(); 
		chars.appendBackslash(); 
		chars.appendSlash();
		chars.appendOpenBrace(); 
		chars.appendCloseBrace(); 
		chars.appendOpenBracket();
		chars.appendCloseBracket();
		chars.appendPipe(); 
		chars.appendLessThan(); 
		chars.appendGreaterThan();
		chars.appendUnderscore();
		chars.appendDollar();
		
		this.alphabet = chars.toString();
	}
	
	private String decodeBase64Xor(String s0, String s1) {	// s0: base64, s1: pass
		if (s0 == null || s1 == null)
			return null;
		try {
			String decoded = new String(Base64.decode(s0.getBytes(), Base64.NO_WRAP), "UTF-8");
			
			char[] password = s1.toCharArray();
			char[] decodedChars = decoded.toCharArray();
			
			int length0 = decodedChars.length;
			int length1 = password.length;
			
			char[] newChars = new char[length0];
			
			for (int i = 0; i < length0; i++) {
				// With text "ab" and password "k" both characters are XORed with 'k'; a non-empty
				// text with an empty password makes i % length1 throw ArithmeticException, which
				// the catch turns into null.
				newChars[i] = (char) (decodedChars[i] ^ password[i % length1]);
			}
			
			String newString = new String(newChars);
			
			return newString;
		} catch (Exception e) {
			return null;
		}
	}
	
	private String xorText(String s0, String s1) {		// s0: text, s1: pass
		if (s0 == null || s1 == null)
			return null;
		try {
			char[] password = s1.toCharArray();
			char[] text = s0.toCharArray();
			
			int length0 = text.length;
			int length1 = password.length;
			
			char[] newChars = new char[length0];
			
			for (int i = 0; i < length0; i++) {
				newChars[i] = (char) (text[i] ^ password[i % length1]);
			}
			
			String newString = new String(newChars);
			
			return newString;
		} catch (Exception e) {
			return null;
		}
	}
	
	private String xorEncodeBase64(String s0, String s1) {	// s0: text, s1: pass
		if (s0 == null || s1 == null)
			return null;
		try {
			char[] password = s1.toCharArray();
			char[] text = s0.toCharArray();
			
			int length0 = text.length;
			int length1 = password.length;
			
			char[] newChars = new char[length0];
			
			for (int i = 0; i < length0; i++) {
				newChars[i] = (char) (text[i] ^ password[i % length1]);
			}
			
			String newString = new String(newChars);

			// getBytes uses the platform default charset, UTF-8 on Android, matching the UTF-8
			// decoding in decodeBase64Xor so a round trip restores the XORed characters.
			return Base64.encodeToString(newString.getBytes(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String decrypt(String s) {
		return decryptWithKey(s, null);
	}
	
	public static String decryptSingleLine(String s) {
		String s2 = decryptBase64WithKey(s, null);
		// s2 is null when decryption fails or no key is set, and replace then throws
		// NullPointerException.
		s2 = s2.replace("\n", "");
		return s2;
	}
	
	public static String decryptWithKey(String s, String k) {
		return instance.decryptInternal(s, k);
	}
	
	public static String decryptBase64WithKey(String s, String k) {
		return instance.decryptBase64Internal(s, k);
	}
	
	public static String encrypt(String s) {
		return encryptWithKey(s, null);
	}
	
	public static String encryptWithKey(String s, String k) {
		return instance.encryptInternal(s, k);
	}
	
	public static String encryptRaw(String s, String k) {
		return instance.encryptRawInternal(s, k);
	}
	
	public static String getKey() {
		return instance.key;
	}
	
	private String decryptInternal(String s, String k) {
		if (this.key == null)
			return null;
		String pass = this.key;
		if (k != null) {
			// The effective password has the length of k, not of the key: each character of k is
			// XORed with the key character at the same position modulo the key length.
			pass = xorText(k, pass);
		}
		String decoded = decodeBase64Xor(s, pass);
		try {
			// Removes the five padding characters encryptInternal adds on each side. If decoded is
			// null the exception is printed and null returned; for a decoded length from 5 to 9
			// the first cut succeeds and the second throws, leaving the text after the first five
			// characters.
			decoded = decoded.substring(5);
			decoded = decoded.substring(0, decoded.length() - 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decoded;
	}
	
	private String decryptBase64Internal(String s, String k) {
		if (this.key == null)
			return null;
		try {
			// Expects one Base64 layer outside the usual XOR decode and another inside it, removed
			// at the end. Only UnsupportedEncodingException is caught, so a null s or invalid
			// Base64 throws out of this method.
			s = new String(Base64.decode(s.getBytes(), Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String pass = this.key;
		if (k != null) {
			pass = xorText(k, pass);
		}
		String decoded = decodeBase64Xor(s, pass);
		try {
			decoded = decoded.substring(5);
			decoded = decoded.substring(0, decoded.length() - 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			decoded = new String(Base64.decode(decoded.getBytes(), Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}
	
	private String encryptInternal(String s, String k) {
		if (this.key == null)
			return null;
		String encoded = s;
		String pass = this.key;
		if (k != null) {
			pass = xorText(k, pass);
		}
		// Each call seeds a new Random from the clock, so when both run in the same millisecond
		// the leading and trailing padding are identical.
		encoded = randomPadding(5) + encoded + randomPadding(5);
		encoded = xorEncodeBase64(encoded, pass);
		return encoded;
	}
	
	private String encryptRawInternal(String s, String k) {
		if (this.key == null)
			return null;
		String encoded = s;
		String pass = this.key;
		if (k != null) {
			pass = xorText(k, pass);
		}
		// Unlike encryptInternal, no padding is added, so the output is only the XORed text in
		// Base64.
		encoded = xorEncodeBase64(encoded, pass);
		return encoded;
	}
	
	private String randomPadding(int length) {
		Random random = new Random(System.currentTimeMillis());
		String s = "";
		for (int i = 0; i < length; i++) {
			s += alphabet.charAt(random.nextInt(alphabet.length()));
		}
		return s;
	}

	public static void setKey(String key) {
		// Shared by every static method through the single instance; passing null makes each
		// internal method return null again.
		instance.key = key;
	}
}
