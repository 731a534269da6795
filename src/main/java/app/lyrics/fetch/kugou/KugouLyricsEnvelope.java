/*
 * Gson target for the Kugou play-data reply; a positive count means data.content holds lyrics.
 */
package app.lyrics.fetch.kugou;

import java.io.Serializable;

public class KugouLyricsEnvelope implements Serializable {
    public int count;
    public LyricsData data;

    public static class LyricsData implements Serializable {
        public String content;
    }
}
