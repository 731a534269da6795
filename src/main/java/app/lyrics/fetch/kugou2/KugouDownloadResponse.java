/*
 * Gson target for the lyrics download reply; content holds Base64 LRC, read only when status is
 * 200.
 */
package app.lyrics.fetch.kugou2;

public class KugouDownloadResponse {
    private String content;
    private int status;

    public KugouDownloadResponse() {
    }

    public String getContent() {
        return this.content;
    }

    public int getStatus() {
        return this.status;
    }
}
