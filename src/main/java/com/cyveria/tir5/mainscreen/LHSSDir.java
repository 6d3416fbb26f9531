/*
 * Directory that creates itself if missing and probes read-write access once; isWritable returns
 * that cached answer.
 */
package com.cyveria.tir5.mainscreen;

import java.io.File;

public class LHSSDir extends File
{
	private boolean  writable;


	public LHSSDir(String path)
	{
		super(path);
		if(!exists())
		{
			this.mkdirs();
		}
		writable = FileUtils.isDirectoryWritable(this);
	}
	
	
	public boolean isWritable()
	{
		return writable;
	}
}
