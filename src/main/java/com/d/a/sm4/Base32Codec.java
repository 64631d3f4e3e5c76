/*
 * Converts between bytes and a 32-symbol text form, five bytes to eight characters. encode splits
 * each five-byte block into eight 5-bit values, starting from the least significant bits of the
 * first byte. It maps them through ALPHABET, optionally joining blocks with '-'. decode strips
 * every '-', maps each character back through decodeChar and reassembles the bits in the same
 * order. Both return null instead of throwing on input of the wrong length, and decode also
 * returns null on an unknown character.
 */
package com.d.a.sm4;

import java.io.IOException;

public class Base32Codec {
	public static final char[] ALPHABET =
    {
    };
    /**
     * Encodes byte[] into BASE32 string
     * @param data the data to encode
     * @return the encoded stirng
     */
    public static String encode(byte[] data) {
    	return encode(data,true);
    }
    /**
     * The input length must be a positive multiple of 5, else null. With separate true, 10 bytes
     * give two 8-character groups joined as xxxxxxxx-xxxxxxxx, 17 characters in all.
     */
    public static String encode(byte[] data,boolean separate) {
        String encoding = "";
        if(data == null || data.length == 0 || data.length % 5!=0)
			return null;
        int nblock = data.length / 5;
        for (int i = 0; i < nblock; i++) {
            int temp = i * 5;
            int byte0 = (0x1f & data[temp + 0]);
            encoding += ALPHABET[byte0];
            // The second symbol puts the low 2 bits of byte 1 above the top 3 bits of byte 0. The
            // 0xff mask makes the division act on the unsigned value: byte 0xE5 gives 229/32 = 7,
            // while its first symbol was 0xE5 & 0x1f = 5.
            byte0 = ((data[temp + 1] & 0x3) << 3) ^ (0xff & data[temp + 0]) / 32;
            encoding += ALPHABET[byte0];
            // The shift binds before the mask, so this takes bits 2 to 6 of byte 1.
            byte0 = (0x1f & data[temp + 1] >> 2);
            encoding += ALPHABET[byte0];
            byte0 = ((data[temp + 2] & 0xf) << 1) ^ (0xff & data[temp + 1]) / 128;
            encoding += ALPHABET[byte0];
            byte0 = ((data[temp + 3] & 0x1) << 4) ^ (0xff & data[temp + 2]) / 16;
            encoding += ALPHABET[byte0];
            byte0 = (0x1f & data[temp + 3] >> 1);
            encoding += ALPHABET[byte0];
            byte0 = ((data[temp + 4] & 0x7) << 2) ^ (0xff & data[temp + 3]) / 64;
            encoding += ALPHABET[byte0];
            // The 0x1f mask cuts off the sign extension of the shift, leaving bits 3 to 7 of byte
            // 4.
            byte0 = (0x1f & data[temp + 4] >> 3);
            encoding += ALPHABET[byte0];
            if(separate && i!=(nblock-1))
            		encoding+="-";
            }
        return encoding;
    }


      

    /**
     * Case-insensitive. Look-alike characters share a value: I, L and 1 give 1; O and 0 give 0; U
     * and V give 27. Anything else raises an IOException, which decode turns into null.
     */
    private static long decodeChar(char ch ) throws IOException {
    	switch(ch)
    	{
    	case 'Q':
    	case 'q':
    		return 23;
    	case 'W':
    	case 'w':
    		return 28;
    	case 'E':
    	case 'e':
    		return 14;
    	case 'R':
    	case 'r':
    		return 24;
    	case 'T':
    	case 't':
    		return 26;
    	case 'Y':
    	case 'y':
    		return 30;
    	case 'U':
    	case 'u':
    	case 'V':
    	case 'v': 
    		return 27;
    	case 'I':
    	case 'i':
    	case 'L':
    	case 'l':
    	case '1':
    		return 1;
    	case 'O':
    	case 'o':
    	case '0':
    		return 0;
    	case 'P':
    	case 'p':
    		return 22;
    	case 'A':
    	case 'a':
    		return 10;
    	case 'S':
    	case 's':
    		return 25;
    	case 'D':
    	case 'd':
    		return 13;
    	case 'F':
    	case 'f':
    		return 15;
    	case 'G':
    	case 'g':
    		return 16;
    	case 'H':
    	case 'h':
    		return 17;
    	case 'J':
    	case 'j':
    		return 18;
    	case 'K':
    	case 'k':
    		return 19;
    	case 'Z':
    	case 'z':
    		return 31;
    	case 'X':
    	case 'x':
    		return 29;
    	case 'C':
    	case 'c':
    		return 12;
    	case 'B':
    	case 'b':
    		return 11;
    	case 'N':
    	case 'n':
    		return 21;
    	case 'M':
    	case 'm':
    		return 20;
    	case '2':
    		return 2;
    	case '3':
    		return 3;
    	case '4':
    		return 4;
    	case '5':
    		return 5;
    	case '6':
    		return 6;
    	case '7':
    		return 7;
    	case '8':
    		return 8;
    	case '9':
    		return 9;
    	default: 
    		throw new IOException("Bad Format String:"+ch);
    	}
    	
    }
        /**
         * Decode string to byte[]
         */
    public static byte[] decode(String base32) {
    	if(base32 == null || base32.length() == 0)
			return null;
		// Hyphens are removed wherever they appear, so the grouping is not checked; only the
		// remaining length must be a multiple of 8.
		base32 = base32.replace("-","");
		if(base32 == null || base32.length() == 0 || base32.length() % 8 !=0)
			return null;
		char[] buf = base32.toCharArray();
		try{
       int nblock = base32.length() / 8;
       byte[] decoding = new byte[nblock*5];
       for (int i = 0; i < nblock; i++) {
           int temp = i * 8;
           // Each byte is built by XOR-ing masked pieces into a zeroed array, the inverse of
           // encode. For example, symbol 1's low 3 bits become the top 3 bits of byte 0, and its
           // next 2 bits become the low 2 bits of byte 1.
           decoding[0 + i * 5] ^= decodeChar(buf[0 + temp])  ;
           decoding[0 + i * 5] ^= ((int)decodeChar(buf[1 + temp]) & 0x7)<<5;
           decoding[1 + i * 5] ^= ((int)decodeChar(buf[1 + temp]) >> 3) & 0x3 ;
           decoding[1 + i * 5] ^= (decodeChar(buf[2 + temp]) << 2) & 0x7c;
           decoding[1 + i * 5] ^= ((int)decodeChar(buf[3 + temp]) << 7) & 0x80;
           decoding[2 + i * 5] ^= ((int)decodeChar(buf[3 + temp]) >> 1) &  0xf;
           decoding[2 + i * 5] ^= ((int)decodeChar(buf[4 + temp]) << 4) & 0xf0;
           decoding[3 + i * 5] ^= ((int)decodeChar(buf[4 + temp]) >> 4) & 0x1 ;
           decoding[3 + i * 5] ^= (decodeChar(buf[5 + temp]) << 1) & 0x3e;
           decoding[3 + i * 5] ^= ((int)decodeChar(buf[6 + temp]) << 6) & 0xc0;
           decoding[4 + i * 5] ^= ((int)decodeChar(buf[6 + temp]) >> 2) & 0x7 ;
           decoding[4 + i * 5] ^= (decodeChar(buf[7 + temp]) << 3) & 0xf8;
       }

       return decoding;  
		}catch(IOException e) {
			return null;
		}
    }
}
