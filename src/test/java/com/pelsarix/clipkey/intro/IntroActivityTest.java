/*
 * Drives the five-slide intro activity through its arrows, the Back key and the toolbar menu, and
 * encodes what is on screen as compact strings. The input method enabled before launch decides
 * where it starts. With another keyboard enabled it starts on slide 0, and the last slide's button
 * opens the input method settings. With this app's keyboard enabled it moves to slide 4, whose
 * button opens the try dialog. Each click is followed by one second of main-looper idling so page
 * changes settle.
 */
package com.pelsarix.clipkey.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.billing.ClipKeyPremiumUpgradeActivity;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshProcessRunner.class)
public class IntroActivityTest {

	private IntroActivity activity;

	/** Marks the input method of the given package enabled, then launches the intro. */
	private void launchWithEnabledKeyboard(String packageName) {
		// The keyboard is enabled before setup so the activity sees it as it starts.
		InputMethodSystem.enable(packageName);
		activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// One second of simulated time lets the pager scroll and the arrow and indicator updates
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Pager position, left and right arrow visibility (0 shown, 4 hidden), indicator's enlarged dot, toolbar menu size. */
	private String seen() {
		ViewGroup indicator = activity.findViewById(R.id.slideIndicator);
		// Stays -1 if no dot is enlarged. Otherwise the last dot with a scale above 1 wins.
		int dot = -1;
		for (int i = 0; i < indicator.getChildCount(); i++) {
			dot = indicator.getChildAt(i).getScaleX() > 1 ? i : dot;
		}
		Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		return ((ViewPager) activity.findViewById(R.id.slidePager)).getCurrentItem() + " "
				+ activity.findViewById(R.id.leftArrow).getVisibility() + " "
				+ activity.findViewById(R.id.rightArrow).getVisibility() + " " + dot + " " + toolbar.getMenu().size();
	}

	/** Slide 5's title, text, button and image, then what its button starts. */
	private String lastSlide() {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
		// this finds the page at position 4.
		View slide = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.slidePager + ":4").getView();
		String seen = ((TextView) slide.findViewById(R.id.slideTitle)).getText() + "|" + ((TextView) slide.findViewById(R.id.slideText)).getText()
				+ "|" + ((TextView) slide.findViewById(R.id.enableClipKeyButton)).getText() + "|"
				+ activity.getResources().getResourceEntryName(shadowOf(((ImageView) slide.findViewById(R.id.slideImage)).getDrawable()).getCreatedFromResId());
		slide.findViewById(R.id.enableClipKeyButton).performClick();
		// getNextStartedActivity returns the intent fired by the button click, printed with its
		// action or its component.
		return seen + "|" + shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void arrowsBackIndicatorAndMenuFollowTheSlides() {
		launchWithEnabledKeyboard("com.example.otherkeyboard");
		// First slide: the left arrow is hidden, the right arrow shows, dot 0 is enlarged and the
		// toolbar menu is empty.
		assertEquals("0 4 0 0 0", seen());
		click(R.id.rightArrow);
		assertEquals("1 0 0 1 0", seen());
		click(R.id.rightArrow);
		click(R.id.rightArrow);
		click(R.id.rightArrow);
		// On the last slide the right arrow hides and the toolbar gains two menu items, settings
		// and premium.
		assertEquals("4 0 4 4 2", seen());
		assertEquals("Enable ClipKey|Turn on the ClipKey keyboard in the system settings.|Enable ClipKey|intro_slide5_screenshot|"
				+ "Intent { act=" + Settings.ACTION_INPUT_METHOD_SETTINGS + " }", lastSlide());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
		assertEquals(ClipKeyPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.clipKeyPremium));
		assertEquals(ClipKeyPremiumUpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		click(R.id.leftArrow);
		// Moving left from the last slide clears the menu again.
		assertEquals("3 0 0 3 0", seen());
		activity.onBackPressed();
		activity.onBackPressed();
		// Three Backs step from slide 3 to slide 0, one slide each, without finishing the
		// activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0 4 0 0 0", seen());
		assertFalse(activity.isFinishing());
		// On the first slide, Back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enabledKeyboardStartsOnLastSlideThatOpensTheTryDialog() {
		launchWithEnabledKeyboard(RuntimeEnvironment.getApplication().getPackageName());
		// Idles so the move to the last slide completes before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4 0 4 4 2", seen());
		assertEquals("ClipKey is ready|ClipKey is enabled. Give it a try!|Try ClipKey|intro_slide5_enabled_screenshot|"
				+ "Intent { cmp=com.pelsarix.clipkey/.intro.TryClipKeyDialogActivity }", lastSlide());
	}
}
