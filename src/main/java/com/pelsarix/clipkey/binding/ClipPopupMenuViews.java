/*
 * Looks up the clip popup menu's three items, their icons, the header and the pin text once from a
 * root view, so callers read fields instead of repeating findViewById.
 */
package com.pelsarix.clipkey.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.clipkey.R;

/**
 * The views of the clip_popup_menu layout, looked up once.
 */
public final class ClipPopupMenuViews {

    public final View firstItem;
    public final View secondItem;
    public final View thirdItem;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final TextView headerText;
    public final TextView pinInAppText;

    private ClipPopupMenuViews(View root) {
        firstItem = root.findViewById(R.id.firstItem);
        secondItem = root.findViewById(R.id.secondItem);
        thirdItem = root.findViewById(R.id.thirdItem);
        // The casts throw ClassCastException if the layout puts another view type under these ids,
        // and an id missing from the root leaves its field null.
        firstIcon = (ImageView) root.findViewById(R.id.firstIcon);
        secondIcon = (ImageView) root.findViewById(R.id.secondIcon);
        thirdIcon = (ImageView) root.findViewById(R.id.thirdIcon);
        headerText = (TextView) root.findViewById(R.id.headerText);
        pinInAppText = (TextView) root.findViewById(R.id.pinInAppText);
    }

    public static ClipPopupMenuViews bind(View root) {
        return new ClipPopupMenuViews(root);
    }
}
