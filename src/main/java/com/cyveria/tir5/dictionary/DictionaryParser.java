/*
 * Reads a dictionary XML file into a map from lower-cased word to WordDefinition. Each element
 * child of the root supplies word, type and file attributes. The file is resolved against the XML
 * file's directory and must exist. Any failure, including one missing file, is logged and makes
 * the whole result null rather than a partial map.
 */
package com.cyveria.tir5.dictionary;

import com.cyveria.tir5.dictionary.WordDefinition.Type;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictionaryParser {
    private static final Log log = LogFactory.getLog(DictionaryParser.class);
    private static final String FILE = "file";
    private static final String TYPE = "type";
    private static final String WORD = "word";

    public static Map<String, WordDefinition> parse(File file) {
        try {
            Document doc = null;
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(file);
            // Only direct children of the root are examined; text and comment nodes between them
            // are skipped by the instanceof check.
            NodeList wds = doc.getDocumentElement().getChildNodes();
            // TreeMap keeps the words sorted; a later entry whose lower-cased word repeats an
            // earlier one replaces it.
            Map<String, WordDefinition> wordDefinitions = new TreeMap<String, WordDefinition>();

            File parentDir = file.getParentFile();
            for(int i = 0; i < wds.getLength(); i++) {
                Node wd = wds.item(i);
                if (wd instanceof Element) {
                    // For example, file="coal.html" resolves to coal.html in the same folder as
                    // the XML file.
                    File wdFile = new File(parentDir, ((Element)wd).getAttribute(FILE));
                    if (!wdFile.exists()) {
                        throw new RuntimeException("Word definition file " + ((Element)wd).getAttribute(FILE) + " not found");
                    }
                    // An unknown or absent type attribute yields null, which Dictionary treats as
                    // having no definition.
                    Type type = Type.get(((Element)wd).getAttribute(TYPE));
                    WordDefinition wordDefinition = new WordDefinition(((Element)wd).getAttribute(WORD),
                            type,
                            wdFile);
                    wordDefinitions.put(wordDefinition.getWord().toLowerCase(), wordDefinition);
                }
            }
            return wordDefinitions;
        } catch (Exception e) {
            log.error("Error parsing file", e);
        }
        return null;
    }
}
