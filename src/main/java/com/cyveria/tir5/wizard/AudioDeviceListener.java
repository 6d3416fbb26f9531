/*
 * Detects a newly attached USB audio device and makes it the active input or output. The
 * constructor snapshots the model's current input and output device lists. Each later change to
 * either list is compared by name against that snapshot, and the first device whose name contains
 * USB in any case and was absent before is handed to the facade. This class never updates the
 * snapshot, so a device counts as new relative to the lists at construction. A dialog given
 * through setScreen gets a notice for a new input device while it is visible.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AudioDeviceListener implements SongPropertyListener {
	List<AudioDevice> oldAudioInDeviceList;
	List<AudioDevice> oldAudioOutDeviceList;
	private JDialog screen;
	
	@SuppressWarnings("unchecked")
	public AudioDeviceListener() {
		// 51: input device list, 61: output device list
		oldAudioInDeviceList = (List<AudioDevice>) SSFacade.getInstance().getModel().getProperty(51);
		oldAudioOutDeviceList = (List<AudioDevice>) SSFacade.getInstance().getModel().getProperty(61);
	}

	public void propertyChanged(SSModel model, int propertyName, Object value) {
		if (propertyName == 51) {
			@SuppressWarnings("unchecked")
			List<AudioDevice> audioDeviceList = (List<AudioDevice>) value;
			AudioDevice newDevice = null;
			for (AudioDevice device : audioDeviceList) {
				// Case-insensitive match, so a device named "Headset (usb audio)" qualifies.
				if (device.getName().toUpperCase().indexOf("USB") > -1) {
					boolean contains = false;
					for (AudioDevice oldDevice : oldAudioInDeviceList) {
						if (oldDevice.getName().equals(device.getName())) {
							contains = true;
							break;
						}
					}
					if (contains == false) {
						newDevice = device;
						// Only the first new USB device in list order is taken; any later ones in
						// the same change are ignored.
						break;
					}
				}
			}
			if (newDevice != null) {
				SSFacade.getInstance().setInputDevice(newDevice);
				if (screen != null) {
					if (screen.isVisible()) {
						JOptionPane.showMessageDialog(screen, "New USB device connected");
					}
				}
			}
		} else if (propertyName == 61) {
			@SuppressWarnings("unchecked")
			List<AudioDevice> audioDeviceList = (List<AudioDevice>) value;
			AudioDevice newDevice = null;
			for (AudioDevice device : audioDeviceList) {
				if (device.getName().toUpperCase().indexOf("USB") > -1) {
					boolean contains = false;
					for (AudioDevice oldDevice : oldAudioOutDeviceList) {
						if (oldDevice.getName().equals(device.getName())) {
							contains = true;
							break;
						}
					}
					if (contains == false) {
						newDevice = device;
						break;
					}
				}
			}
			if (newDevice != null) {
				// Output devices are switched without any notice to the screen.
				SSFacade.getInstance().setOutputDevice(newDevice);
			}
		}

	}

	public void setScreen(JDialog screen) {
		this.screen = screen;
	}
	

}
