/*
 * Builds one Song from system properties, runs it through every LyricsSource in turn and prints
 * each source's class name, format and text. LyricsServices.start() has to come first, because it
 * sets the JVM proxy and trust-store properties that the sources' requests go through.
 */
package app.lyrics.example;

import app.lyrics.fetch.LyricsSource;
import app.lyrics.fetch.OvhLyricsSource;
import app.lyrics.fetch.baidu.BaiduLyricsSource;
import app.lyrics.fetch.kugou.KugouLyricsSource;
import app.lyrics.fetch.kugou2.Kugou2LyricsSource;
import app.lyrics.stubs.LyricsServices;

import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does a caller's part: asks each of the four sources for the song given as -Dartist, -Dtitle and
 * -Dduration (milliseconds), with the stand-in for the lyrics services as the server and Robolectric's
 * application as the Context, and prints what each gives.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchLyricsExample {

    @Test
    public void fetchFromEachSource() throws Exception {
        LyricsServices.start();
        // A missing duration falls back to 0. A missing artist or title stays null and is passed
        // to the sources as it is.
        Song song = new Song(System.getProperty("artist"), System.getProperty("title"),
                Long.parseLong(System.getProperty("duration", "0")));
        LyricsSource[] sources = {
                new OvhLyricsSource(), new BaiduLyricsSource(), new KugouLyricsSource(), new Kugou2LyricsSource()};
        for (LyricsSource source : sources) {
            Lyrics lyrics = source.getLyrics(song, RuntimeEnvironment.getApplication());
            // A null text prints as the word null. The tests expect null text from
            // Kugou2LyricsSource on a miss.
            System.out.println("== " + source.getClass().getSimpleName() + " (" + lyrics.getFormat() + ")\n" + lyrics.getText());
        }
    }
}
