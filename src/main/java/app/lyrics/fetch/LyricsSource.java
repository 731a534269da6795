/*
 * Shared contract of the sources, so callers can loop over them with one Song and Context.
 */
package app.lyrics.fetch;

import android.content.Context;

import com.lyricslover.onelyrics.pojos.Lyrics;
import com.lyricslover.onelyrics.pojos.Song;

/**
 * One lyrics source: fetches the lyrics of a song.
 */
public interface LyricsSource {
    Lyrics getLyrics(Song song, Context c);
}
