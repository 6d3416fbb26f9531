package com.cyveria.singsong.cat;

import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.lib.SSModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * SingSong module allows saving and loading Volume settings in XML file.
 * Saves and loads volumes, the audio input device and the melody instrument.
 */

public class PersistVolumeSettings {
    private static final Log log = LogFactory.getLog(PersistVolumeSettings.class);
    public static final String volumeItem = "volume";


    /* XML document structure
     <volumes>
         <volume number="42" value="0.65000"/>
         ...
         <audio_in_device device_name="...">
             <selected_audio_in_device_id>...</selected_audio_in_device_id>
         </audio_in_device>
         <melody_instrument instrument_num="..."/>
     </volumes>
     */

    /**
     * Saves volume properties into XML file
     *
     * @param cntx Current model object to get volume values from
     * @param file file where save Volume Settings
     * @return true if the file was written, false on I/O error
     */
    public static boolean saveVolumesFile(SSModel cntx, File file) {
        //create root element
        Element root = new Element("volumes");
        // These six volume numbers are the only ones the parser accepts back.
        root.addContent(getVolumeItem(cntx, 42));
        root.addContent(getVolumeItem(cntx, 44));
        root.addContent(getVolumeItem(cntx, 40));
        root.addContent(getVolumeItem(cntx, 41));
        root.addContent(getVolumeItem(cntx, 43));
        root.addContent(getVolumeItem(cntx, 45));

        //audio in device
        Element audioin = new Element("audio_in_device");
        String deviceName = (String) cntx.getProperty(50);
        if (deviceName != null) {
            audioin.setAttribute("device_name", deviceName);
        }
        if (cntx.getProperty(51) != null) {
            // Each active device adds its own id element, so more than one can be written.
            ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) (cntx.getProperty(51));
            for (AudioDevice device : devices) {
                if (device.isActive()) {
                    Element activeDeviceId = new Element("selected_audio_in_device_id");
                    activeDeviceId.setText(device.getStringId());
                    audioin.addContent(activeDeviceId);
                }
            }
        }
        root.addContent(audioin);
        //melody instrument
        Element melody_instrument = new Element("melody_instrument");
        // Property 46 must hold a MIDIInstrument.
        melody_instrument.setAttribute("instrument_num", String.valueOf(((MIDIInstrument) cntx.getProperty(46)).getMIDICode()));
        root.addContent(melody_instrument);

        Document doc = null;
        try {
            if (file.exists()) {
                // If the old file cannot be deleted, the failure is only logged and writing goes
                // ahead.
                boolean res = file.delete();
                if (!res) log.error("Cannot delete file! " + file.getAbsolutePath());
            }

            doc = new Document(root);
            XMLOutputter serializer = new XMLOutputter();
            FileOutputStream out = new FileOutputStream(file);
            try {
                serializer.output(doc, out);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // On I/O failure the stack trace is printed and false is returned.
            return false;
        }
        return true;
    }

    private static Element getVolumeItem(SSModel cntx, int num) {
        // Five decimals, so 0.65 is written as "0.65000". DecimalFormat follows the default
        // locale, so the separator may be a comma; the parser accepts that.
        DecimalFormat nf = new DecimalFormat("#0.00000");
        Element e = new Element(volumeItem);
        e.setAttribute("number", String.valueOf(num));
        // The property must hold a Double for the cast.
        e.setAttribute("value", nf.format((Double) cntx.getProperty(num)));
        return e;
    }

    /**
     * Parses the Volume settings XML file stored in @param file
     * Sets appropriate values in SSModel
     *
     * @param cntx Current model object to set volume values
     * @param file file from where we load Volume Settings
     */
    public static void parseVolumesFile(SSModel cntx, File file) {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DecimalFormat nf = new DecimalFormat("#0.00000");
        int n;
        double val;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            Document doc = builder.build(fis);
            Element volumes = doc.getRootElement();
            List vols = volumes.getChildren(volumeItem);
            for (Object e : vols) {
                Element vol = (Element) e;
                n = Integer.parseInt(vol.getAttributeValue("number").trim());
                // The comma is replaced so files written under a comma-decimal locale still parse.
                // For example, "0,65000" becomes 0.65.
                val = Double.parseDouble(vol.getAttributeValue("value").trim().replace(',', '.'));
                // Volume items with any other number are skipped.
                if (n == 40 || n == 41 || n == 42 || n == 45
                        || n == 44 || n == 43) {
                    cntx.setProperty(null, n, val);
                }
            }
            Element audioin = volumes.getChild("audio_in_device");
            // Any exception from here on stops the parse. Volumes already applied stay set; later
            // items keep their previous values.
            String audioIn = audioin.getAttributeValue("device_name");

            if (audioIn != null) {
                cntx.setProperty(null, 50, audioIn.trim());
            }
            if (audioin.getChild("selected_audio_in_device_id") != null) {
                cntx.setProperty(null, 52, audioin.getChildText("selected_audio_in_device_id"));
            }

            Element melody_instrument = volumes.getChild("melody_instrument");
            // Non-numeric instrument_num text falls back to instrument 0.
            int instr = 0;
            try {
                instr = Integer.parseInt(melody_instrument.getAttributeValue("instrument_num").trim());
            } catch (NumberFormatException ex) {
                //do nothing - default 0
            }
            cntx.setProperty(null, 46, new MIDIInstrument(instr));
            fis.close();
        } catch (Exception ex) {
            // Every failure, not only a missing file, ends up here. It is logged at info level and
            // the current settings are kept.
            log.info("File " + file.getAbsolutePath() + " nopt found on the disk. Using standart settings...");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                    //already closed or cannot close
                }
            }
        }

    }


}
