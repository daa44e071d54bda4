/*
 * Shows one fixed web page in a WebView, picking the cache mode from whether an active connection
 * exists at startup: normal caching when online, cache-first with a toast when offline. It then
 * sets the app cache to the app's cache directory, enables JavaScript, disables file access and
 * installs a client that warns on navigation while offline.
 */
package app.hellothere;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class there extends Activity {

		public static String URL = "http://www.example-site.example/hellowhere.php";
		private WebView mywebview;
		private ConnectivityManager cm;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    setContentView(R.layout.there);
		    mywebview = (WebView)findViewById(R.id.webview);
		    cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		    // cm may be null, and getActiveNetworkInfo returns null when no network is active, so
		    // each check guards the next.
		    if (cm!= null &&
		        cm.getActiveNetworkInfo() != null &&
		        cm.getActiveNetworkInfo().isConnected()) 
		    {	
		       	mywebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		   		mywebview.loadUrl(URL);
		    }
		    else
		    {
		    	// Offline, this mode serves a stored copy of URL when one exists.
		    	mywebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 'fine for pages already accessed '
		    	mywebview.loadUrl(URL);
		    	showToast("Internet required");
		    }
		    WebSettings webSettings = mywebview.getSettings(); 
		     //Enable cache
		    mywebview.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
		    mywebview.getSettings().setAppCachePath(
		    getApplicationContext().getCacheDir().getAbsolutePath());
		    mywebview.getSettings().setAllowFileAccess(false);
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setAppCacheEnabled(true);
		    mywebview.setWebViewClient(new MyWebViewClient());
    	}
	public void showToast(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
	}
	/**
	 * An inner class, so it can read the activity's cm and call showToast.
	 */
	class MyWebViewClient extends WebViewClient
	{
		
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	    	if (!(cm!= null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())) 
		    {	
		       showToast("Internet required");
		    }
	    	// Returning false lets the WebView load the link itself whether or not it is online;
	    	// the toast only warns.
	    	return false;
	    }
		
	}
}
