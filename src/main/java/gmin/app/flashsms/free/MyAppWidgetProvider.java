/*
 * Draws every instance of the home screen widget with an icon chosen from the stored run state,
 * and makes a tap open AppConfigActivity.
 */
package gmin.app.flashsms.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.backup.ConfigDatabase;

public class MyAppWidgetProvider extends AppWidgetProvider {
    /** The icon shows whether alerts run (appCfg_runState 1); a tap opens the settings screen. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        // Any stored value other than "1", including none, shows the second icon.
        if ("1".equals(ConfigDatabase.getConfigValue(context, context.getString(R.string.appCfg_runState))))
            remoteViews.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico);
        else
            remoteViews.setImageViewResource(R.id.rdr_iv, R.drawable.app_ico2);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, AppConfigActivity.class), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.rdr_iv, pendingIntent);
        // One RemoteViews is applied to all the given widget ids at once, so every instance shows
        // the same state.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
