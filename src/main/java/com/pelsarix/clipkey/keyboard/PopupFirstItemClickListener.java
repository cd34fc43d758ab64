/*
 * Sends a click on the menu's first row to ClipPopupMenu.onItemClick, which runs the stored action
 * by view id and then dismisses the popup.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class PopupFirstItemClickListener implements View.OnClickListener {

    private final ClipPopupMenu popupMenu;

    private PopupFirstItemClickListener(ClipPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    static View.OnClickListener create(ClipPopupMenu popupMenu) {
        return new PopupFirstItemClickListener(popupMenu);
    }

    @Override
    public void onClick(View view) {
        popupMenu.onItemClick(view);
    }
}
