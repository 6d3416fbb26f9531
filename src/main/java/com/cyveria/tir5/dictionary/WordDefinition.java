/*
 * Holds a word with its definition file and media Type, through getters only. Type maps the
 * lower-case type text from the dictionary XML to a constant. get matches that text exactly, case
 * included, and returns null for unknown text.
 */
package com.cyveria.tir5.dictionary;

import java.io.File;

public class WordDefinition {
    private  String word;
    private File file;
    private Type type;

    public enum Type {
        HTML("html"), AUDIO("audio"), VIDEO("video"), IMAGE("image"), IMAGE_AUDIO("image_audio");
        private String typeText;
        private Type(String typeText) {
            this.typeText = typeText;
        }
        /**
         * For example, "image_audio" gives IMAGE_AUDIO, while "Audio" gives null.
         */
        public static Type get(String typeText) {
            for(Type type: values()) {
                if (type.typeText.equals(typeText))
                    return type;
            }
            return null;
        }
    };
    public WordDefinition(String word, Type type, File file) {
        this.word = word;
        this.type = type;
        this.file = file;
    }

    public String getWord() {
        return word;
    }

    public File getFile() {
        return file;
    }

    public Type getType() {
        return type;
    }
    public String toString() {
        return "WD[" + word + " type=" + type + " file=" + file + "]";
    }
}
