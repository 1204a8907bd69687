package com.sellano.fitday.domain;

/**
 * An image by its URI; data is the image's content as text where it is sent to the server.
 */
public class Photo {

    private String data;
    private String url;

    public Photo() {
    }

    public Photo(String url) {
        this.url = url;
    }

    public Photo(String data, String url) {
        this.data = data;
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
