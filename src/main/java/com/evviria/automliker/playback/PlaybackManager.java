/*
 * Keeps one lazily created instance holding a list position and at most one MediaPlayer. Every
 * call queries the media store's audio again, sorted by title, so the position indexes whatever
 * that query returns now. playPause creates a player for the current track on first use and then
 * toggles it. skip releases the player, moves the position with wraparound, and starts the new
 * track only if the old one was playing.
 */
package com.evviria.automliker.playback;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.provider.MediaStore.Audio.Media;

import com.evviria.automliker.model.Track;

/**
 * Plays the device's music library, ordered by title. One per process.
 */
public class PlaybackManager {

    private static PlaybackManager instance;
    private int position;
    private MediaPlayer player;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) instance = new PlaybackManager();
        return instance;
    }

    private Cursor query(Context context) {
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID}, null, null, Media.TITLE);
    }

    public Track getCurrentTrack(Context context) {
        try (Cursor cursor = query(context)) {
            // Math.max avoids modulo by zero on an empty library: moveToPosition(0) then fails and
            // null is returned. Position 5 with 3 tracks reads row 2.
            if (!cursor.moveToPosition(position % Math.max(1, cursor.getCount()))) return null;
            return new Track(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
        }
    }

    public int getPlaybackState(Context context) {
        return player != null && player.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
    }

    public void playPause(Context context) {
        if (player == null) {
            Track track = getCurrentTrack(context);
            if (track == null) return;
            player = MediaPlayer.create(context, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, track.getId()));
            if (player != null) player.start();
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    /** Moves step tracks on, wrapping around; keeps playing. */
    public void skip(Context context, int step) {
        int size;
        try (Cursor cursor = query(context)) {
            size = cursor.getCount();
        }
        if (size == 0) return;
        boolean playing = getPlaybackState(context) == PlaybackState.STATE_PLAYING;
        // The player is released and cleared so that the playPause below builds a player for the
        // new position.
        if (player != null) player.release();
        player = null;
        // Adding size keeps the result non-negative: position 0, step -1 and size 3 give (0 - 1 +
        // 3) % 3 = 2, the last title.
        position = (position % size + step + size) % size;
        if (playing) playPause(context);
    }
}
