/*
 * Robolectric harness that stands in for a home screen. The Launcher shadow renders each widget
 * push into a FrameLayout, and place() creates the widget. tap() clicks a view and runs the
 * service or activity the click started. show() reads the rendered views back as one line, and
 * session() chains these after adding tracks. The static screen and pushes are shared state, so
 * place() sets screen before the first push.
 */
package com.evviria.automliker;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.*;

import com.evviria.automliker.main.*;
import com.evviria.automliker.widget.StandardWidget;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * The start: Robolectric hosts the app as a home screen would. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.Launcher.class)
public class HomeScreen {

    /** The launcher's part: shows the last full push, partial ones applied over it. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Counts both kinds of push; settle waits for this to change.
         */
        static int pushes;
        static FrameLayout screen;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A full push replaces what was shown, so only the latest layout remains.
            screen.removeAllViews();
            screen.addView(views.apply(app(), screen));
            pushes++;
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Partial pushes apply their actions to the views already on screen instead of
            // inflating new ones.
            views.reapply(app(), screen);
            pushes++;
        }
    }

    /**
     * Last album id handed out, so the first added track gets album 1.
     */
    static long albums;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static long addTrack(String title, String artist) {
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, title);
        values.put(Media.ARTIST, artist);
        values.put(Media.ALBUM_ID, ++albums);
        app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        return albums;
    }

    /** Runs the action, then the main thread until a push. */
    static void settle(Runnable action) throws InterruptedException {
        int before = Launcher.pushes;
        action.run();
        // Polls at most 250 times at 20 ms each, about five seconds, and stops at the first new
        // push. If none arrives, it returns without failing.
        for (int i = 0; i < 250 && Launcher.pushes == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The device's decoder gives every track a minute. */
    public static View place() throws InterruptedException {
        // Every data source gets a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Launcher.screen = new FrameLayout(app());
        settle(() -> shadowOf(AppWidgetManager.getInstance(app())).createWidget(StandardWidget.class, R.layout.widget_standard));
        return Launcher.screen;
    }

    /** Starts what a tap asks for. */
    static String tap(View widget, int id) throws Exception {
        widget.findViewById(id).performClick();
        // If the click started a service, that service runs with start id 1 and the tap adds
        // nothing. Otherwise the click is taken to have started an activity, which is set up and
        // named by its short class name.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            settle(() -> Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1));
            return "";
        }
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return " opened " + intent.getComponent().getShortClassName();
    }

    /** Title / artist [icon] and the art's width; default_art's is 96. */
    public static String show(View widget) {
        // The icon is identified by the drawable resource it was created from.
        ImageView icon = widget.findViewById(R.id.imgPlayPause);
        int art = ((ImageView) widget.findViewById(R.id.imgArt)).getDrawable().getIntrinsicWidth();
        return ((TextView) widget.findViewById(R.id.textTitle)).getText() + " / "
                + ((TextView) widget.findViewById(R.id.textArtist)).getText()
                + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_black_48dp ? " [pause]" : " [play]")
                + " art " + art + "px";
    }

    public static String session(String tracks, String taps) throws Exception {
        // Tracks are "title/artist" entries separated by semicolons. Entries without a slash, such
        // as the empty string, are ignored.
        for (String track : tracks.split(";")) {
            if (track.contains("/")) addTrack(track.split("/")[0], track.split("/")[1]);
        }
        View widget = place();
        String out = "placed: " + show(widget) + "\n";
        List<String> names = Arrays.asList("prev", "play", "next", "art");
        int[] ids = {R.id.imgPrevious, R.id.imgPlayPause, R.id.imgNext, R.id.imgArt};
        for (String name : taps.split(",")) {
            // Splitting an empty taps string yields one empty name, which is skipped here.
            if (name.isEmpty()) continue;
            // Names map to view ids by their position in the two parallel lists.
            String opened = tap(widget, ids[names.indexOf(name)]);
            out += name + ": " + show(widget) + opened + "\n";
        }
        return out;
    }

    @Test
    public void run() throws Exception {
        System.out.print(session(System.getProperty("tracks", ""), System.getProperty("taps", "")));
    }
}
