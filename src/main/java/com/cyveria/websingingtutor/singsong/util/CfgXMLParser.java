/*
 * Reads name/value pairs from the classpath resource /elp_cfg.xml into a Hashtable. getInstruments
 * parses that resource with a DOM builder and takes the name and value attributes of each element
 * directly under the root. The cfgname given to the constructor appears only in log messages, not
 * in the resource lookup.
 */
package com.cyveria.websingingtutor.singsong.util;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CfgXMLParser {

	private static final Log log = LogFactory.getLog(
			CfgXMLParser.class);

	String cfgname;

	public CfgXMLParser(String cfgname)
	{
		this.cfgname = cfgname;
	}

	public Hashtable getInstruments() {

		try {

			Document doc = null;
			URL resource = this.getClass().getResource("/elp_cfg.xml");

			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			doc = docBuilder.parse (resource.openStream());
			NodeList instrumentNodes = doc.getDocumentElement().getChildNodes();

			Node instrument = null;

			
			Hashtable instruments = new Hashtable();
			
			
			for (int i=0; i< instrumentNodes.getLength(); i++) {
				instrument = instrumentNodes.item(i);

				// Whitespace text and other non-element children are skipped, and a repeated name
				// overwrites the earlier value because put replaces the entry.
				if (instrument instanceof Element) {
					instruments.put(((Element)instrument).getAttribute("name"),
							((Element)instrument).getAttribute("value"));
				}
			}

			
			return instruments;

		}
		catch (IOException e) {
			log.info("Could not check " + cfgname);
			log.info(" because " + e.getMessage());
		}
		catch (ParserConfigurationException e) {
			log.info("Could not check " + cfgname);
			log.info(" because " + e.getMessage());
		}
		catch (SAXException e) {
			log.info("Could not check " + cfgname);
			log.info(" because " + e.getMessage());
		}

		// This line is reached only after one of the three caught exceptions has been logged; a
		// successful parse always returns the table, even when it is empty.
		return null;
	}

	
}
