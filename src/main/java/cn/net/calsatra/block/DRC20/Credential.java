package cn.net.calsatra.block.DRC20;

import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * A secp256k1 key pair. Keys and signatures are lower-case hex: the private key 64 characters, the
 * public key 128, a signature 130 (r, s and v). Signatures are deterministic (RFC 6979), so the same
 * text signed twice gives the same value.
 */
public class Credential {
    private final ECKeyPair keyPair;

    private Credential(ECKeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * A new random key pair, or null when none could be made.
     */
    public static Credential create() {
        try {
            return new Credential(Keys.createEcKeyPair());
        } catch (Exception e) {
            // create returns null instead of throwing, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }

    public static Credential fromPrivateKey(String privateKey) {
        // The key is read as hex; a leading 0x is accepted.
        return new Credential(ECKeyPair.create(Numeric.toBigInt(privateKey)));
    }

    public String getPrivateKey() {
        // Padded to 64 characters, so a key with leading zero bytes keeps its length: ff gives 62
        // zeros then ff.
        return Numeric.toHexStringNoPrefixZeroPadded(keyPair.getPrivateKey(), 64);
    }

    public String getPublicKey() {
        return publicHex(keyPair.getPublicKey());
    }

    public Address getAddress() {
        return Address.fromPublicKey(getPublicKey());
    }

    /**
     * Signs the Keccak-256 hash of the text's UTF-8 bytes.
     */
    public String signMsg(String msg) {
        return hex(Sign.signMessage(msg.getBytes(StandardCharsets.UTF_8), keyPair));
    }

    /**
     * Signs a 32-byte digest as it is.
     */
    public String sign(byte[] hash) {
        // false skips hashing, so sign(Hash.sha3(bytes)) gives the same value as signMsg over that
        // text.
        return hex(Sign.signMessage(hash, keyPair, false));
    }

    /**
     * The public key that made signature over msg with signMsg, or null when the signature is not
     * one.
     */
    public static String getPublic(String signature, String msg) {
        try {
            // Recovery hashes msg itself; a malformed or wrong-length signature throws, which the
            // catch turns into null.
            return publicHex(Sign.signedMessageToKey(msg.getBytes(StandardCharsets.UTF_8), Sign.signatureDataFromHex(signature)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String publicHex(BigInteger publicKey) {
        // 128 characters are the 64 bytes of x and y; padding keeps leading zeros.
        return Numeric.toHexStringNoPrefixZeroPadded(publicKey, 128);
    }

    private static String hex(Sign.SignatureData data) {
        // r and s are 32 bytes each and v one byte, so the result is always 64 + 64 + 2 = 130
        // characters.
        return Numeric.toHexStringNoPrefix(data.getR()) + Numeric.toHexStringNoPrefix(data.getS())
                + Numeric.toHexStringNoPrefix(data.getV());
    }
}
