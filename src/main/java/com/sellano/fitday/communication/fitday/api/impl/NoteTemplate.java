/*
 * Wraps the user-note endpoints. Each method builds a URI, makes one call through the
 * RestTemplate, times it with Analytics, and reads a status code from the body with
 * ResponseCodeParser. The write methods report success only when that code is 200. addNote and
 * updateNote share the body built by getNoteMap, while updateNote and deleteNote put the note id
 * in the URL path.
 */
package com.sellano.fitday.communication.fitday.api.impl;

import com.sellano.fitday.communication.fitday.api.NoteOperations;
import com.sellano.fitday.communication.parser.NoteParser;
import com.sellano.fitday.communication.parser.ResponseCodeParser;
import com.sellano.fitday.domain.Note;
import com.sellano.fitday.domain.StatusCodes;
import com.sellano.fitday.utils.Analytics;

import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class NoteTemplate extends AbstractFitDayOperations implements NoteOperations {

    private final RestTemplate restTemplate;

    private final NoteParser noteParser;
    private final ResponseCodeParser codeParser;

    /**
     * The parsers are created once per instance and reused by every call.
     */
    public NoteTemplate(RestTemplate restTemplate, boolean isUserAuthorized, boolean isAppAuthorized) {
        super(isUserAuthorized, isAppAuthorized);
        this.restTemplate = restTemplate;
        noteParser = new NoteParser();
        codeParser = new ResponseCodeParser();
    }

    @Override
    public List<Note> getNotes() {
        URI expandedUri = buildUri("/user/notes");
        long startTime = System.currentTimeMillis();
        String value = restTemplate.getForObject(expandedUri, String.class);
        Analytics.timeEvent("GetNotes",System.currentTimeMillis()-startTime);
        // The list is parsed only when the body's code is 200; any other code, or a JSONException,
        // returns null.
        StatusCodes codes = codeParser.parse(value);
        if(codes.getResponse()==200){
            try {
                return noteParser.parseList(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean addNote(Note note) {

        MultiValueMap<String, String> queryMap = getNoteMap(note);

        URI expandedUri = buildUri("/user/notes/add");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("AddNote",System.currentTimeMillis()-startTime);

        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;
    }

    /**
     * Builds the form body shared by addNote and updateNote. The photo field is present only when
     * the note has a photo, so a note without one sends content alone.
     */
    private MultiValueMap<String, String> getNoteMap(Note note) {
        MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<String, String>();

        queryMap.set("content", String.valueOf(note.getContent()));

        if(note.getPhoto()!=null){
            queryMap.set("photo",String.valueOf(note.getPhoto().getData()));
        }
        return queryMap;
    }

    @Override
    public boolean updateNote(Note note) {
        MultiValueMap<String, String> queryMap = getNoteMap(note);

        // The id is concatenated into the path, so id 42 gives /user/notes/42/update; the body
        // carries only content and photo.
        URI expandedUri = buildUri("/user/notes/" + note.getId() + "/update");

        long startTime = System.currentTimeMillis();
        String value = restTemplate.postForObject(expandedUri, queryMap, String.class);
        Analytics.timeEvent("UpdateNote",System.currentTimeMillis()-startTime);

        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;
    }

    @Override
    public boolean deleteNote(String id) {
        URI expandedUri = buildUri("/user/notes/" + id + "/delete");
        long startTime = System.currentTimeMillis();
        // No body is sent; the id in the path alone identifies the note.
        String value = restTemplate.postForObject(expandedUri, null, String.class);
        Analytics.timeEvent("DeleteNote",System.currentTimeMillis()-startTime);
        StatusCodes status = codeParser.parse(value);
        return status.getResponse()==200;
    }


}
