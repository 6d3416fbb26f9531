/*
 * Checks VolumeSettings.xml: saving a model and parsing the file into a fresh one must give back
 * properties 40 to 45 and the instrument in 46. A volume stored after MMDPanel is attached must
 * keep its value.
 */
package com.cyveria.tir5.mainscreen;

import static org.junit.Assert.assertEquals;

import com.cyveria.tir5.mainscreen.southpanel.MMDPanel;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.lib.SSModel;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VolumeSettings.xml as the program writes it on the way out and reads it at the next start.
 */
public class PersistVolumeSettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void volumesAndInstrumentAreReadBack() throws Exception {
		SSModel before = new SSModel();
		// Each slot gets a distinct value, from 0.1 for property 40 up to 0.6 for property 45.
		for (int n = 40; n <= 45; n++)
			before.setProperty(null, n, 0.1 * (n - 39));
		before.setProperty(null, 46, new MIDIInstrument("Flute", 73));
		File file = new File(folder.getRoot(), "VolumeSettings.xml");
		PersistVolumeSettings.saveVolumesFile(before, file);

		SSModel after = new SSModel();
		PersistVolumeSettings.parseVolumesFile(after, file);
		for (int n = 40; n <= 45; n++)
			assertEquals(0.1 * (n - 39), (Double) after.getProperty(n), 1e-5);
		// Of the instrument, only its MIDI code is compared.
		assertEquals(73, ((MIDIInstrument) after.getProperty(46)).getMIDICode());
	}

	@Test
	public void aVolumeSetInTheDialogIsNotLoweredByTheSouthBar() throws Exception {
		SSModel model = new SSModel();
		model.setSyncronousMode(true);
		for (int n = 40; n <= 42; n++)
			model.setProperty(null, n, 1.0);
		new MMDPanel(null).init(model, null);
		// What the volume dialog stores for slider position 29.
		model.setProperty(null, 40, new Double(29 / 100.0f));
		assertEquals(0.29, (Double) model.getProperty(40), 1e-5);
	}
}
