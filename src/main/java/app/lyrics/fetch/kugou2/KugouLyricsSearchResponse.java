/*
 * Gson target for the lyrics search reply, filled through its private fields since it has no
 * setters. candidates stays null when the reply lacks it, so callers check it before reading the
 * first accessKey.
 */
package app.lyrics.fetch.kugou2;

import java.util.List;

public class KugouLyricsSearchResponse {
    private List<SearchCandidate> candidates;
    private String id;
    private int status;

    public KugouLyricsSearchResponse() {
    }

    public List<SearchCandidate> getCandidates() {
        return this.candidates;
    }

    public String getId() {
        return this.id;
    }

    public int getStatus() {
        return this.status;
    }

    public static class SearchCandidate {
        private String accessKey;

        public SearchCandidate() {
        }

        public String getAccessKey() {
            return this.accessKey;
        }
    }
}
