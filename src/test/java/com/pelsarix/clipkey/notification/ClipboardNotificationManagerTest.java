/*
 * Tests the clipboard notification in its three modes, "afterCopy", "sticky" and "disabled", and
 * with the hide-icon switch. Notifications are read from Robolectric's NotificationManager shadow.
 * Clips go through the system ClipboardManager, and the main looper is idled so that listeners
 * run. Settings are changed through the real preference screen's ListPreference and
 * TwoStatePreference, so the app's change handling runs as it would for a user. assertShown checks
 * that exactly one notification is posted, its title and ongoing flag, and that its two actions
 * open the clipboard dialog and the settings screen.
 */
package com.pelsarix.clipkey.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.ClipboardMonitorService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(FreshProcessRunner.class)
public class ClipboardNotificationManagerTest {

	/** A process started with "sticky" and "hide notification icon" already stored. */
	public static class StickyHiddenStart extends Application {
		@Override
		public void onCreate() {
			// The values are stored before super.onCreate, so they already exist when the
			// application's own startup runs. The test that uses this application sets up no
			// service itself.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_notificationSetting", "sticky")
					.putBoolean("pref_hideNotificationIcon", true).commit();
			super.onCreate();
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void copy(String text) {
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
		// Idling the main looper runs the queued clipboard-change callbacks before the test looks
		// at notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PreferenceFragment openSettings() {
		// setup drives the activity to resumed, so the fragment is attached and findFragmentById
		// can find it.
		return (PreferenceFragment) Robolectric.buildActivity(ClipKeyPreferencesActivity.class).setup().get()
				.getFragmentManager().findFragmentById(R.id.preferences_fragment_container);
	}

	private static void setMode(PreferenceFragment settings, String mode) {
		((android.preference.ListPreference) settings.findPreference("pref_notificationSetting")).setValue(mode);
	}

	private static void setHideIcon(PreferenceFragment settings, boolean hide) {
		((android.preference.TwoStatePreference) settings.findPreference("pref_hideNotificationIcon")).setChecked(hide);
	}

	private static void assertOpens(Class<?> screen, PendingIntent action) throws PendingIntent.CanceledException {
		// Sending the PendingIntent and idling records the launch. getNextStartedActivity consumes
		// that launch, so each call checks exactly one started screen.
		action.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The one notification shown: title, ongoing flag, and the screens its two actions open. */
	private Notification assertShown(boolean ongoing) throws PendingIntent.CanceledException {
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("ClipKey is ready to paste", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ongoing, (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(2, n.actions.length);
		assertEquals("Clipboard", n.actions[0].title.toString());
		assertEquals("Settings", n.actions[1].title.toString());
		assertOpens(OpenClipboardDialogActivity.class, n.actions[0].actionIntent);
		assertOpens(ClipKeyPreferencesActivity.class, n.actions[1].actionIntent);
		return n;
	}

	@Test
	public void eachModeRulesAfterStartCopyAndSettingsChange() throws Exception {
		// With default settings, starting the service posts nothing. The first copy posts a
		// notification that is not ongoing.
		Robolectric.setupService(ClipboardMonitorService.class);
		assertTrue(posted().isEmpty());
		copy("first");
		assertShown(false);

		PreferenceFragment settings = openSettings();
		// Switching to sticky posts the notification at once, with no copy. A later copy still
		// leaves one ongoing notification, not two.
		setMode(settings, "sticky");
		assertShown(true);
		copy("second");
		assertShown(true);

		// Disabled removes the notification, and later copies post none.
		setMode(settings, "disabled");
		assertTrue(posted().isEmpty());
		copy("third");
		assertTrue(posted().isEmpty());

		// Going back to afterCopy posts nothing until the next copy.
		setMode(settings, "afterCopy");
		assertTrue(posted().isEmpty());
		copy("fourth");
		assertShown(false);
	}

	@Test
	@Config(application = StickyHiddenStart.class)
	public void stickyWithHiddenIconIsPostedAtStartWithMinimumPriority() throws Exception {
		// The notification is expected at minimum priority straight from startup, with no service
		// setup or copy in this test.
		assertEquals(Notification.PRIORITY_MIN, assertShown(true).priority);
	}

	@Test
	public void hideIconSwitchRepostsStickyAndRemovesAfterCopyNotification() throws Exception {
		Robolectric.setupService(ClipboardMonitorService.class);
		PreferenceFragment settings = openSettings();
		setMode(settings, "sticky");
		assertEquals(Notification.PRIORITY_DEFAULT, assertShown(true).priority);
		// Turning the hide-icon switch on reposts the sticky notification, changing its priority
		// from default to minimum.
		setHideIcon(settings, true);
		assertEquals(Notification.PRIORITY_MIN, assertShown(true).priority);

		setMode(settings, "afterCopy");
		copy("clip");
		assertEquals(Notification.PRIORITY_MIN, assertShown(false).priority);
		// In afterCopy mode, turning the switch off removes the posted notification instead of
		// reposting it. A copy of only spaces then posts nothing.
		setHideIcon(settings, false);
		assertTrue(posted().isEmpty());
		copy("   ");
		assertTrue(posted().isEmpty());
	}
}
