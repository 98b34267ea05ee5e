/*
 * Builds the home-screen widget: the play/pause, next and previous buttons send action intents to
 * PlayerService, and the cover opens PlayerActivity. The cover image and the "artist - title" text
 * come from a song. updateWidget uses the song it is given, falling back to the song saved in
 * currentsongintimeline.dat and then to a blank Song. onUpdate always reads the saved file and
 * stores its context in a static field, which updateWidget then prefers over its own argument. The
 * play/pause icon reflects only whether the service is running.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Null until the first onUpdate; until then updateWidget uses the context it is given.
     */
    public static Context appContext;

    /**
     * Rebuilds the whole widget view and pushes it to every widget of this provider through its
     * ComponentName.
     */
    public static void updateWidget(Context context, Song currentSong) {
        if (appContext != null)
            context = appContext;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName thisWidget;

        Intent intent;
        thisWidget = new ComponentName(context, PlayerService.class);
        intent = new Intent(Defines.WIDGET_ACTION_PLAY_PAUSE_KEY);
        intent.setComponent(thisWidget);
        // All three service intents use request code 0 and flags 0; their different actions keep
        // the pending intents distinct.
        remoteViews.setOnClickPendingIntent(R.id.widget_playpause, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(Defines.WIDGET_ACTION_NEXT_KEY);
        intent.setComponent(thisWidget);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(Defines.WIDGET_ACTION_PREV_KEY);
        intent.setComponent(thisWidget);
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(context, PlayerActivity.class);
        remoteViews.setOnClickPendingIntent(R.id.widget_cover, PendingIntent.getActivity(context, 0, intent, 0));

        // The icon shows pause whenever the service is running and play otherwise, whether or not
        // a song is playing.
        boolean isServiceRunning = PlayerService.isRunning(context);

        Song blankSong = new Song();
        // For a null song, the saved song is loaded from disk; if that load also yields null, the
        // blank song is shown.
        if (currentSong == null) {
            // fall back to the last song saved to disk
            Song savedSong = (Song) BitmapUtils.loadObject(context, "currentsongintimeline.dat");
            currentSong = savedSong == null ? blankSong : savedSong;
        }

        if (isServiceRunning)
            remoteViews.setImageViewResource(R.id.widget_playpause, R.drawable.notification_pause);
        else
            remoteViews.setImageViewResource(R.id.widget_playpause, R.drawable.notification_play);

        MediaManager repository = new MediaManager(context);

        AlbumArtWork coverArt = repository.getAlbumArtWorkFromAlbumKey(currentSong.mAlbumKey);
        Bitmap coverBitmap;

        // Stored album artwork wins; otherwise a 256-pixel cover is built from the song itself.
        if (coverArt.HaveAlbumArt())
            coverBitmap = coverArt.GetAlbumArtWorkBitmap(context);
        else
            coverBitmap = BitmapUtils.getSongCover(context, currentSong, 256, false);

        remoteViews.setImageViewBitmap(R.id.widget_cover, coverBitmap);

        remoteViews.setTextViewText(R.id.widget_title, currentSong.mArtist + " - " + currentSong.mTitle);

        // Reassigned to this provider's component so the update reaches every widget instance, not
        // specific ids.
        thisWidget = new ComponentName(context, WidgetProvider.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Ignores appWidgetIds and updates all instances through the component, reading the song only
     * from the saved file.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Kept statically so later calls to updateWidget use this context.
        appContext = context;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        ComponentName thisWidget;

        Intent intent;
        thisWidget = new ComponentName(context, PlayerService.class);
        intent = new Intent(Defines.WIDGET_ACTION_PLAY_PAUSE_KEY);
        intent.setComponent(thisWidget);
        remoteViews.setOnClickPendingIntent(R.id.widget_playpause, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(Defines.WIDGET_ACTION_NEXT_KEY);
        intent.setComponent(thisWidget);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(Defines.WIDGET_ACTION_PREV_KEY);
        intent.setComponent(thisWidget);
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(context, PlayerActivity.class);
        remoteViews.setOnClickPendingIntent(R.id.widget_cover, PendingIntent.getActivity(context, 0, intent, 0));

        boolean isServiceRunning = PlayerService.isRunning(context);

        Song currentSong = new Song();
        Song savedSong = (Song) BitmapUtils.loadObject(context, "currentsongintimeline.dat");
        if (savedSong != null)
            currentSong = savedSong;

        if (isServiceRunning)
            remoteViews.setImageViewResource(R.id.widget_playpause, R.drawable.notification_pause);
        else
            remoteViews.setImageViewResource(R.id.widget_playpause, R.drawable.notification_play);

        MediaManager repository = new MediaManager(context);

        AlbumArtWork coverArt = repository.getAlbumArtWorkFromAlbumKey(currentSong.mAlbumKey);
        Bitmap coverBitmap;

        if (coverArt.HaveAlbumArt())
            coverBitmap = coverArt.GetAlbumArtWorkBitmap(context);
        else
            coverBitmap = BitmapUtils.getSongCover(context, currentSong, 256, false);

        remoteViews.setImageViewBitmap(R.id.widget_cover, coverBitmap);

        remoteViews.setTextViewText(R.id.widget_title, currentSong.mArtist + " - " + currentSong.mTitle);

        thisWidget = new ComponentName(context, WidgetProvider.class);

        appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
}
