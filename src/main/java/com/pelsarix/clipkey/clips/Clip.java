/*
 * Immutable clipboard entry holding content, a creation date, a type and, for in-app pins only,
 * the app it is pinned to. Equality and hash use content and type alone. The same text as a normal
 * clip and as a pinned clip is therefore two distinct clips, while date and app never affect
 * equality.
 */
package com.pelsarix.clipkey.clips;

import com.pelsarix.clipkey.util.CheckUtils;

import java.util.Date;

public class Clip {

    public static enum ClipType {
        NORMAL("STORAGE_KEY_CLIPS"),
        PINNED("STORAGE_KEY_PINNED_CLIPS"),
        PINNED_IN_APP("STORAGE_KEY_PINNED_IN_APP_CLIPS"),
        ;

        /**
         * Name of the SharedPreferences key under which ClipStore reads and writes this type's
         * clips.
         */
        final String storageKey;

        ClipType(String storageKey) {
            this.storageKey = storageKey;
        }
    }

    private final CharSequence content;
    private final PinnedApp app;
    private final Date date;
    private final ClipType type;

    public Clip(CharSequence content, PinnedApp app, Date date, ClipType type) {
        this.content = CheckUtils.requireNotEmpty(content);
        this.date = CheckUtils.requireNonNull(date);
        this.type = CheckUtils.requireNonNull(type);

        if (type == ClipType.PINNED_IN_APP) {
            this.app = CheckUtils.requireNonNull(app);
        } else {
            // A supplied app is discarded here, which lets withType turn an in-app clip into a
            // PINNED one.
            this.app = null;
        }
    }

    /**
     * Returns a new in-app copy dated now and leaves this clip unchanged.
     */
    Clip pinToApp(PinnedApp app) {
        return new Clip(content, app, new Date(), ClipType.PINNED_IN_APP);
    }

    /**
     * The same type returns this clip with its original date, and a different type gives a fresh
     * copy dated now. PINNED_IN_APP is refused because no app is supplied.
     */
    Clip withType(ClipType type) {
        if (type != this.type) {
            if (type == ClipType.PINNED_IN_APP) {
                throw new IllegalArgumentException("You need to provide an appPackageName.");
            }
            return new Clip(content, app, new Date(), type);
        }
        return this;
    }

    public CharSequence getContent() {
        return content;
    }

    public PinnedApp getApp() {
        return app;
    }

    public Date getDate() {
        return date;
    }

    public ClipType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Clip clip = (Clip) o;

        return content.equals(clip.content)
            && type == clip.type;
    }

    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
