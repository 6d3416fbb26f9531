/*
 * Contract for a dialog that presents one kind of WordDefinition and positions itself through the
 * given provider.
 */
package com.cyveria.tir5.dictionary;

public interface WordDefintionRenderer {
    void show(WordDefinition definition, CenterScreenProvider provider);
}
