package com.cyveria.tir5.mainscreen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads named folder paths from an XML properties stream, resolves references and variables in
 * them, and creates each folder.
 */
public class FolderConfig
{
	private final static Log log = LogFactory.getLog(FolderConfig.class);
	
	
	public static final String LHSS_INSTALLATION_DIR="LHSS_INSTALLATION_DIR";
	public static final String LHSS_MULTIMEDIA_CACHE="LHSS_MULTIMEDIA_CACHE";
	public static final String LHSS_USER_DIR="LHSS_USER_DIR";
	
	
	private Properties folderconfig = new Properties();
	private HashMap<String,LHSSDir> directories = new HashMap<String,LHSSDir>();
	
	/**
	 * Returns true once every name is registered, even if some folders could not be created.
	 * Returns false if the XML cannot be read.
	 */
	public boolean init(InputStream folderConfigXMLin)
	{
		try
		{
			folderconfig.loadFromXML(folderConfigXMLin);
			
			//apply ${} substition (for java), %WINDOWS_VARS% and $UNIX_VARS
			//before that, names of other properties found in a value are replaced with their values:
			//   1) find all property names
			//   2) among all XML folderconfig properties we shall find these names in any of them
			//   3) replace them with actual values
			//this is repeated until no more replacements occur
			
			Set<String> names = new HashSet<String>();
			Enumeration propertyNames = folderconfig.propertyNames();
			while(propertyNames.hasMoreElements())
			{
				names.add((String)propertyNames.nextElement());
			}
			
			// A property name found anywhere in another value is replaced by that property's
			// value, and passes repeat while any replacement happened. Example: A=/opt and
			// B=A/cache give B=/opt/cache.
			boolean replacementOccured = true;
			String path;
			while(replacementOccured)
			{
				replacementOccured = false;
				for(String name : names)
				{
					path = folderconfig.getProperty(name);
					
					for(String name2 : names)
					{
						if(path.indexOf(name2)>-1)
						{
							path = path.replace(name2, folderconfig.getProperty(name2));
							replacementOccured = true;
						}
					}
					path = FileUtils.convertToAbsolutePath(path);
					folderconfig.setProperty(name, path);
				}
			}
			
			//we have processed all vars and maybe its time to create proper File objects for them in our memory structure
			
			for(String name : names)
			{
				// LHSSDir already tries to create a missing folder, so this branch runs only after
				// that attempt failed. The entry is registered either way.
				LHSSDir dir = new LHSSDir(folderconfig.getProperty(name));
				if(!dir.exists())
				{
					boolean result = dir.mkdirs();
					if(!result)
					{
						log.error("Failed to create dir="+dir.getAbsolutePath());
					}
				}
				directories.put(name, dir);
			}
			return true;
		}
		catch (InvalidPropertiesFormatException e)
		{
			log.error("Cannot read XML file with folder configuration",e);
		}
		catch (IOException e)
		{
			log.error("Cannot read XML file with folder configuration",e);
		}
		return false;
	}
	
	/**
	 * Returns null for a name absent from the configuration.
	 */
	public File getDirectory(String name)
	{
		return directories.get(name);
	}
}
