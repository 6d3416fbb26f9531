/*
 * Loads the Ogg2Wav native library per instance and declares two native entry points.
 */
package com.cyveria.NativeVorbis;

public class NativeVorbis {
	
	public NativeVorbis(){
		System.loadLibrary("Ogg2Wav");
	}
	
	public native boolean Convert(byte[] iFileName, byte[] oFileName);
	public native int GetProgress();
}
