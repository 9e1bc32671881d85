/*
 * Home-screen widget provider: on each update it inflates the widget layout, makes a tap on its
 * image open LunchSettings, and pushes that same view to all widget ids passed in.
 */
package galsavio.analog_clock_live_wallpaper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WatchWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWM, int[] appwidgetId) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.widget);
		rv.setOnClickPendingIntent(R.id.image, PendingIntent.getActivity(context, 0, new Intent(context, LunchSettings.class), 0));
		appWM.updateAppWidget(appwidgetId, rv);
		
	}
}
