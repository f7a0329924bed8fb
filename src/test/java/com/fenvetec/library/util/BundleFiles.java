package com.fenvetec.library.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;

/**
 * Writes a bundle file as BundleCipher.write does, with BundleCipher's own cipher, but for any
 * category and hardware, since BundleCipher only writes this build's category.
 */
public final class BundleFiles {

    private BundleFiles() {
    }

    /**
     * Encrypts with BundleCipher's own encrypt cipher, read by reflection, so the file reads back
     * through BundleCipher.read. init runs first so the field holds that cipher. Renaming
     * "cipherEncrypt" breaks this lookup.
     */
    public static void write(String category, String hardware) throws Exception {
        BundleCipher.init();
        Field field = BundleCipher.class.getDeclaredField("cipherEncrypt");
        field.setAccessible(true);
        Cipher cipher = (Cipher) field.get(null);
        // Sealing comes first: it resets the cipher that the stream then uses.
        SealedObject sealedObject = new SealedObject(new BundleObject(category, hardware), cipher);
        // The bundle directory may not exist yet on a fresh device.
        new File(BundleCipher.FILE_PATH).getParentFile().mkdirs();
        try (ObjectOutputStream stream = new ObjectOutputStream(new CipherOutputStream(new FileOutputStream(BundleCipher.FILE_PATH), cipher))) {
            stream.writeObject(sealedObject);
        }
    }
}
