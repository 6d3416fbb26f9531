/*
 * Manual test that loads a dictionary file from a fixed local path and opens the definitions of a
 * series of words, some of them repeated. With a null facade, each call shows a modal dialog, so
 * the test moves on only as the user closes each one.
 */
package com.cyveria.tir5.dictionary;

import java.io.File;

import org.junit.Test;

public class DictionaryTest {
    @Test
    public void test() throws Exception{
        Dictionary dictionary = new Dictionary(null);
        dictionary.load(new File("C:\\workspace\\tir5\\tir5\\release\\Dictionary\\Dictionary.xml"));
        dictionary.showDefinition("coal");
        dictionary.showDefinition("diner");
        dictionary.showDefinition("fare");
        dictionary.showDefinition("coal");
        dictionary.showDefinition("copper");
        dictionary.showDefinition("copper");
        dictionary.showDefinition("copper");
        dictionary.showDefinition("copper");
        dictionary.showDefinition("medow");
        dictionary.showDefinition("medow");
        dictionary.showDefinition("medow");
        dictionary.showDefinition("valley");
        dictionary.showDefinition("twinkle");
        dictionary.showDefinition("testtest2");
        dictionary.showDefinition("abc");
        dictionary.showDefinition("testtest");

    }
}
