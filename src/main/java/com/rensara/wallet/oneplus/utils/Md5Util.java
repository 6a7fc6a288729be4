/*
 * Hashes a file's contents with MD5 in 8 KB chunks, so a large file is never loaded whole.
 */
package com.rensara.wallet.oneplus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/** the file's MD5 as 32 lower-case hex digits, or null when it can't be read */
	public static String Md5ByFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			// Signum 1 keeps the number positive and %032x puts back the leading zeros, so a
			// digest starting with a zero byte still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
