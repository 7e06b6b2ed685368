/*
 * Tells whether any installed broadcast receiver matches an intent, by resolving it through the
 * package manager with no flags; a null or empty result means none.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

	public static boolean hasReceiver(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
		return (list != null) && (list.size() > 0);
	}

}
