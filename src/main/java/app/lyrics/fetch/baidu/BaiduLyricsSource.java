/*
 * Fetches time-tagged LRC lyrics through a two-step lookup against the qianqian music API.
 * fetchLyricsText queries the search endpoint built by buildSearchUrl, takes the first song's
 * "lrclink" and downloads that file through a plain URL stream. The result is trimmed. A failed
 * search, an empty result or a blank link all give an empty string.
 */
package app.lyrics.fetch.baidu;

import android.content.Context;
import android.util.Log;

import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import app.lyrics.fetch.LyricsSource;
import app.lyrics.util.UserAgents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;

public class BaiduLyricsSource implements LyricsSource {

    private static String TAG = BaiduLyricsSource.class.getSimpleName();

    public BaiduLyricsSource() {
    }

    @Override
    public Lyrics getLyrics(Song song, Context c) {
        String text = fetchLyricsText(song);
        return new Lyrics(text, "lrc");
    }

    public String fetchLyricsText(Song song) {
        String lyrics = "";

        try {
            // Only this search request uses the random user agent and the 20 s timeout; the LRC
            // download through url.openStream() sets neither.
            Connection searchcon = Jsoup.connect(buildSearchUrl(song));
            searchcon.userAgent(UserAgents.USER_AGENTS[new Random().nextInt(UserAgents.USER_AGENTS.length)]);
            searchcon.timeout(20000);
            searchcon.ignoreContentType(true);
            Connection.Response searchres = searchcon.execute();

            String responseBody = searchres.body();
            JSONObject jObject = new JSONObject(responseBody);
            // getJSONArray throws JSONException when "song_list" is absent, and the last catch
            // turns that into "".
            JSONArray songList = jObject.getJSONArray("song_list");

            if (songList.length() > 0) {
                // page_size=1 in the query asks for a single hit, so index 0 is the only candidate
                // read.
                JSONObject obj = (JSONObject) songList.get(0);
                String lrcLink = obj.getString("lrclink");
                // StringUtil.isBlank is true for null, empty or whitespace-only links, which skip
                // the download and leave "".
                if (!StringUtil.isBlank(lrcLink)) {
                    URL url = new URL(lrcLink);
                    // Read the whole LRC file in one token
                    try (Scanner s = new Scanner(url.openStream(), "UTF-8")) {
                        lyrics = s.useDelimiter("\\A").next();
                    }
                }
            }
            return lyrics.trim();
        } catch (HttpStatusException e) {
            e.printStackTrace();
            Log.e(TAG, "HttpStatusException occured while getting lyrics from Baidu Lyrics.");
            // lyrics is assigned only as the last step of the try, so each catch returns the empty
            // string.
            return lyrics.trim();
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e(TAG, "IOException occured while getting lyrics from Baidu Lyrics.");
            return lyrics.trim();
        } catch (NullPointerException e3) {
            e3.printStackTrace();
            Log.e(TAG, "NullPointerException occured while getting lyrics from Baidu Lyrics.");
            return lyrics.trim();
        } catch (JSONException e4) {
            e4.printStackTrace();
            Log.e(TAG, "JSONException occured while getting lyrics from Baidu Lyrics.");
            return lyrics.trim();
        }
    }

    public String buildSearchUrl(Song song) throws UnsupportedEncodingException {
        // The query is artist and title joined by a space and form-encoded, so "Adele" and "Hello"
        // give query=Adele+Hello.
        String result = "http://musicapi.qianqian.com/v1/restserver/ting?method=baidu.ting.search.common&format=json&page_no=1&page_size=1&query=" +
                URLEncoder.encode(song.getArtist() + " " + song.getTitle(), "UTF-8");
        Log.i(TAG, "---------------------- Baidu Lyrics URL: " + result);
        return result;
    }
}
