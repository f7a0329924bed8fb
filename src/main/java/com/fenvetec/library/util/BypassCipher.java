/*
 * Keeps a small encrypted file on shared storage that records when a bypass was issued, when it
 * expires and which hardware address it belongs to. Writing builds a BypassObject, seals it with
 * the encrypting cipher and then writes it through a CipherOutputStream using that same cipher, so
 * the file carries two layers. Reading peels off both layers in the opposite order. All state,
 * including the ciphers, is static and shared, so init() must run before read() or the public
 * write(). verify() runs that sequence for callers and turns the result into a date string.
 */
package com.fenvetec.library.util;

import android.annotation.SuppressLint;

import com.fenvetec.library.net.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class BypassCipher {

	private static final String KEY_ALGORITHM = "AES";
	private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static final String FILE_PATH = Global.DIRECTORY_DOWNLOADS +  "/FenveTec/DisplayItX.bypass";

	private static GregorianCalendar bypassExpiration;
	private static GregorianCalendar bypassInitiation;

	private static String bypassHardware;

	private static BypassObject bypassObjectRead;
	private static BypassObject bypassObjectWrite;

	private static SealedObject sealedObjectWrite;
	private static SealedObject sealedObjectRead;

	private static Cipher cipherDecrypt;
	private static Cipher cipherEncrypt;

	private static SecretKey keySecret;

	private static ObjectInputStream streamObjectInput;
	private static ObjectOutputStream streamObjectOutput;

	/**
	 * Raw bytes become the AES key directly in init(); the value must stay identical, or files
	 * written earlier can no longer be decrypted.
	 */
	private static final byte[] KEY_PASSWORD = "KEY_PLACEHOLDER_".getBytes();

	public static void delete() {

		final String string1 = "BypassCipher Delete";
		Alert.show(Global.getContext(), string1, true);
		Alert.debug(string1);

		try {

			FileUtils.forceDelete(new File(FILE_PATH));
		}
		catch (IOException exception) {

			Alert.debug(exception);
		}
	}

	public static boolean exists() {

		final String string1 = "BypassCipher Exists";
		Alert.show(Global.getContext(), string1, true);
		Alert.debug(string1);

		return new File(FILE_PATH).exists();
	}

	/**
	 * Rebuilds both ciphers from the fixed key; calling it again is harmless and returns them to a
	 * fresh state.
	 */
	@SuppressLint("GetInstance")
	public static void init() {

		try {

			keySecret = new SecretKeySpec(KEY_PASSWORD, KEY_ALGORITHM);
			cipherEncrypt = Cipher.getInstance(KEY_TRANSFORMATION);
			cipherDecrypt = Cipher.getInstance(KEY_TRANSFORMATION);
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, keySecret);
			cipherDecrypt.init(Cipher.DECRYPT_MODE, keySecret);
			// The doFinal calls with no input discard their output; they only finish an empty
			// operation, leaving each cipher ready for its next use.
			cipherEncrypt.doFinal();
			cipherDecrypt.doFinal();
		}
		catch (GeneralSecurityException exception) {

			Alert.debug(exception);
		}
	}

	public static BypassObject read() {

		final String string1 = "BypassCipher Read";
		Alert.show(Global.getContext(), string1, true);
		Alert.debug(string1);

		try {

			// The stream strips the outer encryption layer, and getObject below decrypts the inner
			// sealed layer with the same cipher.
			streamObjectInput = new ObjectInputStream(new CipherInputStream(new FileInputStream(FILE_PATH), cipherDecrypt));
			sealedObjectRead = (SealedObject) streamObjectInput.readObject();
			bypassObjectRead = (BypassObject) sealedObjectRead.getObject(cipherDecrypt);
		}
		catch (IOException | ClassNotFoundException | BadPaddingException | IllegalBlockSizeException exception) {

			Alert.debug(exception);
		}
		finally {

			try {

				if (streamObjectInput != null) {

					streamObjectInput.close();
				}
			}
			catch (IOException exception) {

				Alert.debug(exception);
			}
		}

		return bypassObjectRead;
	}

	public static void set(GregorianCalendar bypassInitiation, GregorianCalendar bypassExpiration, String bypassHardware) {

		BypassCipher.bypassInitiation = bypassInitiation;
		BypassCipher.bypassExpiration = bypassExpiration;
		BypassCipher.bypassHardware = bypassHardware;
	}

	public static String verify() {

		final String string1 = "BypassCipher Verify";
		Alert.show(Global.getContext(), string1, true);
		Alert.debug(string1);

		// With no file, or after an invalid file is deleted, the fallback "00000000" is returned.
		if (exists()) {

			init();

			final BypassObject bypassObject = read();
			final GregorianCalendar bypassCalendar = new GregorianCalendar();

			boolean bypassDeploy = true;

			// The current time must be strictly after initiation and strictly before expiration,
			// and the stored hardware address must equal this device's address; a failed read also
			// counts as invalid.
			if (bypassObject == null || !StringUtils.equals(bypassObject.getBypassHardware(), Network.getAddressHardware()) || !bypassCalendar.after(bypassObject.getBypassInitiation()) || !bypassCalendar.before(bypassObject.getBypassExpiration())) {

				bypassDeploy = false;
			}

			if (bypassDeploy) {

				// Rewriting keeps the stored expiration but stamps initiation with the current
				// time. A later check therefore fails if the clock is set back before this moment.
				write(bypassObject.getBypassExpiration());

				return Activation.getDate(bypassObject.getBypassExpiration());
			}
			else {

				delete();
			}
		}

		return "00000000";
	}

	/**
	 * Takes a yyyyMMdd string. Input shorter than eight characters, or containing non-digits,
	 * makes parseInt throw NumberFormatException.
	 */
	public static BypassObject write(String bypassActivation) {

		final int bypassYear = Integer.parseInt(StringUtils.substring(bypassActivation, 0, 4));
		final int bypassMonth = Integer.parseInt(StringUtils.substring(bypassActivation, 4, 6));
		final int bypassDate = Integer.parseInt(StringUtils.substring(bypassActivation, 6, 8));

		// The bypass expires at the start of the day after the given yyyyMMdd date
		return write(new GregorianCalendar(bypassYear, bypassMonth - 1, bypassDate + 1));
	}

	/**
	 * Stamps initiation with the current time and hardware with this device's address, prepares
	 * the ciphers, then writes the file.
	 */
	private static BypassObject write(GregorianCalendar bypassExpiration) {

		BypassCipher.bypassExpiration = bypassExpiration;
		BypassCipher.bypassInitiation = new GregorianCalendar();
		BypassCipher.bypassHardware = Network.getAddressHardware();

		init();
		set(bypassInitiation, bypassExpiration, bypassHardware);

		return write();
	}

	/**
	 * Uses the static fields as they stand, so set() and init() must have run first;
	 * write(GregorianCalendar) handles both.
	 */
	public static BypassObject write() {

		try {

			bypassObjectWrite = new BypassObject(bypassInitiation, bypassExpiration, bypassHardware);
			sealedObjectWrite = new SealedObject(bypassObjectWrite, cipherEncrypt);
			streamObjectOutput = new ObjectOutputStream(new CipherOutputStream(new FileOutputStream(FILE_PATH), cipherEncrypt));
			streamObjectOutput.writeObject(sealedObjectWrite);
		}
		catch (IOException | IllegalBlockSizeException exception) {

			Alert.debug(exception);
		}
		finally {

			try {

				if (streamObjectOutput != null) {

					streamObjectOutput.close();
				}
			}
			catch (IOException exception) {

				Alert.debug(exception);
			}
		}

		final String string1 = "BypassCipher Write\n" + bypassObjectWrite.toString();
		Alert.show(Global.getContext(), string1, true);
		Alert.debug(string1);

		return bypassObjectWrite;
	}
}
