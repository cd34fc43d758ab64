/*
 * Tests the clear-clipboard dialog against ClipStore.INSTANCE. clear copies three clips, pins one
 * of them normally and one in the Notes app, opens the dialog, optionally ticks the
 * delete-favorites box, and presses a button. clips() joins the contents of the normal clips and
 * of the clips pinned in that app.
 */
package com.pelsarix.clipkey.preferences;

import static org.junit.Assert.*;

import android.content.ClipData;

import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.clips.Clip;
import com.pelsarix.clipkey.clips.ClipStore;
import com.pelsarix.clipkey.clips.PinnedApp;
import com.valtato.CollectIterable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshProcessRunner.class)
public class ClearClipsDialogActivityTest {

	private static final PinnedApp APP = new PinnedApp("com.example.notes", "Notes");

	/** Copies 3 clips, pins one and one in an app; then checks the box if asked and presses. */
	private static void clear(boolean checkBox, int button) {
		ClipStore store = ClipStore.INSTANCE;
		store.addFromClipData(ClipData.newPlainText("", "pinned"));
		// Each pin comes right after its clip is added, so iterator().next() is expected to return
		// the clip that was just copied.
		store.pinClip(store.getNormalClips().getClips().iterator().next());
		store.addFromClipData(ClipData.newPlainText("", "in app"));
		store.pinClipInApp(store.getNormalClips().getClips().iterator().next(), APP);
		store.addFromClipData(ClipData.newPlainText("", "normal"));
		ClearClipsDialogActivity activity = Robolectric.buildActivity(ClearClipsDialogActivity.class).setup().get();
		// This baseline, taken before any button is pressed, is what each test compares against.
		assertEquals("normal;in app;pinned;", clips());
		if (checkBox) {
			activity.findViewById(R.id.deleteFavoritesCheckbox).performClick();
		}
		activity.findViewById(button).performClick();
		// Both buttons are expected to finish the dialog.
		assertTrue(activity.isFinishing());
	}

	private static String clips() {
		StringBuilder text = new StringBuilder();
		for (Clip clip : CollectIterable.concat(ClipStore.INSTANCE.getNormalClips().getClips(),
				ClipStore.INSTANCE.getPinnedClips(APP).getClips())) {
			text.append(clip.getContent()).append(';');
		}
		return text.toString();
	}

	@Test
	public void okClearsNormalClipsOnly() {
		clear(false, R.id.okButton);
		// OK without the box leaves both the pinned clip and the in-app clip, and shows a toast.
		assertEquals("in app;pinned;", clips());
		assertEquals("Clipboard cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okWithTheBoxCheckedClearsPinnedClipsToo() {
		clear(true, R.id.okButton);
		// With the box checked, the pinned clips are removed too, which leaves nothing.
		assertEquals("", clips());
	}

	@Test
	public void cancelClearsNothing() {
		clear(true, R.id.cancelButton);
		assertEquals("normal;in app;pinned;", clips());
		// Cancel ignores the checked box and shows no toast at all.
		assertNull(ShadowToast.getLatestToast());
	}
}
