/*
 * Saves and loads a BundleObject, a bundle category plus a hardware address, in an AES-encrypted
 * file under the downloads directory. init builds one key and separate encrypt and decrypt ciphers
 * in static fields, and read and write depend on init having run first. Each object is wrapped in
 * a SealedObject with the cipher, and the serialized stream passes through a cipher stream too, so
 * the content is encrypted twice. All state lives in static fields shared across calls.
 */
package com.fenvetec.library.util;

import com.fenvetec.library.app.BuildApp;
import com.fenvetec.library.net.Network;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// CLASS
public class BundleCipher {

    // CONSTANTS
    private static final String KEY_ALGORITHM = "AES";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY_PASSWORD = "0123456789ABCDEF".getBytes();
    /**
     * Activation checks this path's existence before calling init and read.
     */
    public static final String FILE_PATH = Global.DIRECTORY_DOWNLOADS + "/FenveTec/DisplayItX.bundle";

    // FIELDS
    private static BundleObject bundleObjectRead = null;
    private static BundleObject bundleObjectWrite = null;
    private static Cipher cipherDecrypt = null;
    private static Cipher cipherEncrypt = null;
    private static ObjectInputStream streamObjectInput = null;
    private static ObjectOutputStream streamObjectOutput = null;
    private static SealedObject sealedObjectRead = null;
    private static SealedObject sealedObjectWrite = null;
    private static SecretKey keySecret = null;

    // FUNCTION - INIT
    public static void init() {
        try {
            keySecret = new SecretKeySpec(KEY_PASSWORD, KEY_ALGORITHM);
            cipherEncrypt = Cipher.getInstance(KEY_TRANSFORMATION);
            cipherDecrypt = Cipher.getInstance(KEY_TRANSFORMATION);
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, keySecret);
            cipherDecrypt.init(Cipher.DECRYPT_MODE, keySecret);
            // Each call completes an empty operation and leaves the cipher back in its initialized
            // state, ready for read and write.
            cipherEncrypt.doFinal();
            cipherDecrypt.doFinal();
        } catch (GeneralSecurityException e) {
            // On failure the fields set before the exception stay set and the rest stay as they
            // were.
            Alert.debug(e);
        }
    }

    // FUNCTION - READ
    public static BundleObject read() {
        try {
            // Bytes are decrypted by the CipherInputStream, deserialized into a SealedObject, then
            // decrypted again by getObject with the same cipher.
            streamObjectInput = new ObjectInputStream(new CipherInputStream(new FileInputStream(BundleCipher.FILE_PATH), cipherDecrypt));
            sealedObjectRead = (SealedObject) streamObjectInput.readObject();
            bundleObjectRead = (BundleObject) sealedObjectRead.getObject(cipherDecrypt);
        } catch (IOException | ClassNotFoundException | BadPaddingException | IllegalBlockSizeException e) {
            Alert.debug(e);
        } finally {
            try {
                if (streamObjectInput != null) {
                    // Closing the object stream also closes the cipher and file streams beneath
                    // it.
                    streamObjectInput.close();
                }
            } catch (IOException e) {
                Alert.debug(e);
            }
        }
        // On failure this returns whatever an earlier successful read left in the static field, or
        // null if there was none.
        return bundleObjectRead;
    }

    // FUNCTION - WRITE
    public static BundleObject write() {
        try {
            // Pairs the build's bundle category with this device's hardware address, the value
            // Activation later compares against.
            bundleObjectWrite = new BundleObject(BuildApp.getBundleCategory(), Network.getAddressHardware());
            sealedObjectWrite = new SealedObject(bundleObjectWrite, cipherEncrypt);
            streamObjectOutput = new ObjectOutputStream(new CipherOutputStream(new FileOutputStream(BundleCipher.FILE_PATH), cipherEncrypt));
            streamObjectOutput.writeObject(sealedObjectWrite);
        } catch (IOException | IllegalBlockSizeException e) {
            Alert.debug(e);
        } finally {
            try {
                if (streamObjectOutput != null) {
                    // Closing makes the CipherOutputStream write its final padded block; without
                    // it the file would be cut short.
                    streamObjectOutput.close();
                }
            } catch (IOException e) {
                Alert.debug(e);
            }
        }
        // Returned even when writing failed, so a non-null result does not prove the file was
        // written.
        return bundleObjectWrite;
    }
}
