/*
 * Sends a click on the menu's third row to ClipPopupMenu.onItemClick, which runs the stored action
 * by view id and then dismisses the popup.
 */
package com.pelsarix.clipkey.keyboard;

import android.view.View;

final class PopupThirdItemClickListener implements View.OnClickListener {

    private final ClipPopupMenu popupMenu;

    private PopupThirdItemClickListener(ClipPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    static View.OnClickListener create(ClipPopupMenu popupMenu) {
        return new PopupThirdItemClickListener(popupMenu);
    }

    @Override
    public void onClick(View view) {
        popupMenu.onItemClick(view);
    }
}
