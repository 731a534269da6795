/*
 * Gson target for the Kugou search reply: total counts hits, and only each song's hash is read
 * from data.songs.
 */
package app.lyrics.fetch.kugou;

import java.io.Serializable;
import java.util.List;

public class KugouSearchResponse implements Serializable {
    public int total;
    public SearchResult data;

    public static class SearchResult implements Serializable {
        public List<SearchSong> songs;
    }

    public static class SearchSong implements Serializable {
        public String hash;
    }
}
