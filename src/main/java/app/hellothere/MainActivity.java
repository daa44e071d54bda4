/*
 * Posts typed messages to a web endpoint along with a random per-process number and the current
 * coordinates. It also fetches a JSON array of {SR, message} objects from a second endpoint and
 * shows the messages in a ListView, colored by the order in which each SR value first appears.
 * onCreate checks connectivity, registers for location updates, does an initial fetch and then
 * wires up the send and get buttons. Sending also starts a ten-minute CountDownTimer that
 * re-fetches about once a minute and plays a sound when the newest entry changes. Fields such as
 * str, json, jobj and objectsSR are shared by all these paths, so each path overwrites the others'
 * values.
 */
package app.hellothere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements LocationListener {

	/**
	 * SecureRandom seeds the per-process number below; the statics are computed once when the
	 * class loads, so the number survives activity re-creation within the same process.
	 */
	static Random myRandom = new SecureRandom();
	static int SR1 = myRandom.nextInt(1000000000)+1;
	static int SR2 = myRandom.nextInt(10000)+1;
	/**
	 * The product uses int arithmetic, which wraps on overflow. For example, 1,000,000,000 ×
	 * 10,000 does not fit in an int, so SR can be any int value, including a negative one.
	 */
	static int SR = SR1 * SR2;

	/**
	 * Coordinates start at 0.0 and "0", so requests sent before any fix carry lat=0 and lon=0.
	 * onCreate and onLocationChanged keep the string forms in step with the doubles.
	 */
	double lat = 0.0, lng = 0.0;
	String sLng = "0", sLat = "0";
	/**
	 * lastMessage holds SR+message of the newest entry seen by the timer and is used to decide
	 * whether to play the sound. sSR is SR as text, sent with every post.
	 */
	String lastMessage = "", sSR = SR + "";
	static InputStream is = null;
	static JSONObject jobj = null;
	/**
	 * objectsSR is written by the parsing loops and also by every adapter getView call. After the
	 * list renders, it holds the SR of the last row drawn, not the last row parsed.
	 */
	String objectsSR = "", objectsMessage = "";
	Location location = null;
	Button send, get;
	Geocoder geocoder;
	/**
	 * Starts as an empty array, so a failed first parse leaves zero rows instead of a null.
	 */
	JSONArray json = new JSONArray();
	JSONObject jObject;
	ListView list1;
	List<Address> user = null;
	private LocationManager lm;
	String bestProvider;
	/**
	 * Static so the static performRequestAsString can write the POST response into it. Its text is
	 * also what the send button reads as the outgoing message.
	 */
	static TextView message;
	/**
	 * Doubles as a flag ("n" marks the no-network start) and as the cleaned outgoing message. The
	 * parsing loops reset it to "".
	 */
	String str, internet;
	JSONArray jArray;
	static int soundID;
	static SoundPool soundPool;
	CountDownTimer timer;
	/**
	 * 1 while a countdown started by the send button may still be live. onFinish resets it to 0,
	 * and onDestroy and the next send use it to decide whether to cancel.
	 */
	int running = 0;
	/**
	 * Runs the request synchronously on the calling thread, which here is always the UI thread. It
	 * returns the whole response body with line breaks removed, because readLine strips them and
	 * nothing is appended between lines. It returns null if any exception is caught or if method
	 * matches neither branch.
	 */
	public static String performRequestAsString(String strURL, String method) {
		String data = null;
		try {

			// The POST branch sends no body, and it also puts the response text into the message
			// view before returning.
			if (method == "POST") // POST METHOD
			{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				Log.e("Request_Url", "" + strURL);
				HttpPost httpPost = new HttpPost(strURL);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(isr);
				// Lines are concatenated without separators. A body of "[1,\n2]" becomes "[1,2]",
				// which is still valid JSON.
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				data = sb.toString();
				// Shutting down the connection manager after reading releases the client's
				// connections; a new client is built for each call.
				httpClient.getConnectionManager().shutdown();
				message.setText(data);
				return data;
			} else if (method == "GET") // GET METHOD
			{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				Log.e("Request_Url", "" + strURL);
				HttpGet httpGet = new HttpGet(strURL);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(isr);
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				data = sb.toString();
				httpClient.getConnectionManager().shutdown();

				return data;
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception or an unmatched method; data is still null on
		// those paths, so callers get null.
		return data;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// permitAll lets the synchronous HTTP calls run on the main thread without StrictMode
		// raising NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_main);
		// Loaded once here and reused by every "no connection" toast.
		internet = getResources().getString(R.string.quit);
		try {
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check for network connections

			NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Counts either a mobile or a Wi-Fi connection as online. Null NetworkInfo objects are
			// skipped, so a device without one of those radios still passes if the other is
			// connected.
			if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
					|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

				lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				List<String> providers = lm.getProviders(true);
				// Walks the enabled providers from last to first and registers this activity for
				// updates from each one visited (at most every 10 s or 1 m of movement). It stops
				// at the first provider that has a last-known fix, so providers earlier in the
				// list are never registered.
				for (int i = providers.size() - 1; i >= 0; i--) {
					lm.requestLocationUpdates(providers.get(i), 10000, 1, this);
					location = lm.getLastKnownLocation(providers.get(i));
					if (location != null)
						break;
				}
				// With no cached fix, the coordinates stay at their "0" defaults until
				// onLocationChanged runs.
				if (location != null) {
					lat = location.getLatitude();
					lng = location.getLongitude();
					sLng = lng + "";
					sLat = lat + "";
				}
			} else {
				// The toast is delayed 3 s and posted on this thread's Handler. finish() only asks
				// the system to close the activity, so the rest of onCreate still runs and builds
				// the views.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(MainActivity.this.getBaseContext(),
								internet, Toast.LENGTH_LONG).show();
					}
				}, 3000);
							// Marks the offline start so the initial fetch further down is
							// skipped.
							str = "n";
							finish();
			}

		} catch (Exception e) {
			// Any exception while checking connectivity or requesting locations is treated the
			// same as being offline.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(MainActivity.this.getBaseContext(),
							internet, Toast.LENGTH_LONG).show();
				}
			}, 3000);
			str = "n";
			finish();
			e.printStackTrace();

		}
		// Up to 10 streams on the music stream. Sounds are played from the load-complete callback,
		// so each ping() plays once loading finishes.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Plays the static soundID, which ping() has just set, at volume 20 on both
				// channels, priority 1, no loop and normal rate.
				soundPool.play(soundID, 20, 20, 1, 0, 1);
			}
		});
		 message = (TextView) findViewById(R.id.message);

		send = (Button) findViewById(R.id.send);
		get = (Button) findViewById(R.id.get);
		list1 = (ListView) findViewById(R.id.list1);
		message.setTextColor(Color.BLUE);
		send.setTextColor(Color.DKGRAY);
		get.setTextColor(Color.DKGRAY);

		// Initial fetch, skipped only on the offline path above.
		if (str != "n") {
			Toast.makeText(MainActivity.this.getBaseContext(),
					getResources().getString(R.string.check), Toast.LENGTH_LONG)
					.show();

			String strURL = "http://www.chatserver.example/gethello.php?lon="
					+ sLng + "&lat=" + sLat;
			String datas = performRequestAsString(strURL, "GET");
			try {
				// If the request returned null or the text is not a JSON array, the exception is
				// caught and json keeps its previous contents.
				json = new JSONArray(datas);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		
			try {

				final String[] messageList = new String[json.length()];
				final String[] formatList = new String[json.length()];
				// Holds distinct SR values in order of first appearance, with 50 slots. Only the
				// first 10 slots pick a color, and SR values found after all 50 slots are full are
				// not recorded.
				final String[] userList = new String[50];
		
				for (int i = 0; i < json.length(); i++) {
					jobj = json.getJSONObject(i);

					objectsSR = jobj.getString("SR");
					objectsMessage = jobj.getString("message");
					str = "";
					int di = 0;
					// Linear scan: it stops at the existing slot holding this SR or fills the
					// first empty slot. For rows with SR values A, B, A, C, the result is [A, B,
					// C, null, …].
					while (di < 50) {
						if (!objectsSR.equals(userList[di])) {
							if (userList[di] == null) {
								userList[di] = objectsSR;
								break;
							} else {
								di++;
							}
						} else {
							break;
						}

					}
					messageList[i] = objectsMessage;
					formatList[i] = objectsSR;

				}
				// messageList supplies the row text. getView looks up the same position in
				// formatList to get that row's SR and colors the row by its slot in userList.
				list1.setAdapter(new ArrayAdapter<String>(getApplicationContext(),				         
						R.layout.dict_list, messageList) {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, convertView,
								parent);
						// Writes the shared activity field, not a local variable.
						objectsSR = formatList[position];
						// Slot index picks the colors. For example, with userList [A, B, …], rows
						// from A are blue on light gray (slot 0) and rows from B are black on
						// green (slot 1). SR values in slot 10 or later fall to cyan on dark gray.
						if (objectsSR.equals(userList[1])) {

							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLACK);
							((TextView) view).setBackgroundColor(Color.GREEN);

						} else if (objectsSR.equals(userList[2])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.WHITE);
							((TextView) view).setBackgroundColor(Color.BLUE);
						} else if (objectsSR.equals(userList[3])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLACK);
							((TextView) view).setBackgroundColor(Color.CYAN);
						} else if (objectsSR.equals(userList[4])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLACK);
							((TextView) view).setBackgroundColor(Color.YELLOW);
						} else if (objectsSR.equals(userList[5])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.WHITE);
							((TextView) view).setBackgroundColor(Color.RED);
						} else if (objectsSR.equals(userList[6])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLACK);
							((TextView) view).setBackgroundColor(Color.LTGRAY);
						} else if (objectsSR.equals(userList[7])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.WHITE);
							((TextView) view).setBackgroundColor(Color.DKGRAY);
						} else if (objectsSR.equals(userList[8])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.WHITE);
							((TextView) view).setBackgroundColor(Color.BLACK);
						} else if (objectsSR.equals(userList[9])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLACK);
							((TextView) view).setBackgroundColor(Color.WHITE);
						} else if (objectsSR.equals(userList[0])) {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.BLUE);
							((TextView) view).setBackgroundColor(Color.LTGRAY);
						} else {
							((TextView) view).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							((TextView) view).setTextColor(Color.CYAN);
							((TextView) view).setBackgroundColor(Color.DKGRAY);
						}

						return view;
					}
				});

			} catch (JSONException je) {
				je.printStackTrace();
			}
			// Scrolls to the last row so the newest entry, at the end of the array, is visible.
			list1.setSelection(json.length() - 1);

		}

		send.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(MainActivity.this.getBaseContext(),
						getResources().getString(R.string.send), Toast.LENGTH_LONG)
						.show();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(message.getWindowToken(), 0);

				ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				
				// Check for network connections

				NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Being offline only shows a toast; the code below still tries the request, and
				// performRequestAsString catches the resulting failure and returns null.
				if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
						|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
				} else {
					Toast.makeText(MainActivity.this.getBaseContext(),
							internet, Toast.LENGTH_LONG) .show();
				}
				// Lower-cases the text, turns line breaks and %, #, &, ^, | and backslash into
				// spaces, and drops quotes and backticks. Two words are then swapped for symbol
				// strings before encoding.
				str = message.getText().toString().toLowerCase();
				str = str.replace("%", " ");
				str = str.replace("\r", " ");
				str = str.replace("\n", " ");

				str = str.replace("\"", "");
				str = str.replace("'", "");
				str = str.replace("#", " ");
				str = str.replace("`", "");
				str = str.replace("&", " ");
				str = str.replace("^", " ");
				str = str.replace("|", " ");
				str = str.replace("\\", " ");
				str = str.replace("\\", " ");
				str = str.replace("fuck", ":~@!");
				str = str.replace("cunt", "@:P~");
				str = str.trim();
				// Uri.encode keeps spaces as they are and percent-encodes other reserved
				// characters. The two replaces then turn a double space into one %20 and each
				// remaining space into %20. For example, "a  b c" becomes "a%20b%20c".
				str = Uri.encode(str, " ");
				str = str.replace("  ", "%20");
				str = str.replace(" ", "%20");

				String strURL = "http://www.chatserver.example/posthello.php?sr="
						+ sSR + "&message=" + str + "&lat=" + sLat + "&lon="
						+ sLng;
				// Input that trims to nothing, such as "%%", sends no request, but the field is
				// still cleared and the timer still restarts.
				if (str.length() == 0)
					;
				else
				{
					
					performRequestAsString(strURL, "GET");
				}
				message.setText("");
			
				// Cancelling the running countdown first keeps only one polling timer active per
				// activity.
				if (running == 1) {
					timer.cancel();
				}
				running = 1;
				// 600,000 ms total with a 60,000 ms interval, so onTick refetches roughly ten
				// times over ten minutes.
				timer = new CountDownTimer(600000, 60000) {
					@Override
					public void onTick(long millisUntilFinished) {
						String strURL = "http://www.chatserver.example/gethello.php?lon="
								+ sLng + "&lat=" + sLat;

						String datas = performRequestAsString(strURL, "GET");
						try {
							json = new JSONArray(datas);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						
						try {

							final String[] messageList = new String[json.length()];
							final String[] formatList = new String[json.length()];
							final String[] userList = new String[50];

							for (int i = 0; i < json.length(); i++) {
								jobj = json.getJSONObject(i);
								objectsSR = jobj.getString("SR");
								objectsMessage = jobj.getString("message");
								str = "";
								int di = 0;
								while (di < 50) {
									if (!objectsSR.equals(userList[di])) {
										if (userList[di] == null) {
											userList[di] = objectsSR;
											break;
										} else {
											di++;
										}
									} else {
										break;
									}

								}
								messageList[i] = objectsMessage;
								formatList[i] = objectsSR;

							}
							// Compares the last parsed row before setAdapter runs, because getView
							// later overwrites objectsSR. If the array is empty, the loop leaves
							// objectsSR and objectsMessage at their previous values, so no sound
							// plays.
							if (!(lastMessage.equals(objectsSR + objectsMessage))) {
								ping();
							}
							lastMessage = objectsSR + objectsMessage;
							list1.setAdapter(new ArrayAdapter<String>(
									getApplicationContext(),
									R.layout.dict_list, messageList) {

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent) {
									View view = super.getView(position,
											convertView, parent);
									objectsSR = formatList[position];
									if (objectsSR.equals(userList[1])) {

										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLACK);
										((TextView) view)
												.setBackgroundColor(Color.GREEN);

									} else if (objectsSR.equals(userList[2])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.WHITE);
										((TextView) view)
												.setBackgroundColor(Color.BLUE);
									} else if (objectsSR.equals(userList[3])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLACK);
										((TextView) view)
												.setBackgroundColor(Color.CYAN);
									} else if (objectsSR.equals(userList[4])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLACK);
										((TextView) view)
												.setBackgroundColor(Color.YELLOW);
									} else if (objectsSR.equals(userList[5])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.WHITE);
										((TextView) view)
												.setBackgroundColor(Color.RED);
									} else if (objectsSR.equals(userList[6])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLACK);
										((TextView) view)
												.setBackgroundColor(Color.LTGRAY);
									} else if (objectsSR.equals(userList[7])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.WHITE);
										((TextView) view)
												.setBackgroundColor(Color.DKGRAY);
									} else if (objectsSR.equals(userList[8])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.WHITE);
										((TextView) view)
												.setBackgroundColor(Color.BLACK);
									} else if (objectsSR.equals(userList[9])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLACK);
										((TextView) view)
												.setBackgroundColor(Color.WHITE);
									} else if (objectsSR.equals(userList[0])) {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.BLUE);
										((TextView) view)
												.setBackgroundColor(Color.LTGRAY);
									} else {
										((TextView) view)
												.setTypeface(Typeface.DEFAULT,
														Typeface.NORMAL);
										((TextView) view)
												.setTextColor(Color.CYAN);
										((TextView) view)
												.setBackgroundColor(Color.DKGRAY);
									}

									return view;
								}
							});

						} catch (JSONException je) {
							je.printStackTrace();
						}
						list1.setSelection(json.length() - 1);

					}

					// Clears the flag so the next send or onDestroy does not cancel a timer that
					// has already finished.
					public void onFinish() {
						running = 0;
					}

				};
				timer.start();

			}

		});

		// Long press opens the activity class app.hellothere.there in this package; returning true
		// keeps the plain click handler from also firing.
		get.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Intent i = new Intent();
				i.setClassName("app.hellothere", "app.hellothere.there");
				startActivity(i);
				return true;

			}
		});

		// Manual refresh: it hides the keyboard, warns if offline, plays the sound at once and
		// rebuilds the list the same way as onCreate does.
		get.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(message.getWindowToken(), 0);

				ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// Check for network connections

				NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
						|| (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
				} else {
					Toast.makeText(MainActivity.this.getBaseContext(),
							internet, Toast.LENGTH_LONG) .show();

				}
				Toast.makeText(MainActivity.this.getBaseContext(), getResources().getString(R.string.check),
						Toast.LENGTH_LONG).show();
				ping();
				String strURL = "http://www.chatserver.example/gethello.php?lon="
						+ sLng + "&lat=" + sLat;
				String datas = performRequestAsString(strURL, "GET");
				try {
					json = new JSONArray(datas);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			
				try {

					final String[] messageList = new String[json.length()];
					final String[] formatList = new String[json.length()];
					final String[] userList = new String[50];

					for (int i = 0; i < json.length(); i++) {
						jobj = json.getJSONObject(i);
						objectsSR = jobj.getString("SR");
						objectsMessage = jobj.getString("message");
						str = "";
						int di = 0;
						while (di < 50) {
							if (!objectsSR.equals(userList[di])) {
								if (userList[di] == null) {
									userList[di] = objectsSR;
									break;
								} else {
									di++;
								}
							} else {
								break;
							}

						}
						messageList[i] = objectsMessage;
						formatList[i] = objectsSR;

					}

					list1.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(), R.layout.dict_list,
							messageList) {

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View view = super.getView(position, convertView,
									parent);
							objectsSR = formatList[position];
							if (objectsSR.equals(userList[1])) {

								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLACK);
								((TextView) view).setBackgroundColor(Color.GREEN);

							} else if (objectsSR.equals(userList[2])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.WHITE);
								((TextView) view).setBackgroundColor(Color.BLUE);
							} else if (objectsSR.equals(userList[3])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLACK);
								((TextView) view).setBackgroundColor(Color.CYAN);
							} else if (objectsSR.equals(userList[4])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLACK);
								((TextView) view).setBackgroundColor(Color.YELLOW);
							} else if (objectsSR.equals(userList[5])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.WHITE);
								((TextView) view).setBackgroundColor(Color.RED);
							} else if (objectsSR.equals(userList[6])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLACK);
								((TextView) view).setBackgroundColor(Color.LTGRAY);
							} else if (objectsSR.equals(userList[7])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.WHITE);
								((TextView) view)
										.setBackgroundColor(Color.DKGRAY);
							} else if (objectsSR.equals(userList[8])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.WHITE);
								((TextView) view)
										.setBackgroundColor(Color.BLACK);
							} else if (objectsSR.equals(userList[9])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLACK);
								((TextView) view)
										.setBackgroundColor(Color.WHITE);
							} else if (objectsSR.equals(userList[0])) {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.BLUE);
								((TextView) view).setBackgroundColor(Color.LTGRAY);
							} else {
								((TextView) view).setTypeface(Typeface.DEFAULT,
										Typeface.NORMAL);
								((TextView) view).setTextColor(Color.CYAN);
								((TextView) view).setBackgroundColor(Color.DKGRAY);
							}

							return view;
						}
					});

				} catch (JSONException je) {
					je.printStackTrace();
				}
				list1.setSelection(json.length() - 1);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// lm is only assigned on the online path, hence the null check before removing location
		// updates.
		if (lm != null)
			lm.removeUpdates(this);
		if (running == 1)
			timer.cancel();
		// soundPool is created on every onCreate path, so releasing it here does not depend on the
		// network check.
		soundPool.release();
	}

	private void ping() {
		// Unloads the previous sample before loading the new one, so each call keeps at most one
		// loaded copy. Playback happens later, in the load-complete listener.
		soundPool.unload(soundID);
		soundID = soundPool.load(this, R.raw.ting, 1);
	}

	/**
	 * Called for each provider registered in onCreate. The string forms updated here are the ones
	 * later requests read, so a new fix takes effect on the next send or fetch.
	 */
	public void onLocationChanged(Location location) {
		lat = location.getLatitude();
		lng = location.getLongitude();
		sLng = lng + "";
		sLat = lat + "";

	}

	/**
	 * Provider status and enable/disable events are ignored; only new fixes change state.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
