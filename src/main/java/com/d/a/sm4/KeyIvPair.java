/*
 * Stores and returns the caller's arrays by reference, so a change made through either side shows
 * in the other.
 */
package com.d.a.sm4;

/**
 * Holds a key and an IV.
 */
public class KeyIvPair {

	private byte[] key;
	private byte[] iv;

	public KeyIvPair(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

}
