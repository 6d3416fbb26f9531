package com.cyveria.libraryloader;

import com.cyveria.tir5.mainscreen.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Finds a native library on the classpath under its platform file name (System.mapLibraryName).
 * A library inside a jar is copied to a temporary file first.
 */
public class DefaultLibraryExtractor implements LibraryExtractor {

	public File extractLib(String libname) throws IOException {
		String fileName = System.mapLibraryName(libname);
		URL url = getClass().getResource("/" + fileName);
		if (url == null) {
			throw new IOException("Native library " + fileName + " is not on the classpath");
		}
		if ("file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI());
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		File lib = File.createTempFile(libname, fileName.substring(fileName.lastIndexOf('.')));
		lib.deleteOnExit();
		if (!FileUtils.downloadFile(url, lib)) {
			throw new IOException("Native library " + fileName + " could not be copied from " + url);
		}
		return lib;
	}
}
