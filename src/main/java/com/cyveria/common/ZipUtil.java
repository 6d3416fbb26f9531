/*
 * Static file helpers that unpack a ZipFile into a folder, zip a single file, copy a stream into a
 * file and delete a file tree. unzipToFolder checks each entry's canonical path against the target
 * folder before writing, passes file entries to saveAsFile, and closes the ZipFile itself when
 * done. zipFile prints I/O errors and closes its streams through closeQuietly.
 */
package com.cyveria.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtil {

    private static final Log   log    = LogFactory.getLog(ZipUtil.class);

    /**
     * Closes is on every exit, even if opening or writing the output fails. Copying runs while
     * is.available() reports bytes waiting, moving up to 10000 bytes per read.
     */
    public static void saveAsFile(InputStream is,File file) throws IOException{
	if(!file.exists()){
	    File parent = file.getParentFile();
	    if(parent != null){
		parent.mkdirs();
	    }
	}
	try {
	    FileOutputStream os = new FileOutputStream(file);
	    try {
		byte[] buffer = new byte[10000];
		while(is.available()>0){
		    int readed = is.read(buffer);
		    os.write(buffer, 0,readed);
		} 
	    } finally {
		os.close();
	    }
	} finally {
	    is.close();
	}
    }
    
    /**
     * Children are deleted depth-first so a folder is empty when its own delete runs. Their
     * results are ignored, so the return value reflects only the top-level delete.
     */
    public static boolean deleteRecursively(File file) {
	boolean res;
	if(file.isFile()){
	    res = file.delete();
	}else{
	    File[] children = file.listFiles();
	    if(children != null){
		for(File child:children){
		    deleteRecursively(child);
		}
	    }
	    res = file.delete();
	} 
	return res;
    }
    
    public static void unzipToFolder(ZipFile file, File folder) throws IOException {
	if (!folder.exists()) {
	    folder.mkdirs();
	} 
	String basePath = folder.getCanonicalPath();
	// The trailing separator stops a sibling such as /out2 from passing the prefix test for /out.
	String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	Enumeration<? extends ZipEntry> enumeration = file.entries();
	try {
	while(enumeration.hasMoreElements()){
	    ZipEntry entry = enumeration.nextElement();
	    log.debug("entry = "+entry);
	    File newFile = new File(folder,entry.getName());
	    String newPath = newFile.getCanonicalPath();
	    // Example with folder /out: entry a/../b resolves to /out/b and is kept, while ../x
	    // resolves to /x and aborts the whole extraction.
	    if (!newPath.equals(basePath) && !newPath.startsWith(basePrefix)) {
		file.close();
		throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
	    }
	    if(entry.isDirectory()){
		newFile.mkdirs();
	    }else{
		saveAsFile(file.getInputStream(entry),newFile);
	    } 
	}
	} finally {
	    file.close();
	}
    }
    
	/**
	 * Writes one entry named after the file's bare name. Failures are printed and the method
	 * returns normally, so the caller gets no signal of a missing or partial zip.
	 */
	public static void zipFile(File file,File zipFile) {
		byte[] buf = new byte[1024000];
		FileInputStream in = null;
		ZipOutputStream out = null;
	    try {
		in = new FileInputStream(file);

	    out = new ZipOutputStream(new FileOutputStream(zipFile));
	    out.putNextEntry(new ZipEntry(file.getName()));
	    // Transfer bytes from the file to the ZIP file
	    int len;
	    while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }

	    // Complete the entry
	    out.closeEntry();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		closeQuietly(out);
		closeQuietly(in);
	    }
	}

	private static void closeQuietly(Closeable c) {
	    if (c != null) {
		try {
		    c.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
}
