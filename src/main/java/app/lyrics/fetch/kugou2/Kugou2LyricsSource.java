/*
 * Fetches LRC lyrics from Kugou's lyrics service with a search followed by a download.
 * searchLyrics sends artist, title and the song's duration. It takes the reply's id and the first
 * candidate's accessKey and hands both to downloadLyrics, which Base64-decodes the returned
 * content. Unlike the other sources, a miss yields null rather than an empty string.
 */
package app.lyrics.fetch.kugou2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import app.lyrics.fetch.LyricsSource;
import app.lyrics.fetch.kugou.KugouLyricsSource;
import app.lyrics.util.UserAgents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;

public class Kugou2LyricsSource implements LyricsSource {
    private static String TAG = KugouLyricsSource.class.getSimpleName();

    public Kugou2LyricsSource() {
    }

    @Override
    public Lyrics getLyrics(Song song, Context c) {
        // text is null when the search or the download found nothing, or when an IOException
        // occurred.
        String text = this.getLyricsText(song);
        return new Lyrics(text, "lrc");
    }

    /**
     * Expects the id and accessKey from a searchLyrics reply; both go into the query string as
     * given.
     */
    public String downloadLyrics(String id, String accessKey) {
        String lyricsContent = null;

        try {
            String url = "http://lyrics.kugou.com/download?ver=1&client=pc&fmt=lrc&charset=utf8&id=" + id + "&accessKey=" + accessKey;
            Log.i(TAG, "---------------------- Kugou2 Lyrics URL: " + url);
            Connection con = Jsoup.connect(url);
            con.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
            con.timeout(20000);
            con.ignoreContentType(true);
            Response res = con.execute();
            String body = res.body();
            KugouDownloadResponse model = new Gson().fromJson(body, KugouDownloadResponse.class);
            // Only status 200 decodes content, and any other status leaves lyricsContent null; the
            // decoded bytes become a String in the platform default charset.
            if (model.getStatus() == 200) {
                // The LRC text comes Base64-encoded
                lyricsContent = new String(Base64.decode(model.getContent(), Base64.DEFAULT)).trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lyricsContent;
    }

    public String getLyricsText(Song song) {
        return searchLyrics(song);
    }

    public String encodeSongQuery(Song song) throws UnsupportedEncodingException {
        return URLEncoder.encode(song.getArtist(), "UTF-8") + "-" + URLEncoder.encode(song.getTitle(), "UTF-8");
    }

    public String searchLyrics(Song song) {
        String lyrics = null;

        try {
            // The keyword has the same artist-title form as in KugouLyricsSource, such as
            // Daft+Punk-One+More+Time, and the duration is appended as getDuration returns it.
            String url = "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=" + this.encodeSongQuery(song) + "&duration=" + song.getDuration();
            Connection con = Jsoup.connect(url);
            con.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
            con.timeout(20000);
            con.ignoreContentType(true);
            Response res = con.execute();
            String body = res.body();
            KugouLyricsSearchResponse model = new Gson().fromJson(body, KugouLyricsSearchResponse.class);
            // A search without candidates found no lyrics and leaves null.
            if (model.getStatus() == 200 && model.getCandidates() != null && !model.getCandidates().isEmpty()) {
                // id comes from the top level of the reply, not from the candidate; only the first
                // candidate's accessKey is used.
                String id = model.getId();
                String accessKey = model.getCandidates().get(0).getAccessKey();
                lyrics = downloadLyrics(id, accessKey);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lyrics;
    }
}
