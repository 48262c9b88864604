package crypto;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 stream: each call carries on from where the keystream stopped, so callers can drop the
 * first bytes with one call and then encrypt or decrypt with the next.
 */
public final class Rc4Cipher {
    private final RC4Engine engine = new RC4Engine();

    public Rc4Cipher(byte[] key) {
        engine.init(true, new KeyParameter(key));
    }

    public byte[] crypt(byte[] data) {
        byte[] out = new byte[data.length];
        engine.processBytes(data, 0, data.length, out, 0);
        return out;
    }
}
