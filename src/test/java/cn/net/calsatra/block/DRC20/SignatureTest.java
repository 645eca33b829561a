/*
 * Checks the Credential and Address round trip with fresh random keys. Signing is deterministic,
 * and a signature recovers the signer's public key and address only for the text that was signed.
 * A key restored from its private hex signs identically.
 */
package cn.net.calsatra.block.DRC20;

import org.junit.Test;
import org.web3j.crypto.Hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignatureTest {
    @Test
    public void signatureGivesBackTheSignersPublicKeyAndAddress() {
        Credential credential = Credential.create();
        String signature = credential.signMsg("hello room");
        assertTrue(signature.matches("[0-9a-f]{130}"));
        assertEquals(signature, credential.signMsg("hello room"));
        assertEquals(credential.getPublicKey(), Credential.getPublic(signature, "hello room"));
        // Changing the text by one letter must recover something other than the signer's key.
        assertNotEquals(credential.getPublicKey(), Credential.getPublic(signature, "hello rooms"));
        assertEquals(credential.getAddress().base58, Address.fromPublicKey(Credential.getPublic(signature, "hello room")).base58);
        // Hex this short cannot be parsed as a signature, so getPublic returns null.
        assertNull(Credential.getPublic("12ab", "hello room"));
    }

    @Test
    public void privateKeyRestoresTheSameSigner() {
        Credential credential = Credential.create();
        assertTrue(credential.getPrivateKey().matches("[0-9a-f]{64}"));
        Credential restored = Credential.fromPrivateKey(credential.getPrivateKey());
        assertEquals(credential.getPublicKey(), restored.getPublicKey());
        assertEquals(credential.signMsg("x"), restored.signMsg("x"));
        byte[] hash = Hash.sha3("file".getBytes());
        assertEquals(credential.sign(hash), restored.sign(hash));
        // signMsg hashes the UTF-8 text with Keccak-256 before signing, so it equals sign over the
        // same hash computed here with Hash.sha3.
        assertEquals(credential.signMsg("file"), credential.sign(hash));
        // A private key of value 255 must come back left-padded with zeros to 64 characters.
        Credential padded = Credential.fromPrivateKey("00000000000000000000000000000000000000000000000000000000000000ff");
        assertEquals("00000000000000000000000000000000000000000000000000000000000000ff", padded.getPrivateKey());
    }
}
