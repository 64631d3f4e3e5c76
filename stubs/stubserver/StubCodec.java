/*
 * Stand-in helper, not the product's code: what the server stand-ins in stubs/stubserver share to read
 * their JSON requests and to compute SM3 digests (BouncyCastle).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.crypto.digests.SM3Digest;

final class StubCodec {
    private StubCodec() {
    }

    static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /** The member as text, or null when the object or the member is missing or null. */
    static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
