/*
 * Immutable lookup key passed to every source: the artist and title as given, and a duration in
 * milliseconds, which the example sets to 0 when none is supplied.
 */
package com.lyricslover.onelyrics.pojos;

/**
 * A song to look up: artist, title and duration in milliseconds.
 */
public class Song {
    private final String artist;
    private final String title;
    private final long duration;

    public Song(String artist, String title, long duration) {
        this.artist = artist;
        this.title = title;
        this.duration = duration;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getTitle() {
        return this.title;
    }

    public long getDuration() {
        return this.duration;
    }
}
