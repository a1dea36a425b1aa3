/*
 * Drives the widget through the HomeScreen harness and compares show() lines with expected text.
 * Before each test, the PlaybackManager singleton is cleared so that no player or position carries
 * over from an earlier test.
 */
package com.evviria.automliker.widget;

import static com.evviria.automliker.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.evviria.automliker.HomeScreen;
import com.evviria.automliker.playback.PlaybackManager;
import com.evviria.automliker.util.AlbumArtUris;

import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Launcher.class)
public class StandardWidgetTest {

    @Before
    public void newProcess() throws Exception {
        Field instance = PlaybackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void placedShowsTrackAndArt() throws Exception {
        long album = addTrack("Song", "Singer");
        // Serves a test resource as this album's art, so the expected 160 px width comes from that
        // image rather than the 96 px default.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(AlbumArtUris.getAlbumArtUri(album),
                () -> getClass().getResourceAsStream("/art.png"));
        assertEquals("Song / Singer [play] art 160px", show(place()));
    }

    @Test
    public void emptyLibraryShowsLayoutAndControlsDoNothing() throws Exception {
        // Splitting on ": " into at most five parts leaves the text after "next: ", which is the
        // last tap's line.
        assertEquals("Nothing playing /  [play] art 96px\n", session("", "prev,play,next").split(": ", 5)[4]);
    }

    /** Also the metadata broadcast and the art fallback. */
    @Test
    public void previousWrapsFromFirstByTitleToLast() throws Exception {
        // Sorted by title, position 0 is A, and prev wraps from 0 to index 2, which is C.
        assertEquals("placed: A / One [play] art 96px\nprev: C / Three [play] art 96px\n",
                session("C/Three;B/Two;A/One", "prev"));
    }

    @Test
    public void playShowsPauseIcon() throws Exception {
        assertEquals("placed: Tune / Band [play] art 96px\nplay: Tune / Band [pause] art 96px\n",
                session("Tune/Band", "play"));
    }

    @Test
    public void nextWrapsToFirstAndKeepsPlaying() throws Exception {
        // The first two lines, placed and play, are dropped. Next from the last title wraps to A,
        // and the pause icon stays because skipping keeps playback going.
        assertEquals("next: B / Two [pause] art 96px\nnext: A / One [pause] art 96px\nplay: A / One [play] art 96px\n",
                session("A/One;B/Two", "play,next,next,play").split("\n", 3)[2]);
    }

    @Test
    public void artTapOpensMainActivity() throws Exception {
        assertEquals("Nothing playing /  [play] art 96px opened .main.MainActivity\n",
                session("", "art").split(": ")[2]);
    }
}
