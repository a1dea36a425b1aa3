/*
 * Drives a home-screen music widget from two custom broadcasts: one for metadata changes and one
 * for play-state changes. Each broadcast sets updateMode and calls onUpdate, which builds fresh
 * RemoteViews, binds the control clicks and sets the play/pause icon. A state-only change is
 * merged into the existing widget. Otherwise the views are pushed whole, either at once when there
 * is no current track or from a Glide callback once album art (or the default art) has loaded.
 */
package com.evviria.automliker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.widget.RemoteViews;

import com.evviria.automliker.model.Track;
import com.evviria.automliker.playback.PlaybackManager;
import com.evviria.automliker.util.AlbumArtUris;
import com.evviria.automliker.main.MainActivity;
import com.evviria.automliker.main.MusicService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Home-screen widget showing the current track, its album art and previous / play-pause / next
 * controls. A full push replaces the whole widget view, so each update builds a fresh RemoteViews
 * with all click handlers bound.
 */
public class StandardWidget extends AppWidgetProvider {

    // 2 = refresh play state only; 1 (metadata changed) and otherwise refresh both
    private int updateMode;
    private String TAG = "StandardWidget";

    /**
     * Chooses the pause icon only when PlaybackManager reports STATE_PLAYING; any other state,
     * including paused or stopped, shows the play icon. It only edits the views; the caller
     * decides whether and how they are pushed.
     */
    private void updatePlayState(Context context, RemoteViews views) {
        Log.d(TAG, "update widget state");
        if (PlaybackManager.getInstance().getPlaybackState(context) == PlaybackState.STATE_PLAYING) {
            views.setImageViewResource(
                    com.evviria.automliker.R.id.imgPlayPause,
                    com.evviria.automliker.R.drawable.ic_pause_black_48dp);
        } else {
            views.setImageViewResource(
                    com.evviria.automliker.R.id.imgPlayPause,
                    com.evviria.automliker.R.drawable.ic_play_arrow_black_48dp);
        }
    }

    /**
     * Responsible for pushing the full update in the metadata path. With no current track, the
     * views go out at once with only the controls and play icon set, so the title, artist and art
     * come from the layout. Otherwise the push is deferred to WidgetArtTarget, and the new text
     * appears only together with the loaded art.
     */
    private void updateMetadata(Context context, RemoteViews views, AppWidgetManager manager, ComponentName widgetName) {
        Log.d(TAG, "update widget metadata");
        Track track = PlaybackManager.getInstance().getCurrentTrack(context);
        if (track == null) {
            manager.updateAppWidget(widgetName, views);
            return;
        }
        views.setTextViewText(com.evviria.automliker.R.id.textTitle, track.getTitle());
        views.setTextViewText(com.evviria.automliker.R.id.textArtist, track.getArtist());
        Glide.with(context)
                .load(AlbumArtUris.getAlbumArtUri(track.getAlbumId()))
                .asBitmap().atMost().into(new WidgetArtTarget(views, manager, widgetName, context));
    }

    /**
     * The previous, play/pause and next controls each get a service PendingIntent with its own
     * request code (12, 13, 11) and action. The intent is aimed at the component passed in, which
     * onUpdate sets to MusicService. Tapping the art opens MainActivity.
     */
    private void bindControls(Context context, RemoteViews views, ComponentName widgetName) {
        views.setOnClickPendingIntent(
                com.evviria.automliker.R.id.imgPrevious,
                PendingIntent.getService(
                        context,
                        12,
                        (new Intent(context, MusicService.class))
                                .setAction("com.example.automliker.ACTION_PREVIOUS")
                                .setComponent(widgetName),
                        0
                ));
        views.setOnClickPendingIntent(
                com.evviria.automliker.R.id.imgPlayPause,
                PendingIntent.getService(
                        context,
                        13,
                        (new Intent(context, MusicService.class))
                                .setAction("com.example.automliker.ACTION_PLAY_PAUSE")
                                .setComponent(widgetName),
                        0
                ));
        views.setOnClickPendingIntent(
                com.evviria.automliker.R.id.imgNext,
                PendingIntent.getService(
                        context,
                        11,
                        (new Intent(context, MusicService.class))
                                .setAction("com.example.automliker.ACTION_NEXT")
                                .setComponent(widgetName),
                        0
                ));

        views.setOnClickPendingIntent(
                com.evviria.automliker.R.id.imgArt,
                PendingIntent.getActivity(
                        context,
                        0,
                        (new Intent(context, MainActivity.class)),
                        0
                ));
    }

    /**
     * Only the two custom actions are handled here, and each runs onUpdate for every current
     * instance of this provider. Any other action falls through to the base class.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        String action = intent.getAction();
        if (action != null) {
            ComponentName me = new ComponentName(context.getPackageName(), getClass().getName());
            // The ids are handed to onUpdate, but its full pushes update every instance through the
            // provider's component.
            int[] ids = mgr.getAppWidgetIds(me);
            // Action matching ignores case, so a differently cased sender still triggers the
            // update.
            if (action.equalsIgnoreCase("com.example.automliker.update.metadata")) {
                updateMode = 1;
                onUpdate(context, mgr, ids);
            } else if (action.equalsIgnoreCase("com.example.automliker.update.state")) {
                updateMode = 2;
                onUpdate(context, mgr, ids);
            }
        } else Log.d(TAG, "onReceive: no action");
        // Runs for every broadcast, after any custom handling, so standard widget broadcasts still
        // reach the base class dispatch.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate");
        // componentName targets the widget instances for full pushes. serviceName is only the
        // target of the control intents.
        ComponentName componentName = new ComponentName(context, StandardWidget.class);
        ComponentName serviceName = new ComponentName(context, MusicService.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                com.evviria.automliker.R.layout.widget_standard
        );
        bindControls(context, views, serviceName);
        // A partial update merges into the views already shown, so the title, artist and art stay
        // unchanged and only the icon and click handlers change. Any other mode, including the
        // default 0 on a system update, rebuilds everything.
        if (updateMode == 2) {
            updatePlayState(context, views);
            manager.partiallyUpdateAppWidget(appWidgetIds, views);
        } else {
            updatePlayState(context, views);
            updateMetadata(context, views, manager, componentName);
        }
    }

    /**
     * Holds the views and the widget it must push to, because the Glide load finishes after
     * onUpdate has returned.
     */
    class WidgetArtTarget extends SimpleTarget<Bitmap> {

        final RemoteViews views;
        final AppWidgetManager manager;
        final ComponentName widgetName;
        final Context context;

        WidgetArtTarget(RemoteViews views, AppWidgetManager manager, ComponentName widgetName, Context context) {
            this.views = views;
            this.manager = manager;
            this.widgetName = widgetName;
            this.context = context;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            views.setImageViewBitmap(com.evviria.automliker.R.id.imgArt, resource);
            manager.updateAppWidget(widgetName, views);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // fall back to the default artwork
            Glide.with(context)
                    .load(Integer.valueOf(com.evviria.automliker.R.drawable.default_art))
                    .asBitmap().override(128, 128).atMost()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            views.setImageViewBitmap(com.evviria.automliker.R.id.imgArt, resource);
                            manager.updateAppWidget(widgetName, views);
                        }
                    });

        }
    }
}
