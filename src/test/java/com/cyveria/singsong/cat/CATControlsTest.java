/*
 * Drives two CAT controls outside the full program. The sound bar must not rewrite volumes already
 * in the model when it is attached. The vocal range combo box's popup menu must list the items the
 * box holds after items are added and removed.
 */
package com.cyveria.singsong.cat;

import static org.junit.Assert.assertEquals;

import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The CAT module's own controls, as SSTest's top panel and sound bar use them.
 */
public class CATControlsTest {

	@Test
	public void soundBarLeavesTheStoredVolumesAsTheyAre() throws Exception {
		CATModel catModel = new CATModel();
		catModel.setProperty(null, 9, true);
		catModel.setProperty(null, 10, true);
		SoundBarPanel soundBar = new SoundBarPanel(catModel);
		SSModel model = new SSModel();
		model.setProperty(null, 40, 0.64444);
		model.setProperty(null, 41, 0.3);
		model.setProperty(null, 42, 0.505);
		soundBar.init(model, null);
		// The empty task returns only after every event queued before it has run, so any update
		// that init posted to the event thread is done before the checks.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Uneven values such as these would show any rounding or reset applied during init.
		assertEquals(0.64444, (Double) model.getProperty(40), 1e-9);
		assertEquals(0.3, (Double) model.getProperty(41), 1e-9);
		assertEquals(0.505, (Double) model.getProperty(42), 1e-9);
	}

	@Test
	public void vocalRangeMenuFollowsTheItemsWhenTheCustomRangeIsReplaced() throws Exception {
		JComboBox combo = CATComponentFactory.getInstance().getComboBox(CATComponentFactory.CB_CURRENT_VOCAL_RANGE);
		combo.addItem(VocalRange.getVRByNumber(5139));
		combo.removeItemAt(5);
		combo.addItem(VocalRange.getVRByNumber(5240));
		// The popup is reached by reflection through the editor's runtime class.
		Method getPopup = combo.getEditor().getClass().getMethod("getPopup");
		getPopup.setAccessible(true);
		List<String> items = new ArrayList<String>();
		for (Component c : ((JPopupMenu) getPopup.invoke(combo.getEditor())).getComponents()) {
			if (c instanceof JMenuItem) {
				items.add(((JMenuItem) c).getText());
			}
		}
		// After one removal and two additions the menu must show the five named ranges followed by
		// a single Custom entry.
		assertEquals(Arrays.asList("Soprano", "Alto", "Tenor", "Baritone", "Bass", "Custom"), items);
	}
}
