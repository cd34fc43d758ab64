/*
 * Keeps the clipboard history and pinned clips in memory and persists each clip type as a JSON
 * array string in SharedPreferences under that type's storage key. The single instance loads all
 * three types when it is constructed. Later changes go through addClip or removeClipInternal,
 * which rewrite that type's stored array via saveClips and bump a change counter. Public
 * operations then tell ClipChangeListeners when stored clips changed and ClipStoreListeners when
 * new clipboard text arrived. Readers get ClipSnapshot objects that pair a counter value with a
 * supplier reading the live lists.
 */
package com.pelsarix.clipkey.clips;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valtato.CollectIterable;
import com.valtato.base.Supplier;
import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;
import com.pelsarix.clipkey.util.CheckUtils;
import com.pelsarix.clipkey.util.SignatureUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipStore {

    public static interface ClipStoreListener {
        void onClipStoreChanged();
    }

    public static interface ClipChangeListener {
        void onClipsChanged();
    }

    /**
     * The count is fixed when the snapshot is made, while getClips and hasClips query the supplier
     * on every call, so their results reflect the store at call time.
     */
    public static class ClipSnapshot {
        private final int count;
        private final Supplier<CollectIterable<Clip>> clips;

        public ClipSnapshot(int count, Supplier<CollectIterable<Clip>> clips) {
            this.count = count;
            this.clips = clips;
        }

        public CollectIterable<Clip> getClips() {
            return clips.get();
        }

        /**
         * True only when currentCount is non-null and equal to the stored count. For example, a
         * snapshot made at count 3 answers false once a later save has moved the counter to 4.
         */
        public boolean hasCount(Integer currentCount) {
            return currentCount != null && currentCount.equals(this.count);
        }

        public boolean hasClips() {
            return !clips.get().first().isAbsent();
        }
    }

    /**
     * Created eagerly when the class initializes, so the storage load in the constructor runs then
     * and needs Application.getContext() to be usable at that point.
     */
    public static final ClipStore INSTANCE = new ClipStore();

    private final ClipKeyPreferences preferences = ClipKeyPreferences.INSTANCE;

    private final List<ClipChangeListener> clipChangeListeners = new LinkedList<>();
    private final List<ClipStoreListener> clipStoreListeners = new LinkedList<>();

    /**
     * Globally pinned clips, shown for every app.
     */
    private final BoundedClipsList pinnedClips = new BoundedClipsList();
    /**
     * Clips pinned to one app, kept in a separate list for each app.
     */
    private final PinnedInAppClips pinnedInAppClips = new PinnedInAppClips();
    /**
     * Clipboard history, the only list trimmed to the configured maximum and pruned by auto clear.
     */
    private final BoundedClipsList normalClips = new BoundedClipsList();

    /*
        Change counters, incremented whenever clips of a type are loaded or saved. Snapshots carry
        them so callers can tell whether the clips changed since.
     */
    private int pinnedCount = 0;
    private int normalCount = 0;

    private final SharedPreferences prefs = Application.getContext().getSharedPreferences("clipboardManager", Context.MODE_PRIVATE);

    private ClipStore() {
        // All field initializers, prefs included, have run before this body, so loading can read
        // storage here.
        loadFromStorage();
    }

    /**
     * An object missing content or createdOn, or an in-app entry missing its package or label,
     * throws JSONException; loadClips then skips that entry.
     */
    private Clip parseClip(JSONObject object, Clip.ClipType type) throws JSONException {
        final String content = object.getString("content");
        final PinnedApp app;
        if (type == Clip.ClipType.PINNED_IN_APP) {
            app = new PinnedApp(object.getString("pinnedInAppPackage"), object.getString("pinnedInAppLabel"));
        } else {
            app = null;
        }
        // createdOn holds epoch milliseconds, as toJson writes them with Date.getTime.
        final Date createdOn = new Date(object.getLong("createdOn"));
        return new Clip(content, app, createdOn, type);
    }

    private ClipsList clipsListFor(Clip.ClipType type) {
        // Any other type maps to normalClips; with three ClipType values, that other type is
        // NORMAL.
        return type == Clip.ClipType.PINNED ? pinnedClips :
                type == Clip.ClipType.PINNED_IN_APP ? pinnedInAppClips :
                        normalClips;
    }

    /**
     * Order matters. A stored list that is not a JSON array stops at its type: clips read before
     * it stay, and the types after it are not loaded at all.
     */
    private void loadFromStorage() {
        try {
            loadClips(Clip.ClipType.PINNED);
            loadClips(Clip.ClipType.PINNED_IN_APP);
            loadClips(Clip.ClipType.NORMAL);
        } catch (JSONException ignored) {
            // Just count what we have
        }

        // loadClips bumps a counter only for a type that ended up with clips, so this notifies
        // only when something was loaded.
        if (pinnedCount > 0 || normalCount > 0) {
            notifyChangeListeners();
        }
    }

    /**
     * PINNED and PINNED_IN_APP share pinnedCount because a pinned snapshot combines both kinds.
     */
    private void countChange(Clip.ClipType type) {
        if (type == Clip.ClipType.PINNED) {
            pinnedCount++;
        } else if (type == Clip.ClipType.PINNED_IN_APP) {
            pinnedCount++;
        } else {
            normalCount++;
        }
    }

    private JSONObject toJson(Clip clip) throws JSONException {
        final JSONObject object = new JSONObject();
        // Uses the same keys that parseClip reads, so a saved clip loads back with the same
        // fields.
        object.put("content", clip.getContent());
        object.put("createdOn", clip.getDate().getTime());
        if (clip.getType() == Clip.ClipType.PINNED_IN_APP) {
            object.put("pinnedInAppPackage", clip.getApp().getPackageName());
            object.put("pinnedInAppLabel", clip.getApp().getLabel());
        }
        return object;
    }

    private void notifyChangeListeners() {
        for (ClipChangeListener listener : clipChangeListeners) {
            listener.onClipsChanged();
        }
    }

    /**
     * Entries that are not objects are read as bare text stamped with the load time. Expired clips
     * and entries that fail to parse are skipped here but stay in storage until the next save of
     * that type.
     */
    private void loadClips(Clip.ClipType type) throws JSONException {
        final ClipsList list = clipsListFor(type);
        // A missing key reads as an empty array, so a type that was never saved loads no clips.
        final JSONArray array = new JSONArray(prefs.getString(type.storageKey, "[]"));
        Clip clip;
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            try {
                if ((object = array.optJSONObject(i)) != null) {
                    clip = parseClip(object, type);
                } else {
                    clip = new Clip(array.getString(i), null, new Date(), type);
                }
            } catch (JSONException ignored) {
                continue;
            }
            // Expired clips are filtered out here and never enter memory from storage.
            if (!preferences.isClipExpired(clip)) {
                list.add(clip);
            }
        }
        // For in-app clips, this checks whether any app has an entry.
        if (list.hasClips()) {
            countChange(type);
        }
    }

    private void notifyStoreListeners() {
        for (ClipStoreListener listener : clipStoreListeners) {
            listener.onClipStoreChanged();
        }
    }

    /**
     * Rebuilds the whole array from memory and overwrites the key. A clip whose JSON conversion
     * fails is logged and left out of storage but stays in memory.
     */
    private void saveClips(Clip.ClipType type) {
        final JSONArray array = new JSONArray();
        for (Clip clip : clipsListFor(type)) {
            if (!preferences.isClipExpired(clip)) {
                try {
                    array.put(toJson(clip));
                } catch (JSONException e) {
                    Log.e("ClipboardManager", e.getMessage(), e);
                }
            }
        }
        // apply() writes to disk asynchronously.
        prefs.edit().putString(type.storageKey, array.toString()).apply();
        // The counter moves on every save, even when the contents did not change, so earlier
        // snapshots stop matching.
        countChange(type);
    }

    /**
     * Moves or inserts the clip at the front of its type's list, saves that type and reports
     * whether anything was stored. A normal clip is skipped when its text is already pinned
     * globally: its PINNED copy equals such a pin because equality ignores the date.
     */
    private boolean addClip(Clip clip) {
        final Clip.ClipType type = clip.getType();
        boolean storeChanged = false;
        if (type != Clip.ClipType.NORMAL || !pinnedClips.containsClip(clip.withType(Clip.ClipType.PINNED))) {
            final ClipsList clips = clipsListFor(type);
            // Removing an equal clip first keeps one entry per text and type. For example, copying
            // A again into [B, A] gives [A, B].
            clips.removeFirstOccurrence(clip);
            clips.addFirst(clip);
            storeChanged = true;

            // only normal clips are trimmed to the configured maximum
            if (type == Clip.ClipType.NORMAL) {
                // The cast holds because clipsListFor returns normalClips for NORMAL.
                BoundedClipsList list = (BoundedClipsList) clips;
                list.trimTo(preferences.getMaxNumberOfStoredClips());
            }

            saveClips(type);
        }
        return storeChanged;
    }

    /**
     * Only normal clips are pruned, and only while auto clear is on. The iterator removes them in
     * place, and storage is rewritten only if something was removed.
     */
    private void removeExpired() {
        if (preferences.isAutoClearEnabled()) {
            boolean didRemove = false;

            Iterator<Clip> it = normalClips.iterator();
            while (it.hasNext()) {
                Clip clip = it.next();
                if (preferences.isClipExpired(clip)) {
                    it.remove();
                    didRemove = true;
                }
            }

            if (didRemove) {
                saveClips(Clip.ClipType.NORMAL);
            }
        }
    }

    public ClipSnapshot getNormalClips() {
        // Pruning before the snapshot means any save it triggers has already moved normalCount.
        removeExpired();
        return new ClipSnapshot(normalCount, ClipsSupplier.of(normalClips));
    }

    public ClipSnapshot getPinnedClips(PinnedApp app) {
        // No pruning happens here; the clips are joined for the given app each time the snapshot
        // is read.
        return new ClipSnapshot(pinnedCount, PinnedClipsSupplier.of(this, app));
    }

    final CollectIterable<Clip> getPinnedClipsFor(PinnedApp app) {
        // The app's in-app pins come first, then the global pins, and an app without an entry
        // contributes an empty iterable.
        return CollectIterable.concat(pinnedInAppClips.getClips(app), pinnedClips.getClips());
    }

    /**
     * Trims each item's text and skips blank items. Each remaining item goes to the front, so with
     * two items the second ends up first. clipAdded is set for any non-blank item even when
     * addClip stored nothing, so store listeners hear of it while change listeners hear only of
     * stored changes.
     */
    public void addFromClipData(ClipData data) {
        boolean storeChanged = false;
        boolean clipAdded = false;
        for (int i = 0; i < data.getItemCount(); i++) {
            final CharSequence text = SignatureUtils.nullToEmpty(data.getItemAt(i).getText()).toString()
                    .trim();
            if (text.length() != 0) {
                clipAdded = true;
                storeChanged |= addClip(new Clip(text, null, new Date(), Clip.ClipType.NORMAL));
            }
        }
        if (storeChanged) {
            notifyChangeListeners();
        }
        if (clipAdded) {
            notifyStoreListeners();
        }
    }

    private boolean removeClipInternal(Clip clip) {
        // A null clip returns false. Otherwise the clip is removed from the list of its own type,
        // and that type is saved only if something was removed.
        if (clip != null) {
            final Clip.ClipType type = clip.getType();
            final ClipsList clips = clipsListFor(type);
            if (clips.remove(clip)) {
                saveClips(type);
                return true;
            }
        }
        return false;
    }

    public void deleteClip(Clip clip) {
        if (removeClipInternal(clip)) {
            notifyChangeListeners();
        }
    }

    /**
     * Builds the in-app copy first, then removes the original from its own list and adds the copy
     * at the front of that app's list. Both steps always run, and listeners fire once if either
     * one changed anything.
     */
    public void pinClipInApp(Clip clip, PinnedApp app) {
        final Clip pinnedClip = clip.pinToApp(app);
        final boolean removed = removeClipInternal(clip);
        if (addClip(pinnedClip) | removed) {
            notifyChangeListeners();
        }
    }

    /**
     * Listeners are notified in the order they were added, and a listener added twice is notified
     * twice.
     */
    public void addStoreListener(ClipStoreListener listener) {
        clipStoreListeners.add(CheckUtils.requireNonNull(listener));
    }

    public void addChangeListener(ClipChangeListener listener) {
        clipChangeListeners.add(CheckUtils.requireNonNull(listener));
    }

    public void removeChangeListener(ClipChangeListener listener) {
        clipChangeListeners.remove(listener);
    }

    /**
     * Each list is cleared and saved only if it held clips; with includingPinned false, only the
     * history is touched. A single notification at the end covers every list.
     */
    public void clear(boolean includingPinned) {
        boolean needsUpdate = false;
        if (normalClips.hasClips()) {
            normalClips.clear();
            saveClips(Clip.ClipType.NORMAL);
            needsUpdate = true;
        }
        if (includingPinned && pinnedClips.hasClips()) {
            pinnedClips.clear();
            saveClips(Clip.ClipType.PINNED);
            needsUpdate = true;
        }
        if (includingPinned && pinnedInAppClips.hasClips()) {
            pinnedInAppClips.clear();
            saveClips(Clip.ClipType.PINNED_IN_APP);
            needsUpdate = true;
        }
        if (needsUpdate) {
            notifyChangeListeners();
        }
    }

    /**
     * For an already pinned clip, withType returns the same object, so removing and re-adding
     * moves it to the front of the pinned list. For a normal clip, its text moves from history to
     * the pinned list, and addClip does not check for existing pins for the PINNED type.
     */
    public void pinClip(Clip clip) {
        final Clip pinnedClip = clip.withType(Clip.ClipType.PINNED);
        boolean removed = removeClipInternal(clip);
        if (addClip(pinnedClip) | removed) {
            notifyChangeListeners();
        }
    }
}
