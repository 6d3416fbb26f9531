/*
 * Model listener that receives the model and an array of Note objects through notesUpdated.
 */
package com.cyveria.websingingtutor.lib.listeners;

import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.lib.SSModel;

public interface SongNotesListener extends SSModelListener {
	void notesUpdated(SSModel m, Note[] notes);
}
