/*
 * Identifies an app by package name and display label, both required at construction. Equality and
 * hash use the package name only, so one package under two labels is a single key in the per-app
 * map of PinnedInAppClips.
 */
package com.pelsarix.clipkey.clips;

import com.pelsarix.clipkey.util.CheckUtils;

public class PinnedApp {

    private final String packageName;
    private final String label;

    public PinnedApp(String packageName, String label) {
        this.packageName = CheckUtils.requireNonNull(packageName);
        this.label = CheckUtils.requireNonNull(label);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PinnedApp pinnedApp = (PinnedApp) o;

        return packageName != null ? packageName.equals(pinnedApp.packageName) : (pinnedApp.packageName == null);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

}
