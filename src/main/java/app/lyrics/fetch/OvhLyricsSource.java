/*
 * Fetches plain-text lyrics for a song from the lyrics.ovh REST API. getLyrics calls
 * fetchLyricsText, which builds the URL with buildUrl and sends one GET through Jsoup with a
 * random user agent. It then reads the "lyrics" field from the JSON body and shortens blank runs.
 * Each handled failure yields an empty string rather than an exception.
 */
package app.lyrics.fetch;

import android.content.Context;
import android.util.Log;

import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import app.lyrics.util.StringUtils;
import app.lyrics.util.UserAgents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public class OvhLyricsSource implements LyricsSource {

    private static String TAG = OvhLyricsSource.class.getSimpleName();

    public OvhLyricsSource() {
    }

    @Override
    public Lyrics getLyrics(Song song, Context c) {
        // Failures come back as an empty string, so a Lyrics object is built even when nothing was
        // found.
        String text = fetchLyricsText(song);
        return new Lyrics(text, "txt");
    }

    public String fetchLyricsText(Song song) {
        String lyrics = "";
        try {
            String url = buildUrl(song);
            Connection con = Jsoup.connect(url);
            con.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
            con.timeout(20000);
            // Without ignoreContentType, Jsoup rejects the JSON reply because its content type is
            // not HTML.
            con.ignoreContentType(true);
            Connection.Response response = con.execute();
            lyrics = response.body();
            // If parsing fails here, lyrics still holds the raw body, which is why the
            // JSONException catch returns "" instead of lyrics.
            lyrics = new JSONObject(lyrics).getString("lyrics");
            // Collapse blank lines between verses
            lyrics = lyrics.replace("\n\n", "\n");
            // replace makes one left-to-right pass, so "a\n\n\nb" becomes "a\n\nb": runs of three
            // or more newlines are shortened, not fully collapsed.
            return lyrics;
        } catch (HttpStatusException e) {
            e.printStackTrace();
            Log.e(TAG, "HttpStatusException occured while getting lyrics from OvhLyrics.");
            return lyrics;
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e(TAG, "IOException occured while getting lyrics from OvhLyrics.");
            return lyrics;
        } catch (NullPointerException e3) {
            e3.printStackTrace();
            Log.e(TAG, "NullPointerException occured while getting lyrics from OvhLyrics.");
            return lyrics;
        } catch (JSONException e4) {
            e4.printStackTrace();
            Log.e(TAG, "JSONException occured while getting lyrics from OvhLyrics.");
            return "";
        }
    }

    public String buildUrl(Song song) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so a space left in an artist or title becomes "+" and a
        // "/" becomes "%2F", which keeps each value in one path segment.
        String result = "https://api.lyrics.ovh/v1/" +
                URLEncoder.encode(StringUtils.normalize(song.getArtist()), "UTF-8") + "/" +
                URLEncoder.encode(StringUtils.normalize(song.getTitle()), "UTF-8");
        Log.i(TAG, "---------------------- Ovh Lyrics URL: " + result);
        return result;
    }
}
