/*
 * Reads packaging-dependent options once from properties.xml in the working directory and serves
 * them through a lazily created single instance. The constructor turns the string entries into two
 * flags and four strings; the getters only return those fields.
 */
package com.cyveria.tir5.mainscreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * Read application properties that depend on packaging requirements like pre installed splash
 * screen ...
 * 
 */
public class ProjectProperties {

	// is limited time for application?
	private boolean expiration;
	// Does the application use intervention mode ? 
	private boolean interventionMode;
	private String splashScreenImage;
	private String applicationIcon;
	private String projectTitle;
	private String projectName;

	// singleton
	private static ProjectProperties instance;

	/**
	 * If the file is missing or unreadable, the trace is printed and every field keeps its Java
	 * default: both flags false and all four strings null, unlike the fallbacks used after a
	 * successful load.
	 */
	private ProjectProperties() {
		try {
			Properties properties = new Properties();
			properties.loadFromXML(new FileInputStream(new File("properties.xml")));

			String expirationStr = properties.getProperty("expiration");
			// Expiration is on unless the value is exactly "no_expiration", so an absent key means
			// the application expires.
			if ((null != expirationStr) && expirationStr.equals("no_expiration")) {
				this.expiration = false;
			} else {
				this.expiration = true;
			}
			
			String interventionModeStr = properties.getProperty("intervention_mode");
			// Intervention mode needs the exact value "enabled"; anything else, including an
			// absent key, turns it off.
			if ((null != interventionModeStr) && interventionModeStr.equals("enabled")) {
				this.interventionMode = true;
			} else {
				this.interventionMode = false;
			}

			// Image and icon paths get no fallback and stay null when absent.
			this.splashScreenImage = properties.getProperty("splash_screen_image");
			this.applicationIcon = properties.getProperty("application_icon");
			this.projectTitle = properties.getProperty("project_title");
			if (this.projectTitle == null)
				this.projectTitle = "";
			this.projectName = properties.getProperty("project_name");
			// Only the title and the name get fallbacks: an empty title and a fixed default name.
			if(this.projectName == null)
				this.projectName="Tune In™ To Reading Home Edition";
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the instance on first call, so the file is read once and later edits to it are not
	 * seen.
	 */
	public static ProjectProperties getInstance() {
		if (instance == null) {
			instance = new ProjectProperties();
		}
		return instance;
	}

	public boolean hasExpiration() {
		return this.expiration;
	}

	public boolean hasInterventionMode() {
		return this.interventionMode;
	}
	
	public String getSplashScreenImage() {
		return this.splashScreenImage;
	}

	public String getApplicationIcon() {
		return this.applicationIcon;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public String getProjectTitle() {
		return this.projectTitle;
	}
}
