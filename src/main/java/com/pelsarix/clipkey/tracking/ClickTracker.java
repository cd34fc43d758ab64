/*
 * Singleton that turns user clicks into RateMeManager counter increments. The clip and text
 * arguments are ignored, and globe clicks are not counted.
 */
package com.pelsarix.clipkey.tracking;

import com.pelsarix.clipkey.clips.Clip;
import com.pelsarix.clipkey.rating.RateMeManager;

/**
 * Basic class for tracking clicks interested by the rate me manager
 */
public class ClickTracker {

	public static final ClickTracker INSTANCE = new ClickTracker();

	private final RateMeManager rateMeManager;

	private ClickTracker() {
		// Bound to RateMeManager.INSTANCE, so initializing this class also initializes that
		// singleton and loads its preferences.
		rateMeManager = RateMeManager.INSTANCE;
	}

	public void trackKeyboardClick() {
		rateMeManager.incrementKeyboardClicks();
	}

	public void trackDeleteClick(Clip clip) {
		rateMeManager.incrementDeleteClicks();
	}

	public void trackPasteClick(String text) {
		rateMeManager.incrementPasteClicks();
	}

	public void trackSettingsClick() {
		rateMeManager.incrementSettingsClicks();
	}

	public void trackFavoriteClick(Clip clip) {
		rateMeManager.incrementFavoriteClicks();
	}

	public void trackGlobeClick() {
	}

}
