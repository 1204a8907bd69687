/*
 * Reads and writes the user's notes on the server; each write reports success as a boolean, and a
 * delete needs only the note's id.
 */
package com.sellano.fitday.communication.fitday.api;

import com.sellano.fitday.domain.Note;

import java.util.List;

public interface NoteOperations {

    List<Note> getNotes();

    boolean addNote(Note note);

    boolean updateNote(Note note);

    boolean deleteNote(String id);
}
