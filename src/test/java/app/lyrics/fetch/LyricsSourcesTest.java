/*
 * Runs each source once against the local server started by LyricsServices.start(). The @Before
 * method calls start() before every test, but start() returns early after its first run, so setup
 * happens once per JVM. The tests check three outcomes: a hit, a song missing from the catalog,
 * and a catalog song without lyrics. Text and format are compared whole, so any change in line
 * breaks or timestamps fails a test.
 */
package app.lyrics.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.lyrics.fetch.baidu.BaiduLyricsSource;
import app.lyrics.fetch.kugou.KugouLyricsSource;
import app.lyrics.fetch.kugou2.Kugou2LyricsSource;
import app.lyrics.stubs.LyricsServices;

import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each source against the stand-in for its web service, which serves the songs in stubs/catalog.txt. */
@RunWith(RobolectricTestRunner.class)
public class LyricsSourcesTest {
    /**
     * The local server matches only on the words of the artist and title, so the durations here do
     * not change its answers.
     */
    private static final Song TWINKLE = new Song("Jane Taylor", "Twinkle Twinkle Little Star", 60000);
    private static final Song UNKNOWN = new Song("Nobody", "Unknown Song", 60000);
    private static final Song INSTRUMENTAL = new Song("Scott Joplin", "Maple Leaf Rag", 180000);
    /**
     * The expected LRC for all three LRC sources. The bare [00:07.00] line is the verse break,
     * which the OvhLyricsSource test expects removed.
     */
    private static final String TWINKLE_LRC = "[00:01.00]Twinkle, twinkle, little star,\n"
            + "[00:04.00]How I wonder what you are!\n[00:07.00]\n"
            + "[00:08.00]Up above the world so high,\n[00:11.00]Like a diamond in the sky.";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() throws Exception {
        LyricsServices.start();
    }

    /**
     * Format is checked before text, so a wrong kind of answer is reported before a text
     * difference.
     */
    private void assertLyrics(String text, String format, Lyrics lyrics) {
        assertEquals(format, lyrics.getFormat());
        assertEquals(text, lyrics.getText());
    }

    @Test
    public void ovhGivesPlainTextWithoutBlankLinesBetweenVerses() {
        // Plain text: the timestamps are gone, and the empty timed line leaves no blank line
        // between the verses.
        assertLyrics("Twinkle, twinkle, little star,\nHow I wonder what you are!\n"
                + "Up above the world so high,\nLike a diamond in the sky.", "txt",
                new OvhLyricsSource().getLyrics(TWINKLE, context));
    }

    @Test
    public void baiduDownloadsTheFirstHitsLrcFile() {
        assertLyrics(TWINKLE_LRC, "lrc", new BaiduLyricsSource().getLyrics(TWINKLE, context));
    }

    @Test
    public void kugouFetchesLrcByTheSearchedHash() {
        assertLyrics(TWINKLE_LRC, "lrc", new KugouLyricsSource().getLyrics(TWINKLE, context));
    }

    @Test
    public void kugou2DecodesTheBase64Download() {
        assertLyrics(TWINKLE_LRC, "lrc", new Kugou2LyricsSource().getLyrics(TWINKLE, context));
    }

    @Test
    public void unknownSongGivesEachSourcesMiss() {
        assertEquals("", new OvhLyricsSource().getLyrics(UNKNOWN, context).getText());
        assertEquals("", new BaiduLyricsSource().getLyrics(UNKNOWN, context).getText());
        assertEquals("", new KugouLyricsSource().getLyrics(UNKNOWN, context).getText());
        // A miss gives empty text from three sources but null text from Kugou2LyricsSource, so
        // callers must handle both.
        assertNull(new Kugou2LyricsSource().getLyrics(UNKNOWN, context).getText());
    }

    @Test
    public void songWithoutLyricsGivesNoLrc() {
        // Baidu's hit has a blank lrclink; Kugou's getdata answers count 0; Kugou2's search answers
        // status 200 with no candidates.
        assertEquals("", new BaiduLyricsSource().getLyrics(INSTRUMENTAL, context).getText());
        assertEquals("", new KugouLyricsSource().getLyrics(INSTRUMENTAL, context).getText());
        assertNull(new Kugou2LyricsSource().getLyrics(INSTRUMENTAL, context).getText());
    }
}
