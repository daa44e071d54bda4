package app.hellothere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

public class splash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// check network availability
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// either network type may be absent on the device
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only mobile and Wi-Fi are checked, so a device connected some other way is treated as
		// offline.
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
				|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
			// at least one network is available
			// Invoke MainActivity, which is in package: app.hellothere
			Intent i = new Intent();
			i.setClassName("app.hellothere", "app.hellothere.MainActivity");
			startActivity(i);
			// Finishing takes the splash screen off the back stack, so Back from MainActivity does
			// not return here.
			finish();
		} else {
			Toast.makeText(getBaseContext(), "No internet... closing", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
