/*
 * Abstracts how a native library name becomes a loadable file.
 */
package com.cyveria.libraryloader;

import java.io.File;
import java.io.IOException;

public interface LibraryExtractor {
	
	File extractLib(String libname) throws IOException ;
	
}
