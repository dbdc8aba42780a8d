// Small stand-in for the support library's android.support.v4.content.WakefulBroadcastReceiver, which
// support-v4 r7 (the newest on Maven Central) does not have; written from this project's callers
// (GcmBroadcastReceiver, GcmIntentService).
//
// startWakefulService holds a partial wake lock for the started service and tags the intent with the
// lock's number; the service hands the intent back to completeWakefulIntent when its work is done.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	/** Released by completeWakefulIntent at the latest after this long. */
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			// Unlike the support library, which sets the counter back to 1 once it overflows,
			// nextId here only ever counts up.
			int id = nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName service = context.startService(intent);
			if (service != null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"wake:" + service.flattenToShortString());
				lock.setReferenceCounted(false);
				lock.acquire(WAKE_LOCK_TIMEOUT);
				wakeLocks.put(id, lock);
			}
			return service;
		}
	}

	/** False for an intent that startWakefulService did not start. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock != null) {
				lock.release();
				wakeLocks.remove(id);
			}
			return true;
		}
	}
}
