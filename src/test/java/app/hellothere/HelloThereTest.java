/*
 * Runs the app's activities under Robolectric against an in-memory ChatServer, started afresh for
 * each test, with the phone placed at 51.5, -0.1. Tests seed other phones' messages through post,
 * act on the activity's views, and then check two things: what the server holds, read through
 * fetch, and what the list shows, read through rows. Network state and position are set through
 * Robolectric shadows. The main looper's clock moves only when idle is called, so scheduled work
 * such as the minute refresh runs only then.
 */
package app.hellothere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the app, through its own activities as Android joins them, against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelloThereTest {
	/**
	 * post and fetch build their URLs on this base; the app's own sends show up in fetch, so the
	 * app reaches the same server.
	 */
	private static final String SERVER = "http://www.chatserver.example/";
	private ChatServer chat;
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Each test gets an empty server; it binds port 80, so stopServer must run before the next
	 * start can bind again.
	 */
	@Before
	public void startServer() throws Exception {
		chat = ChatServer.start();
		// Most fetch calls and post positions below use this same point, so they fall inside
		// ChatServer.NEAR of the phone.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.5, -0.1));
	}

	@After
	public void stopServer() {
		chat.stop();
	}

	@Test
	public void launchOnlineStartsMainActivity() {
		splash splash = Robolectric.buildActivity(splash.class).setup().get();
		// Online, splash hands over to MainActivity and finishes itself.
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchOfflineClosesWithToast() {
		offline();
		splash splash = Robolectric.buildActivity(splash.class).setup().get();
		// Offline, splash starts nothing and closes with a toast instead.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("No internet... closing"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void opensWithNearbyMessagesColouredBySender() throws Exception {
		// With NEAR at 0.5 degrees, both 51.6, -0.2 and 51.4, 0.3 are in range of 51.5, -0.1
		// (differences of at most 0.4). Paris at 48.8, 2.3 is not, so 3 + 10 = 13 rows are
		// expected.
		post("11", "hi", 51.6, -0.2);
		post("22", "hello", 51.4, 0.3);
		post("11", "how are you", 51.5, -0.1);
		post("33", "far away", 48.8, 2.3);
		for (int i = 0; i < 10; i++) {
			post("33", "more " + i, 51.5, -0.1);
		}
		MainActivity main = openMain();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.check)));
		assertEquals(List.of("hi", "hello", "how are you", "more 0"), rows(main).subList(0, 4));
		assertEquals(13, rows(main).size());
		// Each sender keeps one colour pair: 11 gets blue on light grey, 22 black on green, 33
		// white on blue.
		assertRow(main, 0, Color.BLUE, Color.LTGRAY);
		assertRow(main, 1, Color.BLACK, Color.GREEN);
		assertRow(main, 2, Color.BLUE, Color.LTGRAY);
		assertRow(main, 3, Color.WHITE, Color.BLUE);
		// Only after the looper runs is the list scrolled to its last row, index 12 of 13.
		idle(Duration.ZERO);
		assertEquals(12, main.list1.getLastVisiblePosition());
	}

	@Test
	public void opensOfflineThenQuits() throws Exception {
		post("22", "not fetched", 0, 0);
		offline();
		// Built directly rather than through splash, so MainActivity's own connectivity check is
		// what closes it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(List.of(), rows(main));
		// The quit toast is expected only once three seconds have passed.
		idle(Duration.ofSeconds(3));
		assertEquals(app.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsRunningWhenTheServerDoesNotAnswer() throws Exception {
		post("22", "kept", 51.5, -0.1);
		MainActivity main = openMain();
		// With the server gone, a refresh keeps the rows already shown, and a fresh open neither
		// finishes nor crashes but shows no rows.
		chat.stop();
		main.get.performClick();
		assertEquals(List.of("kept"), rows(main));
		MainActivity again = openMain();
		assertFalse(again.isFinishing());
		assertEquals(List.of(), rows(again));
	}

	@Test
	public void worksWithoutAMobileRadio() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network info at all, only connected wifi, must still count as online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity main = openMain();
		assertFalse(main.isFinishing());
		say(main, "on wifi");
		main.get.performClick();
		assertEquals(List.of("on wifi"), rows(main));
	}

	@Test
	public void sendPostsClearsAndRefreshesEachMinute() throws Exception {
		MainActivity main = openMain();
		say(main, "Hello There");
		assertEquals("", main.message.getText().toString());
		// Sending lowercases the text and posts it with the activity's sSR at the phone's
		// position.
		assertEquals("[{\"SR\":\"" + main.sSR + "\",\"message\":\"hello there\"}]", fetch(51.5, -0.1).toString());
		idle(Duration.ZERO);
		assertEquals(List.of("hello there"), rows(main));
		// soundID grows only when a refresh brings new rows; the second minute brings none, so it
		// stays the same.
		int ting = MainActivity.soundID;
		assertTrue(ting > 0);
		post("22", "hello you", 51.5, -0.1);
		idle(Duration.ofMinutes(1));
		assertEquals(List.of("hello there", "hello you"), rows(main));
		assertTrue(MainActivity.soundID > ting);
		ting = MainActivity.soundID;
		idle(Duration.ofMinutes(1));
		assertEquals(ting, MainActivity.soundID);
		// Eleven minutes in, refreshing has stopped: a message posted then is still missing two
		// minutes later.
		idle(Duration.ofMinutes(9));
		post("22", "too late", 51.5, -0.1);
		idle(Duration.ofMinutes(2));
		assertEquals(2, rows(main).size());
	}

	@Test
	public void sendCleansTheText() throws Exception {
		MainActivity main = openMain();
		say(main, "Fish & chips #1");
		// Quotes, backticks, %, |, ^, backslash, & and # are stripped. Surrounding spaces are
		// trimmed while inner double spaces stay, and certain words are replaced.
		say(main, "  \"It's\" `fucking` 100% | cunt^\\  ");
		say(main, "1+1 <b> {x} [y]");
		JSONArray got = fetch(51.5, -0.1);
		assertEquals("fish  chips 1", got.getJSONObject(0).getString("message"));
		assertEquals("its :~@!ing 100  @:P~", got.getJSONObject(1).getString("message"));
		// Plus signs, angle brackets, braces and square brackets pass through unchanged.
		assertEquals("1+1 <b> {x} [y]", got.getJSONObject(2).getString("message"));
		assertEquals(3, got.length());
	}

	@Test
	public void sendDoesNotPostAnEmptyMessage() throws Exception {
		MainActivity main = openMain();
		say(main, "");
		// Empty and blank texts post nothing.
		say(main, "   ");
		assertEquals(0, fetch(51.5, -0.1).length());
	}

	@Test
	public void getRefreshesAndRings() throws Exception {
		MainActivity main = openMain();
		post("22", "new here", 51.5, -0.1);
		// Clears the launch toast so the check toast seen next comes from the click.
		ShadowToast.reset();
		main.get.performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.check)));
		assertEquals(List.of("new here"), rows(main));
		// Reports ting as loaded, after which the test expects it to have been played.
		shadowOf(MainActivity.soundPool).notifyResourceLoaded(R.raw.ting, true);
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.ting));
	}

	@Test
	public void getLongPressOpensWebPage() {
		MainActivity main = openMain();
		main.get.performLongClick();
		assertEquals(there.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webPageLoadsOnline() {
		WebView web = openThere();
		assertEquals(there.URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
		// Links within the page stay in the WebView instead of going to a browser.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, there.URL + "?p=2"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void webPageOfflineUsesCache() {
		offline();
		WebView web = openThere();
		assertEquals(there.URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
		assertTrue(ShadowToast.showedToast("Internet required"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, there.URL + "?p=2"));
		// Offline opening shows two toasts, one of them "Internet required", and loads from the
		// cache when it can.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void followsThePhonesPosition() throws Exception {
		post("22", "bonjour", 48.8, 2.3);
		MainActivity main = openMain();
		assertEquals(List.of(), rows(main));
		// Moving to 48.9, 2.4 brings the Paris message into range (0.1 off in each axis). Later
		// sends are posted at the new position too.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(48.9, 2.4));
		idle(Duration.ZERO);
		main.get.performClick();
		assertEquals(List.of("bonjour"), rows(main));
		say(main, "salut");
		assertEquals(2, fetch(48.8, 2.3).length());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A second activity built and destroyed leaves only the first one's listener, so destroy
		// removes the listener its own activity added.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}

	/** Launches the app as the launcher does and starts the activity that splash asks for. */
	private MainActivity openMain() {
		splash splash = Robolectric.buildActivity(splash.class).setup().get();
		// Feeds splash's intent to MainActivity, as the system would.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	private WebView openThere() {
		return Robolectric.buildActivity(there.class).setup().get().findViewById(R.id.webview);
	}

	private static void say(MainActivity main, String text) {
		main.message.setText(text);
		main.send.performClick();
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected and there is no active network, so any of
		// those checks reads offline.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static Location at(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<>();
		// Returns an empty list while no adapter has been set.
		for (int i = 0; main.list1.getAdapter() != null && i < main.list1.getAdapter().getCount(); i++) {
			rows.add((String) main.list1.getAdapter().getItem(i));
		}
		return rows;
	}

	private static void assertRow(MainActivity main, int position, int text, int background) {
		ListView list = main.list1;
		// Builds a fresh row view to read its text colour and ColorDrawable background.
		TextView row = (TextView) list.getAdapter().getView(position, null, list);
		assertEquals(text, row.getCurrentTextColor());
		assertEquals(background, ((ColorDrawable) row.getBackground()).getColor());
	}

	/** Another phone posting to the chat server. */
	private static void post(String sr, String text, double lat, double lon) throws Exception {
		// Only spaces are percent-encoded, so texts passed here must not contain &, # or %.
		read(SERVER + "posthello.php?sr=" + sr + "&message=" + text.replace(" ", "%20") + "&lat=" + lat + "&lon=" + lon);
	}

	private static JSONArray fetch(double lat, double lon) throws Exception {
		return new JSONArray(read(SERVER + "gethello.php?lon=" + lon + "&lat=" + lat));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body as UTF-8; it throws if the server is not running.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
