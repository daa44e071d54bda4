/*
 * Launches the app as a phone would and follows each activity it starts, printing every screen's
 * name, any new toast and the rows of the main list. When the say property is set and the chain
 * ends on MainActivity, it types and sends that text, runs the looper and prints again. The server
 * is stopped even if a step throws.
 */
package app.hellothere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app on Robolectric's phone against the chat-server stand-in.
 * mvn -q test -Dtest=LaunchApp [-Dsay="hello there"]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	/**
	 * Toast count already printed, so each print reports only a toast shown since; if several
	 * appeared in between, only the latest is printed.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		ChatServer chat = ChatServer.start();
		try {
			Activity activity = Robolectric.buildActivity(splash.class).setup().get();
			print(activity);
			Intent next;
			// Each step builds the activity named in the previous one's intent, passing the intent
			// on, until one starts nothing further.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				print(activity);
			}
			String say = System.getProperty("say");
			if (say != null && activity instanceof MainActivity) {
				MainActivity main = (MainActivity) activity;
				System.out.println("> " + say);
				main.message.setText(say);
				main.send.performClick();
				// Runs the posting and refresh work queued by the send, so the printed rows
				// include it.
				shadowOf(Looper.getMainLooper()).idle();
				print(main);
			}
		} finally {
			chat.stop();
		}
	}

	private void print(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "]");
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (activity instanceof MainActivity) {
			ListAdapter rows = ((MainActivity) activity).list1.getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				System.out.println("  " + rows.getItem(i));
			}
		}
	}
}
