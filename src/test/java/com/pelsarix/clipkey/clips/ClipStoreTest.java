/*
 * Tests the clip store's persistence by writing JSON arrays directly into the clipboardManager
 * shared preferences and reading them back through a newly built store. Normal clips, global pins
 * and pins tied to an app are each kept under their own key. The tests cover how each kind comes
 * back and how the auto-clear age in the default preferences prunes normal clips on read. They
 * also cover how unreadable entries are skipped and how bare strings are accepted.
 */
package com.pelsarix.clipkey.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.FreshProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(FreshProcessRunner.class)
public class ClipStoreTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final SharedPreferences stored = Application.getContext().getSharedPreferences("clipboardManager", Context.MODE_PRIVATE);

    /** A new store on the same shared preferences, as after a restart of the program. */
    private static ClipStore restart() throws Exception {
        Constructor<ClipStore> constructor = ClipStore.class.getDeclaredConstructor();
        // setAccessible lets the test call the constructor whatever its access level, which gives
        // a second store beside INSTANCE that loads from the same preferences.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setAutoClearHours(int hours) {
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit()
                .putInt("pref_autoClearClipboardEntriesMaxAge", hours).apply();
    }

    /**
     * createdOn is now minus ageMs, so an age of 2 * HOUR dates the clip two hours back. The
     * content is inserted unescaped and must not contain quotes.
     */
    private static String clip(String content, long ageMs) {
        return "{\"content\":\"" + content + "\",\"createdOn\":" + (System.currentTimeMillis() - ageMs) + "}";
    }

    private static List<String> texts(ClipStore.ClipSnapshot snapshot) {
        List<String> texts = new ArrayList<>();
        for (Clip clip : snapshot.getClips()) {
            texts.add(clip.getContent() + (clip.getApp() == null ? "" : "@" + clip.getApp().getLabel()));
        }
        return texts;
    }

    @Test
    public void clipsOfEveryKindSurviveARestart() throws Exception {
        ClipStore store = ClipStore.INSTANCE;
        store.addFromClipData(ClipData.newPlainText("l", "pinned"));
        store.addFromClipData(ClipData.newPlainText("l", "in app"));
        store.addFromClipData(ClipData.newPlainText("l", "normal"));
        PinnedApp notes = new PinnedApp("com.example.notes", "Notes");
        List<Clip> copied = new ArrayList<>();
        // Normal clips come newest first, so copied holds normal, in app, pinned, and index 2 is
        // the first clip added.
        for (Clip clip : store.getNormalClips().getClips()) {
            copied.add(clip);
        }
        store.pinClip(copied.get(2));
        store.pinClipInApp(copied.get(1), notes);

        ClipStore restarted = restart();
        assertEquals(Arrays.asList("normal"), texts(restarted.getNormalClips()));
        // The query passes an empty label, yet the label stored with the pin comes back. Clips
        // pinned in the app come before global pins.
        assertEquals(Arrays.asList("in app@Notes", "pinned"),
                texts(restarted.getPinnedClips(new PinnedApp("com.example.notes", ""))));
        // Another app sees only the global pin.
        assertEquals(Arrays.asList("pinned"), texts(restarted.getPinnedClips(new PinnedApp("com.example.mail", "Mail"))));
    }

    @Test
    public void oldNormalClipsGoOnTheNextReadOnceAutoClearIsOn() throws Exception {
        stored.edit().putString("STORAGE_KEY_CLIPS", "[" + clip("new", 0) + "," + clip("old", 2 * HOUR) + "]")
                .putString("STORAGE_KEY_PINNED_CLIPS", "[" + clip("old pin", 500 * HOUR) + "]").apply();
        ClipStore store = restart();
        // With no auto-clear setting, the two-hour-old clip is still read.
        assertEquals(Arrays.asList("new", "old"), texts(store.getNormalClips()));

        setAutoClearHours(1);
        // A one-hour limit drops the two-hour clip on the next read, and the pruned list is
        // written back, as the raw string shows.
        assertEquals(Arrays.asList("new"), texts(store.getNormalClips()));
        assertFalse(stored.getString("STORAGE_KEY_CLIPS", "").contains("old"));
        store = restart();
        assertEquals(Arrays.asList("new"), texts(store.getNormalClips()));
        // The 500-hour pin survives, so the age limit prunes only normal clips.
        assertEquals(Arrays.asList("old pin"), texts(store.getPinnedClips(new PinnedApp("a", "A"))));
    }

    @Test
    public void anUnreadableStoredEntryIsSkippedAndTheOtherClipsStayAndAreKept() throws Exception {
        // The first pinned entry lacks createdOn and is dropped. The in-app entry, dated at epoch
        // millisecond 1, is kept.
        stored.edit().putString("STORAGE_KEY_PINNED_CLIPS", "[{\"content\":\"no date\"}," + clip("pin", 0) + "]")
                .putString("STORAGE_KEY_PINNED_IN_APP_CLIPS", "[{\"content\":\"in app\",\"createdOn\":1,"
                        + "\"pinnedInAppPackage\":\"a\",\"pinnedInAppLabel\":\"A\"}]")
                .putString("STORAGE_KEY_CLIPS", "[" + clip("normal", 0) + "]").apply();
        ClipStore store = restart();
        assertEquals(Arrays.asList("in app@A", "pin"), texts(store.getPinnedClips(new PinnedApp("a", "A"))));

        store.addFromClipData(ClipData.newPlainText("l", "new"));
        // Saving after a new copy keeps the earlier normal clip in storage beside the new one.
        assertEquals(Arrays.asList("new", "normal"), texts(restart().getNormalClips()));
    }

    @Test
    public void clipsExpireAfterWholeHoursOfAge() throws Exception {
        setAutoClearHours(6);
        stored.edit().putString("STORAGE_KEY_CLIPS", "[" + clip("5h59m", 6 * HOUR - 60000) + ","
                + clip("6h1m", 6 * HOUR + 60000) + "," + clip("future", -HOUR) + "]").apply();
        // With a six-hour limit, 5h59m is kept and 6h1m is dropped. A clip dated an hour ahead has
        // a negative age and is kept.
        assertEquals(Arrays.asList("5h59m", "future"), texts(restart().getNormalClips()));
    }

    @Test
    public void bareTextEntriesAreReadAsClipsOfTheLoadTime() throws Exception {
        setAutoClearHours(1);
        stored.edit().putString("STORAGE_KEY_CLIPS", "[\"bare\"," + clip("object", 0) + "]")
                .putString("STORAGE_KEY_PINNED_CLIPS", "[\"bare pin\"]").apply();
        ClipStore store = restart();
        // Bare strings count as created at load time, so the one-hour limit does not drop them.
        assertEquals(Arrays.asList("bare", "object"), texts(store.getNormalClips()));
        assertEquals(Arrays.asList("bare pin"), texts(store.getPinnedClips(new PinnedApp("a", "A"))));
    }
}
