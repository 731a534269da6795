/*
 * Immutable pair of lyrics text and format label that every source returns. The tests read empty
 * or null text as nothing found.
 */
package com.lyricslover.onelyrics.pojos;

/**
 * Lyrics text and its format: "txt" for plain text, "lrc" for timed LRC.
 */
public class Lyrics {
    private final String text;
    private final String format;

    public Lyrics(String text, String format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return this.text;
    }

    public String getFormat() {
        return this.format;
    }
}
