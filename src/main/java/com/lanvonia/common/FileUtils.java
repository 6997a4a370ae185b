/*
 * Reads and writes whole files as bytes or as UTF-8 text, with the text methods built on the
 * binary ones. It also tests for a regular file, appends a missing extension and tests whether a
 * key store opens with a password. Writes create any missing parent folders first.
 */
package com.lanvonia.common;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

/**
 * Reading and writing of the files the program keeps and is given.
 */
public class FileUtils {

	public static boolean fileExists(String path) {
		// A null path gives false instead of an exception, and a folder also gives false because
		// isFile needs a regular file.
		return null != path && new File(path).isFile();
	}

	public static String readTextFile(String path) throws Exception {
		return new String(readBinaryFile(path), StandardCharsets.UTF_8);
	}

	public static byte[] readBinaryFile(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	public static void writeTextFile(String text, String path) throws Exception {
		writeBinaryFile(text.getBytes(StandardCharsets.UTF_8), path);
	}

	public static void writeBinaryFile(byte[] data, String path) throws Exception {
		Path target = Paths.get(path);
		if (null != target.getParent())
			Files.createDirectories(target.getParent());
		// A null array writes an empty file, and any existing content is replaced.
		Files.write(target, null == data ? new byte[0] : data);
	}

	public static File guaranteeExtension(File file, String extension) {
		// The test ignores case: with extension .xml, a.XML is kept as it is, while a.txt becomes
		// a.txt.xml in the same folder.
		if (file.getName().toLowerCase().endsWith(extension.toLowerCase()))
			return file;
		return new File(file.getParentFile(), file.getName() + extension);
	}

	/**
	 * True when the key or trust store at the path opens with the password.
	 */
	public static boolean canOpen(Path path, char[] password) {
		// Tries the platform default type first, then JKS and PKCS12. Any load failure, such as a
		// wrong password or format, moves on to the next type, so false means none of the three
		// opened.
		for (String type : new String[] { KeyStore.getDefaultType(), "JKS", "PKCS12" }) {
			try (InputStream in = Files.newInputStream(path)) {
				KeyStore.getInstance(type).load(in, password);
				return true;
			} catch (Exception e) {
				// try the next type
			}
		}
		return false;
	}
}
