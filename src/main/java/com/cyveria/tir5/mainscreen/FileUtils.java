/*
 * Static file helpers: SHA-1 hex digests, recursive delete, a write-access probe, zip extraction,
 * expansion of ${property}, %VAR% and $VAR references in paths, URL download, and copying of files
 * and directory trees. Hashing shares one static MessageDigest created at class load and reset on
 * each call. Most helpers log or print failures and report them through a boolean or an empty
 * result; copyFile alone declares IOException to its caller.
 */
package com.cyveria.tir5.mainscreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtils
{
	private final static Log log = LogFactory.getLog(FileUtils.class);

	
	/**
	 * Shared by every getHashCode call; stays null if SHA1 is unavailable.
	 */
	private static MessageDigest messageDigest;
	
	static
	{
		try
		{
			messageDigest = MessageDigest.getInstance("SHA1");
		}
		catch (NoSuchAlgorithmException e)
		{
			log.error("Error creating MessageDigest ", e);
		}
	}
	
	public static String getHashCode(File file)
	{
		StringBuilder hash = new StringBuilder();

		// A missing file also has length 0, so it returns the same empty string as an empty file.
		if (file.length() == 0)
		{
			return "";
		}

		byte[] buffer = new byte[1024000];
		try
		{
			messageDigest.reset();
			// update the messageDigest to find the check sum
			FileInputStream fis = new FileInputStream(file);
			int bytesRead = 0;

			while ((bytesRead = fis.read(buffer)) != -1)
			{
				messageDigest.update(buffer, 0, bytesRead);
			}

			fis.close();
			byte[] hashCode = messageDigest.digest();
			String symb;
			for (int i = 0; i < hashCode.length; i++)
			{
				// Each byte is masked to 0–255 and written in base 16 with a zero pad for
				// one-digit values: 0x0A gives "0a", −1 gives "ff"; 20 digest bytes make 40
				// characters.
				symb = Integer.toString(hashCode[i] & 0xff, 16).toLowerCase();
				if (symb.length() == 1)
				{
					hash.append('0');
				}
				hash.append(symb);
			}

		}
		catch (FileNotFoundException e)
		{
			log.error("LHSSClientLoader: error: ", e);
		}
		catch (IOException e)
		{
			log.error("LHSSClientLoader: error: ", e);
		}
		// Every caught exception is thrown before any hex is appended, so a read failure also
		// yields an empty string.
		return hash.toString();
	}


	/**
	 * Deletes depth-first and keeps going after a failure; the result is true only if every entry
	 * and the folder itself were removed, and a missing path counts as success.
	 */
	public static boolean delete(File folder)
	{
		if(folder.exists())
		{
			if (folder.isDirectory())
			{
				boolean b;
				boolean result = true;
				for (String fn : folder.list())
				{
					File sub = new File(folder, fn);
					if (sub.isDirectory())
					{
						b = delete(sub);
						if (!b)
						{
							log.error("Cannot delete folder "+sub.getAbsolutePath());
						}
						result = result && b;
					}
					else
					{
						b = sub.delete();
						if(!b)
						{
							log.error("Cannot delete file "+sub.getAbsolutePath());
						}
						result = result && b;
					}
				}
				b = folder.delete();
				if(!b)
				{
					log.error("Cannot delete folder "+folder.getAbsolutePath());
				}
				result = b && result;
				return result;
			}
			else
			{
				return folder.delete();
			}
		}
		else
		{
			return true;
		}
	}


	/**
	 * Checks the read and write flags, then actually creates and removes a random-named file and
	 * subdirectory; all three must succeed. A failed flag check returns before the trial writes.
	 */
	public static boolean isDirectoryWritable(File dir)
	{
		//general file props
		boolean test1 = dir.canWrite()&&dir.canRead();
		if(!test1)
		{
			log.info("Dir permissions:RO["+test1+"]"+" path="+dir.getAbsolutePath());
			return test1;
		}

		//lets try to create new empty file inside
		boolean test2 = false;
		// The Math.random suffix makes a clash with existing content unlikely; a clashing entry is
		// removed first.
		File boo = new File(dir,"boo.moo"+Math.random());
		if(boo.exists())
		{
			boo.delete();
		}
		try
		{
			test2 = boo.createNewFile();
			if(boo.exists())
			{
				boo.delete();
			}
		}
		catch (IOException e)
		{
			test2 = false;
		}

		//lets try to create empty subdir
		boolean test3 = false;
		File moo = new File(dir,"moo"+Math.random());
		if(moo.exists())
		{
			moo.delete();
		}
		test3 = moo.mkdirs();
		if(moo.exists())
		{
			moo.delete();
		}

		if(test1&&test2&&test3)
		{
			log.info("Dir permissions:RW"+" path="+dir.getAbsolutePath());
		}
		else
		{
			log.info("Dir permissions:RO["+test1+", "+test2+", "+test3+"]"+" path="+dir.getAbsolutePath());
		}

		return test1&&test2&&test3;
	}


	/**
	 * Skips every entry whose name contains META-INF. Folders are created as entries need them.
	 * Any exception stops extraction and is logged without its cause; files already written
	 * remain.
	 */
	public static void unzipToFolder(File jarFile, File targetFolder)
	{

		try
		{
			ZipFile zipFile = new ZipFile(jarFile);
			try
			{
			// The trailing separator makes the prefix test exact, so a sibling such as out2 does
			// not pass for out.
			String targetPath = targetFolder.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> enumer = zipFile.entries();
			while (enumer.hasMoreElements())
			{
				ZipEntry zipEntry = (ZipEntry)enumer.nextElement();
				if(zipEntry.getName().indexOf("META-INF")==-1)
				{
					File target = new File(targetFolder, zipEntry.getName());
					//entries pointing outside of the target folder are skipped
					if(!target.getCanonicalPath().startsWith(targetPath))
					{
						continue;
					}
					if(zipEntry.isDirectory())
					{
						target.mkdirs();
						continue;
					}
					// Files may come before their folder entries or without them, so parents are
					// created here.
					target.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(target);
					byte[] b = new byte[10000];
					InputStream is = zipFile.getInputStream(zipEntry);
					try
					{
					int readed;
					while ((readed = is.read(b)) != -1)
					{
						fos.write(b, 0, readed);
					}
					fos.flush();
					}
					finally
					{
						is.close();
						fos.close();
					}
				}
			}
			}
			finally
			{
				zipFile.close();
			}
		}
		catch (Exception e)
		{
			log.error("Error unzipping file " + jarFile + " to folder "+targetFolder.getAbsolutePath());
		}
	}


	/**
	 * Expands ${name} from Java system properties, then %NAME% and $NAME from the environment, in
	 * that order; unknown references stay as written. Example: ${user.home}/x becomes the home
	 * property followed by /x.
	 */
	public static String convertToAbsolutePath(String path)
	{
		path = applyJavaVariables(path);
		path = applyWindowsSystemVariables(path);
		path = applyUnixSystemVariables(path);
		return path;
	}

	private static String applyJavaVariables(String string)
	{
		Pattern pattern = Pattern.compile("\\$\\{.+?\\}");
		Matcher matcher = pattern.matcher(string);
		List<String> matches = new LinkedList<String>();
		while (matcher.find())
		{
			String match = matcher.group();
			matches.add(match);
			// Strips ${ and } to get the property name; replace swaps every occurrence of the same
			// reference at once.
			String var = System.getProperty(match.substring(2,match.length()-1));
			var = var==null?match:var;
			string = string.replace(match, var);
		}
		return string;
	}

	private static String applyWindowsSystemVariables(String string)
	{
		Pattern pattern = Pattern.compile("\\%.+?\\%");
		Matcher matcher = pattern.matcher(string);
		List<String> matches = new LinkedList<String>();
		while (matcher.find())
		{
			String match = matcher.group();
			matches.add(match);
			// Strips both % signs; the lazy pattern matches %A% and %B% in %A%/%B% separately.
			String var = System.getenv().get(match.substring(1,match.length()-1));
			var = var==null?match:var;
			string = string.replace(match, var);
		}
		return string;
	}

	private static String applyUnixSystemVariables(String string)
	{
		//${VARIABLE} variables are handled by applyJavaVariables, so no need to support them here
		Pattern pattern = Pattern.compile("\\$[A-z,a-z,_]+\\b");
		// Matches a $ followed by one or more characters from the class, up to a word boundary;
		// the name is the text after the $.
		Matcher matcher = pattern.matcher(string);
		List<String> matches = new LinkedList<String>();
		while (matcher.find())
		{
			String match = matcher.group();
			matches.add(match);
			String var = System.getenv().get(match.substring(1,match.length()));
			var = var==null?match:var;
			string = string.replace(match, var);
		}
		return string;
	}

	/**
	 * Replaces any existing file, streams the URL in 100 KB chunks and returns true on success; on
	 * any exception it logs and returns false, and whatever was written so far remains.
	 */
	public static boolean downloadFile(URL u, File file)
	{
		try
		{
			if(file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			InputStream is = u.openStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[100*1024];
			
			int read=0;
			while((read=is.read(buffer))!=-1)
			{
				fos.write(buffer,0,read);
			}
			fos.close();
			is.close();
			log.info("URL "+u+" downloaded to file "+file.getAbsolutePath());
			return true;
		}
		catch (Exception e)
		{
			log.error("Error downloading url "+u+" into "+file.getAbsolutePath());
			e.printStackTrace();
			return false;
		}
	}

	public static void copyFile(File in, File out) throws IOException
	{
		log.debug("copy from "+in.getPath()+" to "+out.getPath());
		FileChannel inChannel = new FileInputStream(in).getChannel();
		FileChannel outChannel = new FileOutputStream(out).getChannel();
		try
		{
			// Copies the whole source in one transferTo call from position 0; both channels close
			// even on failure, and the IOException reaches the caller.
			inChannel.transferTo(0, inChannel.size(),	outChannel);
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if (inChannel != null)
			{
				inChannel.close();
			}
			if (outChannel != null)
			{
				outChannel.close();
			}
		}
	}

	/**
	 * Does nothing unless both arguments are existing directories; subfolders are created with
	 * mkdir and recursed into, and a file that fails to copy is printed and skipped.
	 */
	public static void copyAllContents(File srcDir, File dstDir)
	{
		if (!(srcDir.isDirectory() && dstDir.isDirectory()))
		{
			return;
		}
		File srcFile, dstFile;
		String[] files = srcDir.list();
		for (String file : files)
		{
			srcFile = new File(srcDir.getPath() + File.separator + file);
			dstFile = new File(dstDir.getPath() + File.separator + file);
			if (srcFile.isDirectory())
			{
				dstFile.mkdir();
				copyAllContents(srcFile, dstFile);
			}
			else
			{
				try
				{
					copyFile(srcFile, dstFile);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
