/*
 * Wraps SmCryptoEngine for SM4 in two ways. The instance text methods read the key, iv and
 * hexEncoded fields, encode text as GBK, run with padding on and exchange ciphertext as hex; they
 * print and swallow any exception and return null. The static byte methods take the key and IV as
 * arguments, turn padding off and let exceptions propagate. Every call builds a fresh Sm4Context
 * and engine and loads the key into the context before the crypt call that reads it, so no cipher
 * state survives between calls.
 */
package com.d.a.sm4;

import com.d.a.oid.HexCodec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encrypts and decrypts text and byte arrays with SM4 in ECB or CBC mode.
 */
public class Sm4Cipher {

	private String key = "";
	private String iv = "";
	/**
	 * When true, key and iv are hex strings decoded by HexCodec, and when false their bytes come
	 * from String.getBytes() in the platform default charset.
	 */
	private boolean hexEncoded = false;

	public String encryptEcbText(String str) {
		String ciphertext = "";
		try {
			Sm4Context cx = new Sm4Context();
			cx.padding = true;
			cx.mode = 1;
			byte[] keyBsc = hexEncoded ? HexCodec.hexToBytes(key) : key.getBytes();
			SmCryptoEngine sm = new SmCryptoEngine();
			sm.setEncryptKey(cx, keyBsc);
			// Plaintext is encoded as GBK, and the decrypt methods decode with GBK too, so text
			// round-trips only when both sides use this charset.
			byte[] cipherBytes=sm.cryptEcb(cx, str.getBytes("GBK"));
			ciphertext = HexCodec.encodeHex(cipherBytes);
			if (ciphertext != null && ciphertext.trim().length() > 0) {
				// The pattern matches runs of whitespace, so replaceAll strips any spaces or line
				// breaks from the hex string; its empty matches are replaced with empty text and
				// change nothing.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(ciphertext);
				ciphertext = m.replaceAll("");
			}

		} catch (Exception e) {
			// Any exception is printed and turned into a null result instead of reaching the
			// caller.
			e.printStackTrace();
			ciphertext = null;
		}

		return ciphertext;
	}

	public String decryptEcbText(String str) {
		try {

			Sm4Context cx = new Sm4Context();
			cx.padding = true;
			cx.mode = 0;
			byte[] keyBsc = hexEncoded ? HexCodec.hexToBytes(key) : key.getBytes();
			SmCryptoEngine sm = new SmCryptoEngine();
			sm.setDecryptKey(cx, keyBsc);
			// The input must be the hex form that the encrypt method returns, because it is
			// decoded to bytes before decryption.
			byte[] cipherbyte=sm.cryptEcb(cx, HexCodec.hexToBytes(str));
			return new String(cipherbyte,"GBK");

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}
	}

	public String encryptCbcText(String str) {
		String ciphertext = "";
		try {
			Sm4Context cx = new Sm4Context();
			cx.padding = true;
			cx.mode = 1;
			byte[] keyBsc,ivBsc;
			if(hexEncoded){
				keyBsc = HexCodec.hexToBytes(key);
				ivBsc= HexCodec.hexToBytes(iv);
			}else {
				keyBsc = key.getBytes();
				ivBsc=iv.getBytes();
			}
			SmCryptoEngine sm = new SmCryptoEngine();
			sm.setEncryptKey(cx, keyBsc);
			// cryptCbc takes the IV before the data, which is the reverse of the parameter order
			// of the static encryptCbc.
			byte[] cipherBytes=sm.cryptCbc(cx,ivBsc, str.getBytes("GBK"));
			ciphertext = HexCodec.encodeHex(cipherBytes);
			if (ciphertext != null && ciphertext.trim().length() > 0) {
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(ciphertext);
				ciphertext = m.replaceAll("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ciphertext = null;
		}

		return ciphertext;
	}

	public String decryptCbcText(String str) {
		try {

			Sm4Context cx = new Sm4Context();
			cx.padding = true;
			cx.mode = 0;
			byte[] keyBsc,ivBsc;
			if(hexEncoded){
				keyBsc = HexCodec.hexToBytes(key);
				ivBsc= HexCodec.hexToBytes(iv);
			}else {
				keyBsc = key.getBytes();
				ivBsc=iv.getBytes();
			}
			SmCryptoEngine sm = new SmCryptoEngine();
			sm.setDecryptKey(cx, keyBsc);
			byte[] cipherbyte=sm.cryptCbc(cx, ivBsc,HexCodec.hexToBytes(str));
			return new String(cipherbyte,"GBK");

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public boolean isHexEncoded() {
		return hexEncoded;
	}

	public void setHexEncoded(boolean hexEncoded) {
		this.hexEncoded = hexEncoded;
	}

	public static byte[] encryptEcb(byte[] key, byte[] plain) throws Exception {
		Sm4Context cx = new Sm4Context();
		// Unlike the text methods, all four static methods set padding to false before calling the
		// engine.
		cx.padding = false;
		cx.mode = 1;
		SmCryptoEngine sm = new SmCryptoEngine();
		sm.setEncryptKey(cx, key);
		return sm.cryptEcb(cx, plain);
	}

	public static byte[] decryptEcb(byte[] key, byte[] cipher) throws Exception {
		Sm4Context cx = new Sm4Context();
		cx.padding = false;
		cx.mode = 0;
		SmCryptoEngine sm = new SmCryptoEngine();
		sm.setDecryptKey(cx, key);
		return sm.cryptEcb(cx, cipher);
	}

	public static byte[] encryptCbc(byte[] key, byte[] plain, byte[] iv) throws Exception {
		Sm4Context cx = new Sm4Context();
		cx.padding = false;
		cx.mode = 1;
		SmCryptoEngine sm = new SmCryptoEngine();
		sm.setEncryptKey(cx, key);
		return sm.cryptCbc(cx, iv, plain);
	}

	public static byte[] decryptCbc(byte[] key, byte[] cipher, byte[] iv) throws Exception {
		Sm4Context cx = new Sm4Context();
		cx.padding = false;
		cx.mode = 0;
		SmCryptoEngine sm = new SmCryptoEngine();
		sm.setDecryptKey(cx, key);
		return sm.cryptCbc(cx, iv, cipher);
	}
}
