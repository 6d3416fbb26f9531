/*
 * Saves and loads a model's pitch points as an XML document stored inside a zip archive with one
 * entry. saveSPLFile turns the model's point map into an SPLArray root element with size, tempo
 * and key attributes and one point child per entry. parseSPLFile reads the first zip entry back
 * and pushes tempo and key into the model. It keeps the points in an instance field until
 * flushPointsToModel hands them over, so those two calls must run in that order on the same
 * parser. parseSampleSPLFile reads the same way without touching any model and returns key, tempo
 * and points in a small result object.
 */
package com.cyveria.websingingtutor.singsong.util;

import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SPLXMLParser {

    /**
     * Points from the last parseSPLFile call, held until flushPointsToModel; null before any parse
     * and after a flush.
     */
    private SPLPoint[] point_mas;

    private final static String zipFileEntryName = "SPLPoints.xml";

    private final static Log log = LogFactory.getLog(SPLXMLParser.class);

    public static void saveSPLFile(String splFileName, SSModel model) {
        Map points = model.getAllPoints();
        Element root = new Element("SPLArray");
        root.setAttribute("size", String.valueOf(points.size()));
        root.setAttribute("tempo", model.getProperty(5).toString());
        root.setAttribute("key", model.getProperty(3).toString());
        Set kset = points.keySet();
        Iterator i = kset.iterator();
        int counter = 0;
        Double key;
        SPLPoint p;
        // Always five decimals, using the default locale's symbols, so 1.5 becomes 1.50000 in one
        // locale and 1,50000 in another; this is why both readers turn commas back into dots.
        DecimalFormat nf = new DecimalFormat("#0.00000");
        while (i.hasNext()) {
            // Map keys must be Double values; the key is used only to look up the point, and the
            // attributes come from the point itself.
            key = (Double) i.next();
            p = (SPLPoint) points.get(key);
            Element e = new Element("point");
            e.setAttribute("time", nf.format(p.getTime()));
            e.setAttribute("note", nf.format(p.getPitch()));
            root.addContent(e);
            counter++;
        }

        Document doc = new Document(root);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(splFileName));
            // The whole document goes into one entry; the readers take whichever entry comes first
            // without checking its name.
            out.putNextEntry(new ZipEntry(zipFileEntryName));
            XMLOutputter serializer = new XMLOutputter();
            serializer.output(doc, out);
            out.closeEntry();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Writing SPL xml error=" + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public int parseSPLFile(String splFileName, SSModel model) {
        SAXBuilder builder = new SAXBuilder();
        // Rejecting any DOCTYPE declaration stops the parser from processing DTDs or entity
        // definitions in the file.
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc;
        ZipInputStream zis = null;
        Element array;
        // Declared outside the try, so the method returns 60 when the file cannot be opened or
        // parsed, or the key already read if a later step fails.
        int key = 60;
        try {
            zis = new ZipInputStream(new FileInputStream(splFileName));
            zis.getNextEntry();
            doc = builder.build(zis);
            array = doc.getRootElement();
            int size = 0;
            try {
                // A missing attribute yields null, and Integer.parseInt throws
                // NumberFormatException for null as well as for text such as "C", so both cases
                // keep the default.
                key = Integer.parseInt(array.getAttributeValue("key"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int tempo = 120;
            try {
                tempo = Integer.parseInt(array.getAttributeValue("tempo"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                size = Integer.parseInt(array.getAttributeValue("size"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The length comes from the size attribute, which saveSPLFile sets to the number of
            // point children it writes.
            point_mas = new SPLPoint[size];
            List points = array.getChildren();
            Iterator i = points.iterator();
            int counter = 0;
            Element point;
            SPLPoint p;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(5);

            while (i.hasNext()) {
                point = (Element) i.next();
                double time = 0.0;
                double note = 0.0;
                // If time parses but note does not, time keeps its value and note stays 0.0; a
                // missing attribute throws NullPointerException on replace, is caught here, and
                // the point is still created.
                try {
                    // values may have been written with a comma as decimal separator
                    time = Double.parseDouble(point.getAttributeValue("time").replace(',', '.'));
                    note = Double.parseDouble(point.getAttributeValue("note").replace(',', '.'));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The constructor takes the note first and the time second, the reverse of the
                // attribute order in the file.
                p = new SPLPoint(note, time);
                point_mas[counter] = p;
                counter++;
            }
            // The model is changed only after every point was read; any earlier failure skips
            // these three updates.
            model.setProperty(this, 5, tempo);
            model.setPropertyWithoutListenersNotification(25, tempo);
            model.setPropertyWithoutListenersNotification(26, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing the zip stream also closes the file stream it wraps.
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return key;
    }

    /**
     * Hands the parsed array to the model once and clears the field, so a repeated call without a
     * new parse adds nothing.
     */
    public void flushPointsToModel(SSModel model) {
        if (point_mas != null) {
            model.addPoints(point_mas);
            point_mas = null;
        }
    }

    /**
     * Uses the same reading rules and defaults as parseSPLFile, but stores the points in a local
     * array and changes no model. It returns null when opening, unzipping or XML parsing fails, so
     * callers must check for that.
     */
    public static SampleSPLParsingResult parseSampleSPLFile(String splFileName) {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc;
        ZipInputStream zis = null;
        Element array;
        try {
            zis = new ZipInputStream(new FileInputStream(splFileName));
            zis.getNextEntry();
            doc = builder.build(zis);
            array = doc.getRootElement();
            int size = 0;
            try {
                size = Integer.parseInt(array.getAttributeValue("size"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int key = 60;
            try {
                key = Integer.parseInt(array.getAttributeValue("key"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int tempo = 120;
            try {
                tempo = Integer.parseInt(array.getAttributeValue("tempo"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            SPLPoint[] point_mas = new SPLPoint[size];
            List points = array.getChildren();
            Iterator i = points.iterator();
            int counter = 0;
            Element point;
            SPLPoint p;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(5);
            while (i.hasNext()) {
                point = (Element) i.next();
                double time = 0.0;
                double note = 0.0;
                try {
                    time = Double.parseDouble(point.getAttributeValue("time").replace(',', '.'));
                    note = Double.parseDouble(point.getAttributeValue("note").replace(',', '.'));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                p = new SPLPoint(note, time);
                point_mas[counter] = p;
                counter++;
            }
            return new SampleSPLParsingResult(key, tempo, point_mas);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds the values read by parseSampleSPLFile; the getters hand back the points array exactly
     * as it was stored, not a copy.
     */
    public static class SampleSPLParsingResult {
        private int key;
        private int tempo;
        private SPLPoint[] points;

        public SampleSPLParsingResult(int key, int tempo, SPLPoint[] points) {
            this.key = key;
            this.tempo = tempo;
            this.points = points;
        }

        public int getKey() {
            return key;
        }

        public int getTempo() {
            return tempo;
        }

        public SPLPoint[] getPoints() {
            return points;
        }
    }

}
