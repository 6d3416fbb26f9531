/*
 * Saves and restores, as a small XML file, six numeric model properties, the names of the chosen
 * audio input and output devices, and the melody instrument's MIDI code. saveVolumesFile reads
 * these from the SSModel into a "volumes" root element and rewrites the file. parseVolumesFile
 * reads the same element and attribute names back, puts the six values into the model, picks
 * matching devices through the SSFacade singleton and installs a MIDIInstrument. The two methods
 * share only the element and attribute names and the volumeItem constant, so a name changed in one
 * must be changed in the other.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PersistVolumeSettings {
	private static final Log log = LogFactory.getLog(PersistVolumeSettings.class);

	/**
	 * Element name of each numeric entry, used by both writer and reader, so renaming it makes
	 * older files load no values.
	 */
	public static final String volumeItem = "volume";

	/**
	 * Returns true once the document is written and the stream closed, and false on any
	 * IOException, whose trace is printed. A failed delete is only logged, and writing is still
	 * attempted.
	 */
	public static boolean saveVolumesFile(SSModel cntx, File file) {

		// get root for all items
		Element root = new Element("volumes");

		// Entries are written in this fixed order, but the reader matches them by their number
		// attribute, so order does not matter on load.
		root.addContent(getVolumeItem(cntx, 42));
		root.addContent(getVolumeItem(cntx, 44));
		root.addContent(getVolumeItem(cntx, 40));
		root.addContent(getVolumeItem(cntx, 41));
		root.addContent(getVolumeItem(cntx, 43));
		root.addContent(getVolumeItem(cntx, 45));

		Element audioin = new Element("audio_in_device");
		// The attribute is left off when no name is set. The reader then gets null, and its trim
		// throws inside its own catch, which leaves the device unchanged.
		String deviceName = (String) cntx.getProperty(50);
		if (deviceName != null) {
			audioin.setAttribute("device_name", deviceName);
		}
		root.addContent(audioin);

		Element audioout = new Element("audio_out_device");
		deviceName = (String) cntx.getProperty(62);
		if (deviceName != null) {
			audioout.setAttribute("device_name", deviceName);
		}
		root.addContent(audioout);

		Element melody_instrument = new Element("melody_instrument");
		// Property 46 is cast to MIDIInstrument and dereferenced, so it must be set before saving.
		melody_instrument.setAttribute("instrument_num", String.valueOf(((MIDIInstrument) cntx
				.getProperty(46)).getMIDICode()));
		root.addContent(melody_instrument);

		Document doc = null;
		try {
			// if file exists - delete and create again
			if (file.exists()) {
				boolean res = file.delete();
				if (!res) {
					log.error("Cannot delete file! " + file.getAbsolutePath());
				}
			}

			doc = new Document(root);
			XMLOutputter serializer = new XMLOutputter();
			FileOutputStream out = new FileOutputStream(file);
			try {
				serializer.output(doc, out);
			} finally {
				// Closing in finally releases the file even when serialization throws. That
				// exception then reaches the outer catch, and false is returned.
				out.close();
			}
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Formats the Double stored under num with at least one integer digit and five decimals, e.g.
	 * 0.5 becomes "0.50000". The formatter follows the default locale, so the separator may be a
	 * comma, which is why the reader turns commas into dots.
	 */
	private static Element getVolumeItem(SSModel cntx, int num) {
		DecimalFormat nf = new DecimalFormat("#0.00000");
		Element e = new Element(volumeItem);
		e.setAttribute("number", String.valueOf(num));
		e.setAttribute("value", nf.format((Double) cntx.getProperty(num)));
		return e;
	}

	/**
	 * Any failure to open or parse the file, or to read a numeric entry, is logged and ends
	 * loading. Later items such as devices and the instrument are then skipped, and the model
	 * keeps its current values.
	 */
	public static void parseVolumesFile(SSModel cntx, File file) {
		SAXBuilder builder = new SAXBuilder();
		// never resolve external entities
		builder.setEntityResolver(new EntityResolver() {
			// Each external entity is replaced with empty content, so parsing does not read any
			// DTD or other file the document names.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		DecimalFormat nf = new DecimalFormat("#0.00000");
		try {
			FileInputStream fis = new FileInputStream(file);
			Document doc;
			try {
				doc = builder.build(fis);
			} finally {
				fis.close();
			}
			Element volumes = doc.getRootElement();

			List vols = volumes.getChildren(volumeItem);

			for (Object e : vols) {
				Element vol = (Element) e;
				// Example: number=" 42 " and value="0,50000" give n=42 and val=0.5. A missing
				// attribute or a bad number throws and aborts the rest of the load.
				int n = Integer.parseInt(vol.getAttributeValue("number").trim());
				double val = Double.parseDouble(vol.getAttributeValue("value").trim().replace(',',
						'.'));
				// Only the six numbers the writer emits are accepted, so an extra or edited entry
				// cannot set any other model property.
				if ((n == 40) || (n == 41) || (n == 42) || (n == 45) || (n == 44) || (n == 43)) {
					cntx.setProperty(null, n, val);
				}
			}

			Element audioin = volumes.getChild("audio_in_device");
			try {
				String audioIn = audioin.getAttributeValue("device_name").trim();
				ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) cntx
						.getProperty(51);
				// Matching is by exact name against the list in property 51. If none matches,
				// nothing is set; if several match, each is set in turn and the last one stays.
				for (AudioDevice device : devices) {
					if (device.getName().equals(audioIn)) {
						SSFacade.getInstance().setInputDevice(device);
					}
				}
			} catch (Exception e) {
				log.error("Error parsing audio in devise item");
			}

			Element audioout = volumes.getChild("audio_out_device");
			try {
				// Same matching as for the input device, but against the list in property 61.
				String audioOut = audioout.getAttributeValue("device_name").trim();
				ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) cntx
						.getProperty(61);
				for (AudioDevice device : devices) {
					if (device.getName().equals(audioOut)) {
						SSFacade.getInstance().setOutputDevice(device);
					}
				}
			} catch (Exception e) {
				log.error("Error parsing audio out devise item");
			}

			Element melody_instrument = volumes.getChild("melody_instrument");
			// A non-numeric code leaves instr at 0, so an instrument with code 0 is installed. A
			// missing element or attribute throws NullPointerException, which this catch does not
			// handle, so the outer catch logs it and no instrument is set.
			int instr = 0;
			try {
				instr = Integer.parseInt(melody_instrument.getAttributeValue("instrument_num")
						.trim());
			} catch (NumberFormatException ex) {
			}
			cntx.setProperty(null, 46, new MIDIInstrument(instr));
		} catch (Exception ex) {
			log.error("File " + file.getAbsolutePath()
					+ " nopt found on the disk. Using standart settings...", ex);
		}
	}
}
