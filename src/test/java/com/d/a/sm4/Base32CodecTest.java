package com.d.a.sm4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base32CodecTest {

    @Test
    public void roundTripsAndRejectsForeignCharacter() {
        byte[] data = {0, 1, 2, 3, 4, (byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98, (byte) 0xff};
        String encoded = Base32Codec.encode(data);
        assertArrayEquals(data, Base32Codec.decode(encoded));
        assertArrayEquals(data, Base32Codec.decode(encoded.toLowerCase()));
        assertNull(Base32Codec.decode("ABCDEFG!"));
    }
}
