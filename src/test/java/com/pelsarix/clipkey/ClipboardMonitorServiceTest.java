/*
 * Checks that ClipboardMonitorService turns clipboard copies into ClipStore's normal clips, read
 * back as texts with the newest first; the fresh-process runner gives each test its own
 * Application and an empty store.
 */
package com.pelsarix.clipkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelsarix.clipkey.clips.Clip;
import com.pelsarix.clipkey.clips.ClipStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(FreshProcessRunner.class)
public class ClipboardMonitorServiceTest {

    private final ClipboardManager clipboard = (ClipboardManager) Application.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Texts in the store's iteration order, newest first.
     */
    private List<String> normalClips() {
        List<String> texts = new ArrayList<>();
        for (Clip clip : ClipStore.INSTANCE.getNormalClips().getClips()) {
            texts.add(clip.getContent().toString());
        }
        return texts;
    }

    @Test
    public void copiedTextIsRecordedTrimmedAndNewestFirst() {
        // Application.onCreate must already have asked the system to start the service;
        // setupService then creates it so that it listens.
        assertEquals(ClipboardMonitorService.class.getName(),
                shadowOf(Application.getInstance()).getNextStartedService().getComponent().getClassName());
        Robolectric.setupService(ClipboardMonitorService.class);

        clipboard.setPrimaryClip(ClipData.newPlainText("l", "  hello\n"));
        clipboard.setPrimaryClip(ClipData.newHtmlText("l", "world", "<b>world</b>"));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", " \t "));
        // Only the plain and HTML copies count: trimming leaves "hello", the HTML clip gives its
        // text "world", the blank text is dropped, and the image/png clip is dropped although its
        // item carries the text "png".
        clipboard.setPrimaryClip(new ClipData("l", new String[]{"image/png"}, new ClipData.Item("png")));
        assertEquals(Arrays.asList("world", "hello"), normalClips());

        // Copying a text that is already stored moves it to the front instead of adding a second
        // "hello".
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "hello"));
        assertEquals(Arrays.asList("hello", "world"), normalClips());
    }

    @Test
    public void onlyTheChosenNumberOfNewestClipsIsKept() {
        // The limit is set before the service is created; with 2, "one" is cut as the oldest of
        // three.
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit()
                .putInt("pref_maxNumberOfStoredClips", 2).apply();
        Robolectric.setupService(ClipboardMonitorService.class);

        for (String text : new String[]{"one", "two", "three"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("l", text));
        }
        assertEquals(Arrays.asList("three", "two"), normalClips());
    }

    @Test
    public void aPinnedTextCopiedAgainIsNotAddedAsNormalClip() {
        Robolectric.setupService(ClipboardMonitorService.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "pin me"));
        // Pinning takes the only clip out of the normal list, and " pin me " trims to the pinned
        // text, so only "other" is recorded.
        ClipStore.INSTANCE.pinClip(ClipStore.INSTANCE.getNormalClips().getClips().iterator().next());
        assertEquals(Arrays.asList(), normalClips());

        clipboard.setPrimaryClip(ClipData.newPlainText("l", " pin me "));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "other"));
        assertEquals(Arrays.asList("other"), normalClips());
    }
}
