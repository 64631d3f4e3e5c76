/*
 * Per-operation SM4 settings: direction, padding flag and 32 round-key slots.
 */
package com.d.a.sm4;

public class Sm4Context {

	// 1 = encrypt, 0 = decrypt
	public int mode = 1;
	public boolean padding = true;
	public long[] roundKeys = new long[32];

}
