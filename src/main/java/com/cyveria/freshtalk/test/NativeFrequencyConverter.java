/*
 * Loads its native library once, when the class initialises, and converts one file into another
 * through a native call, printing the returned int code in hex.
 */
package com.cyveria.freshtalk.test;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class NativeFrequencyConverter {
	static {
        System.loadLibrary("NativeFrequencyConverter");
    }
	private native int Convert(byte[] src, byte[] dst);
	
	public void convert(File src, File dst){
		try {
			// Both paths are passed as absolute UTF-8 bytes.
			int res = Convert(src.getAbsolutePath().getBytes("UTF-8"), dst.getAbsolutePath().getBytes("UTF-8"));
			System.out.println("Convert result="+Integer.toHexString(res));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		NativeFrequencyConverter c = new NativeFrequencyConverter();
		c.convert(new File("test.wav"), new File("test1.wav"));
	}
}
