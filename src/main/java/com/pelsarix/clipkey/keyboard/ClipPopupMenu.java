/*
 * Builds and places a popup for one clip, with up to three actions and an optional app header. The
 * constructor inflates the layout, wires each row to onItemClick and styles the window. Callers
 * then set the actions or header they need and call show. Each action setter stores a Runnable and
 * makes its row visible, and a row click runs the matching Runnable and then dismisses the window.
 * show tries a drop-down under the anchor and falls back to showAtBottom if that throws.
 */
package com.pelsarix.clipkey.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.binding.ClipPopupMenuViews;
import com.pelsarix.clipkey.clips.PinnedApp;
import com.pelsarix.clipkey.util.DrawableUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * This is a dropdown menu shown after long clicking on a clip.
 */
class ClipPopupMenu {

    /**
     * Rows and icons are bound once from the inflated layout; onMenuItemClick compares clicked
     * views against these rows' ids.
     */
    private final ClipPopupMenuViews views;
    private final PopupWindow popupWindow;

    /**
     * Stays empty until a setter fills it, so clicking a row that has no action only dismisses the
     * menu.
     */
    private Optional<Runnable> firstItemAction = Optional.empty();
    private Optional<Runnable> secondItemAction = Optional.empty();
    private Optional<Runnable> thirdItemAction = Optional.empty();

    @SuppressLint("InflateParams")
    ClipPopupMenu(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root is passed because the view becomes the popup's content, not a child of an
        // existing parent.
        View popupView = inflater.inflate(R.layout.clip_popup_menu, null);

        views = ClipPopupMenuViews.bind(popupView);
        // All three listeners call the same onItemClick, which tells the rows apart by view id.
        views.firstItem.setOnClickListener(PopupFirstItemClickListener.create(this));
        views.secondItem.setOnClickListener(PopupSecondItemClickListener.create(this));
        views.thirdItem.setOnClickListener(PopupThirdItemClickListener.create(this));

        popupWindow = new PopupWindow(context, null, android.R.style.Widget_DeviceDefault_Light_PopupWindow);
        popupWindow.setContentView(popupView);
        // Clipping is turned off so the window may be placed partly off screen; enableClipToScreen
        // later asks older platforms to keep it on screen.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.clip_popup_menu_background));

        // If API >= 21 let's add an elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(Application.dpToPx(20));
        }

        // Apply theme colors to icons.
        DrawableUtils.applyPrimaryTint(views.firstIcon.getDrawable());
        DrawableUtils.applyPrimaryTint(views.secondIcon.getDrawable());
        DrawableUtils.applyPrimaryTint(views.thirdIcon.getDrawable());
    }

    /**
     * Below API 24, calls setClipToScreenEnabled through reflection, and any reflection exception
     * propagates to show, which then uses showAtBottom. On API 24 and later it does nothing, so
     * show always takes the drop-down path there.
     */
    @SuppressLint("PrivateApi")
    private void enableClipToScreen() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only for versions older than API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.getClass().getDeclaredMethod("setClipToScreenEnabled", boolean.class).invoke(popupWindow, true);
        }
    }

    /**
     * Runs the action of whichever row's id matches the clicked view and then dismisses in every
     * case, so an id that matches no row just closes the menu.
     */
    private void onMenuItemClick(View menuItem) {
        if (menuItem.getId() == views.firstItem.getId()) {
            firstItemAction.ifPresent(Runnable::run);
        } else if (menuItem.getId() == views.secondItem.getId()) {
            secondItemAction.ifPresent(Runnable::run);
        } else if (menuItem.getId() == views.thirdItem.getId()) {
            thirdItemAction.ifPresent(Runnable::run);
        }
        popupWindow.dismiss();
    }

    /**
     * Returns {width, height} in pixels. Width may be anything up to 300dp, and height is whatever
     * the content needs.
     */
    private int[] measureMenu(View menuContent) {
        // We want our menu to be at most 300dp wide but accept it being as small as possible.
        // We don't specify a height as it depends on the height of each element inside the menu.
        menuContent.measure(View.MeasureSpec.makeMeasureSpec(Application.dpToPx(300), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return new int[]{menuContent.getMeasuredWidth(), menuContent.getMeasuredHeight()};
    }

    /**
     * Returns the real display height minus the height from getMetrics, capped at 80dp, or 0 when
     * the real height is not larger. For example, 2000 px real and 1900 px reported give 100 px,
     * and if dpToPx(80) is 160 the result stays 100.
     */
    private int getMaxMenuHeight(View anchor) {
        WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int keyboardHeight = displayMetrics.heightPixels;

        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int actualScreenHeight = displayMetrics.heightPixels;

        if (actualScreenHeight <= keyboardHeight) {
            return 0;
        }

        int keyboardVisibleHeight = actualScreenHeight - keyboardHeight;

        // Use at most 80dp.
        return Math.min(keyboardVisibleHeight, Application.dpToPx(80));
    }

    /**
     * The window size is reset from measureMenu on each show, so it fits whichever rows the
     * setters made visible.
     */
    void show(View anchor) {
        // Update size of the menu.
        View menuContent = popupWindow.getContentView();
        int[] menuSize = measureMenu(menuContent);

        popupWindow.setWidth(menuSize[0]);
        popupWindow.setHeight(menuSize[1]);

        try {
            enableClipToScreen();

            // Places the popup 10 px below the anchor with no gravity; an exception thrown here
            // also lands in the catch and leads to showAtBottom.
            popupWindow.showAsDropDown(anchor, 0, 10, Gravity.NO_GRAVITY);
        } catch (Exception e) {
            Log.e("ClipPopupMenu", "Could not enable clipToScreen. Oh well. Cause: " + e.getMessage() + ".", e);

            showAtBottom(anchor);
        }
    }

    /**
     * A non-null app shows the header with its label put into the formatted string; null hides the
     * header and clears its text.
     */
    void setHeaderApp(PinnedApp app) {
        if (app != null) {
            views.headerText.setVisibility(View.VISIBLE);
            //noinspection deprecation
            views.headerText.setText(Html.fromHtml(Application.getInstance().getString(R.string.clip_popup_menu_header_text, app.getLabel())));
        } else {
            views.headerText.setVisibility(View.GONE);
            views.headerText.setText(null);
        }
    }

    /**
     * currentApp must be non-null because its label is read; the action is bound to the third row.
     */
    void setPinInAppItem(PinnedApp currentApp, Runnable action) {
        //noinspection deprecation
        views.pinInAppText.setText(Html.fromHtml(Application.getInstance().getString(R.string.clip_popup_menu_item_pin_inThisApp, currentApp.getLabel())));
        thirdItemAction = Optional.of(action);
        views.thirdItem.setVisibility(View.VISIBLE);
    }

    void setFirstItemAction(Runnable action) {
        firstItemAction = Optional.of(action);
        views.firstItem.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the menu if it's showing and reports whether it was.
     */
    boolean dismissIfShowing() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Centres the popup horizontally at the bottom, raised by getMaxMenuHeight plus 8dp; an offset
     * of 100 px plus 16 px (if 8dp is 16 px) gives y = 116.
     */
    void showAtBottom(View anchor) {
        int menuBottomY = getMaxMenuHeight(anchor);

        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, menuBottomY + Application.dpToPx(8));
    }

    void setSecondItemAction(Runnable action) {
        secondItemAction = Optional.of(action);
        views.secondItem.setVisibility(View.VISIBLE);
    }

    final void onItemClick(View view) {
        onMenuItemClick(view);
    }
}
