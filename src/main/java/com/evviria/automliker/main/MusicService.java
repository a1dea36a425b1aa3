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
        String action = String.valueOf(intent.getAction());
        boolean playPause = action.equals("com.example.automliker.ACTION_PLAY_PAUSE");
        if (playPause) manager.playPause(this);
        else if (action.equals("com.example.automliker.ACTION_NEXT")) manager.skip(this, 1);
        else if (action.equals("com.example.automliker.ACTION_PREVIOUS")) manager.skip(this, -1);
        else return START_NOT_STICKY;
        sendBroadcast(new Intent(playPause ? "com.example.automliker.update.state"
                : "com.example.automliker.update.metadata").setPackage(getPackageName()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
