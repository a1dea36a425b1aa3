/*
 * Carries out play/pause, next and previous commands by passing them to the shared
 * PlaybackManager, then sends an in-package broadcast. Play/pause is followed by a state update
 * and a skip by a metadata update; any other action is ignored and nothing is broadcast.
 */
package com.evviria.automliker.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evviria.automliker.playback.PlaybackManager;

/**
 * Carries out the widget's buttons, then tells the widget what changed.
 */
public class MusicService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackManager manager = PlaybackManager.getInstance();
        String action = intent.getAction();
        // Kept as a flag because the broadcast below chooses its action from it.
        boolean playPause = "com.example.automliker.ACTION_PLAY_PAUSE".equals(action);
        if (playPause) manager.playPause(this);
        else if ("com.example.automliker.ACTION_NEXT".equals(action)) manager.skip(this, 1);
        else if ("com.example.automliker.ACTION_PREVIOUS".equals(action)) manager.skip(this, -1);
        else return START_NOT_STICKY;
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(playPause ? "com.example.automliker.update.state"
                : "com.example.automliker.update.metadata").setPackage(getPackageName()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
