package dg.widgets.hdmetallic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dg.widgets.hdmetallic.core.Settings;
import dg.widgets.hdmetallic.core.WidgetService;

import java.util.Date;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's and the system's moves, as the tests make them. */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The widgets as the device keeps them: a full update shows its own views alone. */
    static ShadowAppWidgetManager widgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        return widgets;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds a widget and sends its provider APPWIDGET_UPDATE through the manifest's receiver. */
    static int add(Class<? extends AppWidgetProvider> provider, int layout) {
        // clock tests read the time again after the widget has drawn it: not across a minute's end
        while (new Date().getSeconds() >= 57) {
            LockSupport.parkNanos(200000000L);
        }
        int id = widgets().createWidget(provider, layout);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idle();
        return id;
    }

    static View view(int widgetId) {
        return widgets().getViewFor(widgetId);
    }

    static void tap(View root, int viewId) {
        root.findViewById(viewId).performClick();
        idle();
    }

    static int image(View root, int viewId) {
        return shadowOf(((ImageView) root.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    static boolean shown(View root, int viewId) {
        return root.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** The service as the system creates and starts it after a widget's startService. */
    static ServiceController<WidgetService> startService() {
        return Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
    }

    static void set(String key, String value) {
        new Settings(app()).setValue(key, value);
    }
}
