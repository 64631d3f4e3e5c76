/*
 * Encrypts or decrypts a whole byte array with SM4. A setter records the direction in the given
 * context and the key in this object, and the later crypt call reads the context's mode and
 * padding flag.
 */
package com.d.a.sm4;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;

/**
 * SM4 in ECB or CBC mode over BouncyCastle's SM4Engine. The context chooses the direction
 * (mode 1 encrypts, 0 decrypts) and PKCS#7 padding; the key set last is used.
 */
public class SmCryptoEngine {

	/**
	 * Used by every later crypt call until a setter replaces it, so one of the setters must run
	 * first.
	 */
	private KeyParameter key;

	public void setEncryptKey(Sm4Context ctx, byte[] key) {
		ctx.mode = 1;
		this.key = new KeyParameter(key);
	}

	public void setDecryptKey(Sm4Context ctx, byte[] key) {
		ctx.mode = 0;
		this.key = new KeyParameter(key);
	}

	public byte[] cryptEcb(Sm4Context ctx, byte[] input) throws InvalidCipherTextException {
		return crypt(ctx, new SM4Engine(), key, input);
	}

	public byte[] cryptCbc(Sm4Context ctx, byte[] iv, byte[] input) throws InvalidCipherTextException {
		return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()), new ParametersWithIV(key, iv), input);
	}

	/**
	 * A new cipher is built on each call, so no CBC chaining or buffered state carries over
	 * between calls.
	 */
	private static byte[] crypt(Sm4Context ctx, BlockCipher cipher, CipherParameters params, byte[] input)
			throws InvalidCipherTextException {
		BufferedBlockCipher buffered = ctx.padding
				? new PaddedBufferedBlockCipher(cipher) : new DefaultBufferedBlockCipher(cipher);
		buffered.init(ctx.mode == 1, params);
		// getOutputSize is an upper bound, so copyOf trims to the count actually written: with
		// padding, decrypting 32 bytes may yield 20. Without padding, the input must be a whole
		// number of 16-byte blocks.
		byte[] out = new byte[buffered.getOutputSize(input.length)];
		int length = buffered.processBytes(input, 0, input.length, out, 0);
		length += buffered.doFinal(out, length);
		return Arrays.copyOf(out, length);
	}
}
