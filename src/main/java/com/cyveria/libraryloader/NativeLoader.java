/*
 * Loads a native library from a file produced by a static LibraryExtractor that callers can
 * replace.
 */
package com.cyveria.libraryloader;

import java.io.File;
import java.io.IOException;

public class NativeLoader {

  private static LibraryExtractor libraryExtractor = new DefaultLibraryExtractor();
  
	public static void loadLibrary(String libname){
	  File lib = null;
	  try {
      System.out.println("Load native librariry "+libname);
      
      lib = libraryExtractor.extractLib(libname);
    } catch (IOException e) {
      e.printStackTrace();
    }
	  // If extraction threw, the IOException has only been printed and lib is still null, so this
	  // line throws NullPointerException.
	  System.load(lib.getAbsolutePath());
	}
	
	public static LibraryExtractor getLibraryExtractor() {
    return libraryExtractor;
  }
	
	/**
	 * Affects every later loadLibrary call.
	 */
	public static void setLibraryExtractor(LibraryExtractor libraryExtractor) {
    NativeLoader.libraryExtractor = libraryExtractor;
  }
}
