/*
 * An app widget provider that rebuilds the whole search widget on every broadcast it receives.
 * After the base class dispatches to its empty lifecycle callbacks, onReceive picks a layout from
 * the handwriting channel and setting, wires click intents for handwriting, camera and search, and
 * chooses the label text by screen width. It then pushes the same RemoteViews to every placed
 * instance of this widget.
 */
package com.kk.dict.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.kk.dict.R;
import com.kk.dict.activity.CameraActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.GlobalUtils;

public class SearchWidget extends AppWidgetProvider {

    static final String WIDGET_NAME = "kkdict_widget";

    @Override
    public void onUpdate(Context context,
            AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        RemoteViews remoteView = null;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // These are all placed instances of this provider; updateAppWidget gives each one the same
        // view.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, SearchWidget.class));
        boolean handWriteEnabled = GlobalUtils.isHwrChannelEnabled(context);
        // This can be true only when the channel is enabled, because the setting is read only in
        // that case.
        boolean showHwrOcr = handWriteEnabled && SettingsStore.isShowHwrOcr(context);

        // If either check fails, the closed layout is used, with the write, photo and separator
        // views hidden.
        if (!handWriteEnabled || !showHwrOcr) {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_main_close);
            remoteView.setViewVisibility(R.id.widget_write, View.GONE);
            remoteView.setViewVisibility(R.id.widget_photo, View.GONE);
            remoteView.setViewVisibility(R.id.widget_line, View.GONE);
        } else {
            remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            remoteView.setViewVisibility(R.id.widget_write, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_photo, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_line, View.VISIBLE);
        }

        Intent handWriteIntent = new Intent();
        // An implicit intent, matched by action and limited to this package, opens whichever
        // activity in the app declares that action.
        handWriteIntent.setAction("com.kk.dict.widget_hrw");
        handWriteIntent.setPackage(context.getPackageName());
        PendingIntent pendingIntentHRW = PendingIntent.getActivity(context, 0, handWriteIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.widget_write, pendingIntentHRW);

        Intent cameraIntent = new Intent(context, CameraActivity.class);
        PendingIntent cameraPendingIntent = PendingIntent.getActivity(context, 0, cameraIntent, Intent.FILL_IN_ACTION);
        remoteView.setOnClickPendingIntent(R.id.widget_photo, cameraPendingIntent);

        // The intent parameter is reused; the received broadcast is not needed after this point.
        // The search button, the text and the whole widget area share this one PendingIntent, with
        // the from_widget extra set.
        intent = new Intent(context, SearchActivity.class);
        intent.putExtra("from_widget", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteView.setOnClickPendingIntent(R.id.search_button, pendingIntent);
        remoteView.setOnClickPendingIntent(R.id.search_tv, pendingIntent);
        remoteView.setOnClickPendingIntent(R.id.widget_area, pendingIntent);

        // The resource value is returned in pixels by getDimension. Below 360 the app name is
        // shown, otherwise the search prompt.
        float screenWidth = context.getResources().getDimension(R.dimen.screen_width);
        if (screenWidth < 360) {
            remoteView.setTextViewText(R.id.search_tv, context.getString(R.string.app_name));
        } else {
            remoteView.setTextViewText(R.id.search_tv, context.getString(R.string.widget_search));
        }
        appWidgetManager.updateAppWidget(ids, remoteView);
    }
}
