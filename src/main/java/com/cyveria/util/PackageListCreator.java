/*
 * Ant task, also runnable from main, that writes jarList.xml into the application folder, listing
 * each jar with its folder, size and SHA-1 hash. Jars in each direct subfolder are listed first,
 * marked unpack="true" when their name is in the semicolon-separated unpackables list. Jars in the
 * folder itself follow, with path "." and no unpack mark. Any failure is printed and rethrown as
 * BuildException, which fails the Ant build.
 */
package com.cyveria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageListCreator extends Task {
	private String appPath="D:\\temp\\tir_client1\\";
	private String unpackables = "native.jar";
	
	public String getAppPath() {
		return appPath;
	}

	/**
	 * Ant calls this for an appPath attribute on the task element.
	 */
	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
	
	/**
	 * Splits on ';' and drops empty pieces, so "native.jar;;a.jar" gives {native.jar, a.jar}.
	 * Names are later matched exactly against bare file names, without paths.
	 */
	private Set<String> parseUnpackables(String unpackables){
		Set<String> unpackableNames = new HashSet<String>();
		StringTokenizer st = new StringTokenizer(unpackables, ";");
		while(st.hasMoreTokens()){
			unpackableNames.add(st.nextToken());
		}	
		System.out.println("Unpackables="+unpackableNames);
		return unpackableNames;
	}
	
	public void execute() throws BuildException{
		System.out.println("PackageListCreator appPath="+appPath);
		try{
			//resolve unpackables
			Set<String> unpackableNames = parseUnpackables(unpackables);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
		    Document document = db.newDocument();
		    Element root = document.createElement("jarlist");
		    Element file = null;
		    
		    //add jars from subdirectories
		    File pathFile = new File(appPath);
		    System.out.println("Taking files from "+pathFile.getCanonicalPath());
		    // Only one level of subfolders is read, so jars nested deeper are not listed. Entries
		    // follow the order of the file system listing.
		    for(File subDir : pathFile.listFiles()){
		    	if(subDir.isDirectory()){
		    		for(String name : subDir.list()){
		    			if(name.endsWith(".jar")){
		    				File jar = new File(subDir, name);
		    				String hash =  getHashCode(jar);
		    				System.out.println("Adding file " + jar);
		    				file = document.createElement("jar");
		    				file.setAttribute("name", name);
		    				// The path is just the subfolder name, relative to appPath.
		    				file.setAttribute("path", subDir.getName());
		    				file.setAttribute("length", jar.length()+"");
		    				file.setAttribute("hash", hash);
		    				if(unpackableNames.contains(name)){
		    					file.setAttribute("unpack", "true");
		    				}
		    				root.appendChild(file);
		    			}
		    		}
		    	}
		    }
		    
		    //add jars from current(app root) dir
		    File dir = new File(appPath);
		    for (String name : dir.list()) {
		      if (name.endsWith(".jar")) {
		        File jar = new File(dir, name);
		        System.out.println("Adding file " + jar);
		        String hash =  getHashCode(jar);
		        file = document.createElement("jar");
		        file.setAttribute("name", name);
		        file.setAttribute("path", ".");
		        file.setAttribute("length", jar.length()+"");
		        file.setAttribute("hash", hash);
		        root.appendChild(file);
		      }
		    }
		    document.appendChild(root);
		    File f = new File(appPath, "jarList.xml");
		    // The old list is removed first, so the new file holds only this run's output.
		    if(f.exists()){
		    	f.delete();
		    }
		    f.createNewFile();
		    //save
		    TransformerFactory tFactory = TransformerFactory.newInstance();
		    Transformer transformer = tFactory.newTransformer();
		    DOMSource source = new DOMSource(document);
		    FileOutputStream fos = new FileOutputStream(f);
		    try{
		    	StreamResult result = new StreamResult(fos);
		    	transformer.transform(source, result);
		    }finally{
		    	fos.close();
		    }
		}catch(Exception e){
			e.printStackTrace();
			throw new BuildException(e);
			
		}
	}
	
	public static void main(String[] args) {
		PackageListCreator p = new PackageListCreator();
		if(args.length>0){
			p.setAppPath(args[0]);
		}
		p.execute();
	}
	
	private static MessageDigest md;
	public static String getHashCode(File file) {
	    String hash ="";
	    // An empty file gets a random number string instead of a digest, so its hash differs on
	    // each run.
	    if(file.length()==0){
	    	return (Math.random()+"");
	    }
	    // The buffer holds the whole file, so one read usually fills it; the loop still handles
	    // short reads.
	    byte[] array = new byte[(int)file.length()];
	    try {
	      md = MessageDigest.getInstance("SHA1");
	      FileInputStream fis = new FileInputStream(file);
	      int count = 0;
	      while((count = fis.read(array)) != -1)
	      {
	        md.update(array, 0, count);
	      }
	      array = md.digest();
	      fis.close();
	      md.reset();
	      // Each digest byte is masked to 0-255 and written as two lowercase hex digits, so -1
	      // gives ff and 10 gives 0a. SHA-1 therefore yields 40 characters.
	      for (int i = 0 ; i < array.length; i++) {
	    	  String symb = Integer.toString((array[i]&0xff),16);
	    	  if(symb.length()==1){
	    		  symb="0"+symb;
	    	  }
	    	  hash = hash + symb;
	      }
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    }
	    catch (IOException ex) {
	      ex.printStackTrace();
	    }
	    catch (NoSuchAlgorithmException ex) {
	      ex.printStackTrace();
	    }
	    return hash.toLowerCase();
	  }

	public String getUnpackables() {
		return unpackables;
	}

	/**
	 * Sets the Ant attribute unpackables; the default marks only native.jar.
	 */
	public void setUnpackables(String unpackables) {
		this.unpackables = unpackables;
	}
}
