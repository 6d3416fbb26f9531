/*
 * Checks that PackageListCreator.main, given a folder, writes jarList.xml there with one jar
 * element for each jar in the root and in its lib subfolder, and leaves the text file out. Each
 * element must carry the jar's folder relative to the root, its byte length, its SHA-1 hash and an
 * unpack flag that only native.jar has.
 */
package com.cyveria.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackageListCreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsRootAndSubfolderJarsWithHashAndUnpackFlag() throws Exception {
		File app = folder.getRoot();
		write(new File(app, "main.jar"), "main");
		File lib = new File(app, "lib");
		lib.mkdir();
		write(new File(lib, "native.jar"), "native");
		write(new File(lib, "other.jar"), "other");
		write(new File(lib, "readme.txt"), "not a jar");

		PackageListCreator.main(new String[] {app.getPath()});

		NodeList jars = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(app, "jarList.xml")).getElementsByTagName("jar");
		// Three elements: main.jar, native.jar and other.jar; readme.txt must not be listed.
		assertEquals(3, jars.getLength());
		for (int i = 0; i < jars.getLength(); i++) {
			Element jar = (Element) jars.item(i);
			String name = jar.getAttribute("name");
			// Only main.jar sits in the root, so every other name is looked up in lib.
			File file = name.equals("main.jar") ? new File(app, name) : new File(lib, name);
			assertEquals(name.equals("main.jar") ? "." : "lib", jar.getAttribute("path"));
			assertEquals(String.valueOf(file.length()), jar.getAttribute("length"));
			byte[] sha1 = MessageDigest.getInstance("SHA1").digest(Files.readAllBytes(file.toPath()));
			// Signum 1 reads the digest as a positive number, and %040x pads to 40 hex digits, so
			// a hash that starts with zero bytes keeps its leading zeros.
			assertEquals(String.format("%040x", new BigInteger(1, sha1)), jar.getAttribute("hash"));
			// getAttribute gives "" for an absent attribute, so the two other jars pass with no
			// unpack attribute at all.
			assertEquals(name.equals("native.jar") ? "true" : "", jar.getAttribute("unpack"));
		}
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
