/*
 * Checks only the URL string that OvhLyricsSource builds for a song: the accent is stripped, and
 * the space is form-encoded as "+" rather than %20.
 */
package app.lyrics.fetch;

import static org.junit.Assert.assertEquals;

import com.lyricslover.onelyrics.pojos.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OvhLyricsSourceTest {

    @Test
    public void buildUrlStripsAccentsAndFormEncodes() throws Exception {
        String url = new OvhLyricsSource().buildUrl(new Song("Beyoncé", "Halo Again", 0));
        assertEquals("https://api.lyrics.ovh/v1/Beyonce/Halo+Again", url);
    }
}
