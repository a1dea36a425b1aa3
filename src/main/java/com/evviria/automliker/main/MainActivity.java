package com.evviria.automliker.main;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the widget's art; asks to read the music library.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
