package cn.net.calsatra.block.DRC20;

import cn.hutool.core.codec.Base58;
import cn.hutool.core.util.HexUtil;

import org.web3j.crypto.Hash;

import java.util.Arrays;

/**
 * An address: the Base58 text of the last 20 bytes of the Keccak-256 hash of a public key's bytes.
 * Any hex is hashed as it is, a signature too.
 */
public class Address {
    public final String base58;

    private Address(String base58) {
        this.base58 = base58;
    }

    public static Address fromPublicKey(String publicKey) {
        byte[] hash = Hash.sha3(HexUtil.decodeHex(publicKey));
        // Keccak-256 gives 32 bytes; 12 to 32 keeps the last 20, so every address encodes exactly
        // 20 bytes.
        return new Address(Base58.encode(Arrays.copyOfRange(hash, 12, 32)));
    }
}
