package dg.widgets.hdmetallic;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As the device does, a broadcast to a named component reaches that receiver alone; Robolectric
 * also hands it to every registered receiver whose filter takes its action.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        ComponentName target = intent.getComponent();
        if (target == null) {
            super.sendBroadcast(intent);
            return;
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().equals(target.getClassName())) {
                new Handler(Looper.getMainLooper()).post(() -> receiver.broadcastReceiver.onReceive(receiver.context, intent));
            }
        }
    }
}
