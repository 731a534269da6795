/*
 * Fetches LRC lyrics from Kugou in two requests that must run in order. searchHash queries the
 * mobile search endpoint for one song and returns its hash. fetchLyrics passes that hash to the
 * play-data endpoint and reads data.content from the reply, and getLyrics reaches it through
 * getLyricsText. Both steps swallow their exceptions and report failure as an empty string, and an
 * empty hash stops fetchLyrics before the second request.
 */
package app.lyrics.fetch.kugou;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import app.lyrics.fetch.LyricsSource;
import app.lyrics.util.UserAgents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public class KugouLyricsSource implements LyricsSource {
    private static String TAG = KugouLyricsSource.class.getSimpleName();

    public KugouLyricsSource() {
    }

    @Override
    public Lyrics getLyrics(Song song, Context c) {
        String text = this.getLyricsText(song);
        return new Lyrics(text, "lrc");
    }

    public String fetchLyrics(Song song) {
        // The lyrics endpoint needs the song hash from the search endpoint
        String hash = this.searchHash(song);
        // An empty hash means the search failed or found no song, so no second request is made.
        if (hash.isEmpty()) {
            return "";
        } else {
            String url = "http://www.kugou.com/yy/index.php?r=play/getdata&hash=" + hash;
            Log.i(TAG, "---------------------- Kugou Lyrics URL: " + url);

            try {
                Connection con = Jsoup.connect(url);
                con.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
                con.timeout(20000);
                con.ignoreContentType(true);
                Response response = con.execute();
                String responseBody = response.body();
                KugouLyricsEnvelope model = new Gson().fromJson(responseBody, KugouLyricsEnvelope.class);
                String lyrics = "";
                // A count of 0 leaves data unread; a positive count with missing data or content
                // throws NullPointerException, caught below and answered with "".
                if (model.count > 0) {
                    lyrics = model.data.content.trim();
                }

                return lyrics;
            } catch (HttpStatusException e) {
                e.printStackTrace();
                Log.e(TAG, "HttpStatusException occured while getting lyrics from KugouLyrics.");
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.e(TAG, "IOException occured while getting lyrics from KugouLyrics.");
            } catch (NullPointerException e3) {
                e3.printStackTrace();
                Log.e(TAG, "NullPointerException occured while getting lyrics from KugouLyrics.");
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.e(TAG, "Exception occured while getting lyrics from KugouLyrics.");
            }

            // Reached only after a caught exception, since the success path returns inside the
            // try.
            return "";
        }
    }

    public String getLyricsText(Song song) {
        return this.fetchLyrics(song);
    }

    public String searchHash(Song song) {
        String hash = "";

        try {
            // pagesize=1 limits the search to one song, whose hash is the only one read.
            String url = "http://mobilecdn.kugou.com/api/v3/search/song?keyword=" + this.encodeSongQuery(song) + "&format=json&page=1&pagesize=1&showtype=1";
            Connection con = Jsoup.connect(url);
            con.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
            con.timeout(20000);
            con.ignoreContentType(true);
            Response response = con.execute();
            String responseBody = response.body();
            KugouSearchResponse model = new Gson().fromJson(responseBody, KugouSearchResponse.class);
            if (model.total > 0) {
                // If data or songs is missing, the NullPointerException lands in the last catch
                // and hash stays "".
                hash = model.data.songs.get(0).hash;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            Log.e(TAG, "IO Exception");
        } catch (Exception e3) {
            Log.e(TAG, "Exception occurred while retrieving lyrics");
        }

        return hash;
    }

    public String encodeSongQuery(Song song) throws UnsupportedEncodingException {
        // Artist and title are encoded separately and joined with "-", so "Daft Punk" and "One
        // More Time" give Daft+Punk-One+More+Time.
        return URLEncoder.encode(song.getArtist(), "UTF-8") + "-" + URLEncoder.encode(song.getTitle(), "UTF-8");
    }
}
