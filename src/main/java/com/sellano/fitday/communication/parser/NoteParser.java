/*
 * Turns note JSON into Note objects. parseList(String) takes the "notes" array and parses each
 * element with parse(JSONObject). That method requires noteID, dateCreated, content and photo.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.Note;
import com.sellano.fitday.domain.Photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteParser implements Parser<Note> {

    @Override
    public Note parse(String json) throws JSONException {
        final JSONObject note = new JSONObject(json);
        return parse(note);
    }

    @Override
    public Note parse(JSONObject jsonObject) throws JSONException {
        Note note = new Note();
        note.setId(jsonObject.getString("noteID"));
        // "dateCreated" is read as a string and parsed to a long. Unlike the log parsers, the
        // value is stored as it is, without Utils.getTimeInMillis. Non-digit text throws
        // NumberFormatException.
        note.setDate(Long.parseLong(jsonObject.getString("dateCreated")));
        note.setContent(jsonObject.getString("content"));
        Photo photo = new Photo();
        // A Photo is always created, holding only the URL string; a missing "photo" key throws.
        photo.setUrl(jsonObject.getString("photo"));
        note.setPhoto(photo);
        return note;
    }

    @Override
    public List<Note> parseList(String json) throws JSONException {
        final JSONObject response = new JSONObject(json);
        JSONArray notes = response.getJSONArray("notes");
        return parseList(notes);
    }

    @Override
    public List<Note> parseList(JSONArray jsonArray) throws JSONException {
        List<Note> notes = new ArrayList<Note>();
        int length = jsonArray.length();
        for(int i = 0; i< length; i++) {
            JSONObject note = jsonArray.getJSONObject(i);
            notes.add(parse(note));
        }
        return notes;
    }
}
