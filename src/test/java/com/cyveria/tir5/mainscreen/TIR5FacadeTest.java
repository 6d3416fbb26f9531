package com.cyveria.tir5.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.mainscreen.southpanel.ControlPanel;
import com.cyveria.tir5.ssb.FakeSSB;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The program as main starts it, in the install folder (the working directory of this test), for
 * a user whose setup dialogs are done: the edition prompt is answered "Not Now", a song is picked
 * in the song selection, and it is sung into the stand-in microphone. The score reaches the
 * scores table.
 */
public class TIR5FacadeTest {

	private TIR5Facade facade;

	@Test(timeout = 120000)
	public void pickOpenAndSingASong() throws Exception {
		File home = Files.createTempDirectory("tir5home").toFile();
		File db = new File(home, ".tir5/db");
		db.mkdirs();
		FileUtils.copyAllContents(new File("db"), db);
		TIR5Database database = new TIR5Database(db);
		for (String option : new String[] {"hide_setup_wizard", "hide_vr_wizard", "hide_warmup_dialog"})
			database.setOption(option, "true");
		// intervention mode: only the Easy songs of level 1 are open
		database.setOption("protocol_mode", "1");
		database.shutdown();
		System.setProperty("user.home", home.getPath());

		Thread program = new Thread(new Runnable() {
			public void run() {
				facade = new TIR5Facade();
				facade.init();
			}
		});
		program.start();

		final JButton notNow = (JButton) await(new Callable<Object>() {
			public Object call() {
				return find(JButton.class, "Not Now");
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				notNow.doClick();
			}
		});

		// the song selection lists the shipped songs; a double-click on the Medium tab's song does
		// nothing, one on the Easy tab's song opens it
		final FakeSSB selection = (FakeSSB) await(new Callable<Object>() {
			public Object call() {
				return find(FakeSSB.class, null);
			}
		});
		doubleClick(selection, 2, "Mary Had a Little Lamb");
		assertTrue(selection.isShowing());
		doubleClick(selection, 1, "Twinkle Twinkle Little Star");
		program.join(30000);
		assertEquals("Twinkle Twinkle Little Star", facade.getModel().getProperty(20));
		// its dictionary's words
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList("star", "twinkle")),
				new java.util.TreeSet<Object>((java.util.Set<?>) facade.getSsfacade().getModel().getProperty(60)));
		assertEquals("SMV", facade.getCurrentView());
		facade.nextView();
		assertEquals("GV", facade.getCurrentView());

		// the controls stay usable once the protocol has started
		final AbstractButton record = (AbstractButton) field(find(facade.getMainFrame(), ControlPanel.class), "recordButton");
		await(new Callable<Object>() {
			public Object call() {
				return record.isEnabled() ? record : null;
			}
		});
		Thread.sleep(500);
		assertTrue(record.isEnabled());

		// the microphone sings the melody as the views show it
		SSModel ssmodel = facade.getSsfacade().getModel();
		SSEvents.Rythm rythm = (SSEvents.Rythm) ssmodel.getProperty(1);
		double secondsPerMeasure = 240.0 / (Integer) ssmodel.getProperty(5) * rythm.nominator() / rythm.denominator();
		File microphone = new File(home, "microphone.txt");
		PrintWriter pw = new PrintWriter(microphone);
		for (Note note : ssmodel.getAllNotes()) {
			pw.printf(Locale.ROOT, "%.3f %d%n", note.getStartTime() * secondsPerMeasure, note.getPitchCode());
			pw.printf(Locale.ROOT, "%.3f 0%n", note.getStopTime() * secondsPerMeasure - 0.05);
		}
		pw.close();
		System.setProperty("stub.microphone", microphone.getPath());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				record.doClick();
			}
		});

		TIR5Database.SongStats stats = (TIR5Database.SongStats) await(new Callable<Object>() {
			public Object call() {
				for (TIR5Database.SongStats s : facade.getModel().getSongStats(false))
					if (s.getSong().getName().startsWith("Twinkle") && s.getProgress() > 0)
						return s;
				return null;
			}
		});
		assertEquals(1, stats.getProgress());
		assertTrue(stats.getBestPercent() >= 90);

		// closing the window during the next take ends the engine and saves the volumes
		await(new Callable<Object>() {
			public Object call() {
				return ssmodel.getProperty(17) == SSEvents.State.STOPPED && record.isEnabled() ? record : null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				record.doClick();
			}
		});
		await(new Callable<Object>() {
			public Object call() {
				double time = ssmodel.getCurrentTime();
				return ssmodel.getProperty(17) == SSEvents.State.RECORDING && time > 0.5
						&& time < ssmodel.getTotalTime() - 0.5 ? ssmodel : null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				facade.getSsfacade().destroy();
			}
		});
		assertTrue(new File(home, ".tir5/VolumeSettings.xml").isFile());
	}

	private static void doubleClick(final FakeSSB selection, final int tab, final String song) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTabbedPane tabs = find(selection, JTabbedPane.class);
				tabs.setSelectedIndex(tab);
				JTable table = find((Container) tabs.getSelectedComponent(), JTable.class);
				assertEquals(song, table.getValueAt(0, 0));
				Rectangle row = table.getCellRect(0, 0, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1));
			}
		});
	}

	private static Object await(Callable<Object> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			Object result = condition.call();
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		fail("timed out");
		return null;
	}

	/**
	 * A showing window of the type, or a button with the text in a showing dialog.
	 */
	private static Component find(Class<?> type, String text) {
		for (Window window : Window.getWindows()) {
			if (!window.isShowing())
				continue;
			if (text == null && type.isInstance(window))
				return window;
			if (text != null && window instanceof JDialog) {
				for (Component c : all(window))
					if (type.isInstance(c) && String.valueOf(((AbstractButton) c).getText()).contains(text))
						return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container root, Class<T> type) {
		for (Component c : all(root))
			if (type.isInstance(c))
				return (T) c;
		return null;
	}

	private static java.util.List<Component> all(Container root) {
		java.util.List<Component> list = new java.util.ArrayList<Component>();
		for (Component c : root.getComponents()) {
			list.add(c);
			if (c instanceof Container)
				list.addAll(all((Container) c));
		}
		return list;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
