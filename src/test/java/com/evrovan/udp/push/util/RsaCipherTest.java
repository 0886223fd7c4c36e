package com.evrovan.udp.push.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

/** The push SDK's RSA: what encryptWithPublicKey seals in blocks (chunkSeed sets their size), decryptWithPrivateKey reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsaCipherTest {

    @Test
    public void thePrivateKeyReadsWhatThePublicKeySealedWhateverItsLength() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] seed = RsaCipher.chunkSeed;
        RsaCipher.chunkSeed = keys.getPublic().getEncoded();
        try {
            char[] text = new char[12000];
            Arrays.fill(text, 'p');
            String sealed = RsaCipher.encryptWithPublicKey(new String(text).getBytes(), keys.getPublic().getEncoded());
            assertEquals(new String(text), RsaCipher.decryptWithPrivateKey(sealed, keys.getPrivate().getEncoded()));
        } finally {
            RsaCipher.chunkSeed = seed;
        }
    }
}
