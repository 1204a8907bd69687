package com.sellano.fitday.domain;

/**
 * A note of the diary: text and an optional photo, as stored in the notes table.
 */
public class Note extends BaseLog {

    private String id;
    private String content;
    private Photo photo;

    public Note() {
    }

    /**
     * A placeholder for a day with no note; its id stays null.
     */
    public Note(long date) {
        this.date = date;
    }

    public Note(String id, String imgUrl, long time, String content) {
        this.id = id;
        this.photo = new Photo(imgUrl);
        this.date = time;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
}
