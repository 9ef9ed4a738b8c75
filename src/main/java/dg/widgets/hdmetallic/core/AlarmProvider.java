package dg.widgets.hdmetallic.core;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Opens the device's alarm clock screen; the context may be a widget provider's, not an activity.
 */
public class AlarmProvider {
	private Context _context;

	public AlarmProvider(Context context) {
		_context = context;
	}

	public void openScreen() {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}
}
