/*
 * Builds the clipboard keyboard panel: pinned clips and recent clipboard clips appear as buttons
 * in two flow layouts, alongside icon keys and a rate-me prompt, and taps are forwarded to a
 * KeyboardInputListener. onFinishInflate wires the child views and subscribes to the shared
 * ClipSource, whose change callback runs refreshAll. refreshAll sets key visibility from
 * KeyboardPreferences and the prompt from RateMeManager. It then rebuilds the pinned list before
 * the clipboard list, because the clipboard frame's visibility depends on whether pinned items
 * were shown. Taps, repeated presses and clip taps all pass through handleKeyClick, which does
 * nothing until setInputListener supplies a listener.
 */
package com.pelsarix.clipkey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.clipkey.actions.KeyboardActions;
import com.pelsarix.clipkey.clips.ClipItem;
import com.pelsarix.clipkey.clips.ClipSource;
import com.pelsarix.clipkey.clips.ClipStore;
import com.pelsarix.clipkey.preferences.KeyboardPreferences;
import com.pelsarix.clipkey.rating.RateMeManager;
import com.pelsarix.clipkey.util.RepeatTouchListener;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

public class KeyboardView extends LinearLayout {
    private final ClipSource defaultSource = ClipSource.INSTANCE;
    private final KeyboardPreferences preferences = KeyboardPreferences.INSTANCE;
    private final KeyboardActions keyboardActions = KeyboardActions.INSTANCE;
    private final RateMeManager rateMeManager = RateMeManager.INSTANCE;

    private KeyboardInputListener inputListener;

    /**
     * Repeating presses call handleKeyClick directly, so held keys reach the same dispatch as
     * single taps.
     */
    private final RepeatTouchListener touchListener = new RepeatTouchListener(400, 50, this::handleKeyClick);

    /**
     * While these stay null, both refresh methods skip the hash shortcut and rebuild their list.
     */
    private Integer lastPinnedHash = null;
    private Integer lastClipHash = null;

    /**
     * The constructors do no setup; all wiring waits for onFinishInflate, when the children exist.
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shown instead of clip buttons when the clipboard store is empty, using the same trailing and
     * bottom margins style as the clips.
     */
    private void addEmptyHelp(FlowLayout container) {
        TextView empty = new TextView(new ContextThemeWrapper(getContext(), R.style.HelpText), null, R.style.HelpText);
        empty.setText(R.string.emptyClipboardHelpText);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Application.dpToPx(8), Application.dpToPx(8));
        container.addView(empty, params);
    }

    /**
     * If the reflective lookup or cast fails, the error is printed and the popup still shows, just
     * without forced icons.
     */
    private void configurePopupMenu(final PopupMenu popup) {
        tintDrawable(popup.getMenu().findItem(R.id.pinClip).getIcon());
        tintDrawable(popup.getMenu().findItem(R.id.deleteClip).getIcon());
        // force the popup to show the icons of its menu items
        try {
            Field mPopupField = popup.getClass().getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) mPopupField.get(popup);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Keys passed with repeat true use the shared touch listener and fire repeatedly while held;
     * the others react once per click.
     */
    private void setupIconButton(final ImageView imageView, boolean repeat) {
        tintDrawable(imageView.getDrawable());
        if (repeat) {
            imageView.setOnTouchListener(touchListener);
        } else {
            imageView.setOnClickListener(this::onKeyTap);
        }
    }

    /**
     * Clip buttons are created without ids, so their id is View.NO_ID and they fall to the default
     * branch, which pastes the button's text. Any other id not listed here would also be cast to
     * Button.
     */
    private void handleKeyClick(View view) {
        // Taps before setInputListener, or after it is set to null, are dropped, including the
        // analytics calls.
        if (inputListener == null) return;
        switch (view.getId()) {
            case R.id.settingsButton:
                keyboardActions.onSettingsOpened();
                inputListener.onSettings();
                break;
            case R.id.keyboardButton:
                keyboardActions.onKeyboardSwitched();
                inputListener.onSwitchKeyboard();
                break;
            case R.id.cursorLeftButton:
                inputListener.onMoveCursor(-1);
                break;
            case R.id.cursorRightButton:
                inputListener.onMoveCursor(2);
                break;
            case R.id.spaceButton:
                inputListener.onSpace();
                break;
            case R.id.backspaceButton:
                inputListener.onBackspace();
                break;
            default:
                String text = ((Button) view).getText().toString();
                keyboardActions.onClipPasted(text);
                inputListener.onText(text);
                break;
        }
    }

    /**
     * Returning true consumes the long press, so the ordinary click that pastes the clip does not
     * also fire.
     */
    private boolean onClipLongClick(View view) {
        showClipMenu((Button) view, false);
        return true;
    }

    /**
     * Delete is offered for both lists; pin is hidden when the button already belongs to the
     * pinned list.
     */
    private void showClipMenu(Button button, boolean pinned) {
        final PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.AppTheme), button);
        popup.getMenuInflater().inflate(R.menu.clip_popup_menu, popup.getMenu());

        configurePopupMenu(popup);

        popup.getMenu().findItem(R.id.deleteClip).setOnMenuItemClickListener(item -> {
            String text = button.getText().toString();
            keyboardActions.onClipDeleted(text);
            defaultSource.delete(button.getText().toString());
            return true;
        });
        if (pinned) {
            popup.getMenu().findItem(R.id.pinClip).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.pinClip).setVisible(true);
            popup.getMenu().findItem(R.id.pinClip).setOnMenuItemClickListener(item -> {
                String text = button.getText().toString();
                keyboardActions.onClipPinned(text);
                defaultSource.pin(text);
                return true;
            });
        }
        popup.show();
    }

    private boolean onPinnedClipLongClick(View view) {
        showClipMenu((Button) view, true);
        return true;
    }

    private void handleRateMeClick(View view) {
        // Each branch stores the status before refreshAll, so the refresh that follows reads the
        // new status; rateApp runs only after the panel has refreshed.
        if (view.getId() == R.id.rateMeNever) {
            rateMeManager.setStatus("neverShow");
            refreshAll();
        } else if (view.getId() == R.id.rateMeNow) {
            rateMeManager.setStatus("alreadyShown");
            refreshAll();
            Application.rateApp();
        } else if (view.getId() == R.id.rateMeLater) {
            rateMeManager.setStatus("remindLater");
            refreshAll();
        }
    }

    /**
     * Clears the container and recreates every button, so each call costs a full rebuild; the
     * caller picks the long-click handler that decides which menu variant appears.
     */
    private void populateClips(FlowLayout container, Collection<ClipItem> clips, OnLongClickListener listener) {
        container.removeAllViews();
        for (ClipItem clipItem : clips) {
            Button buttonView = new Button(new ContextThemeWrapper(getContext(), R.style.ClipButton), null, R.style.ClipButton);
            buttonView.setText(clipItem.getText());
            buttonView.setOnClickListener(this::onKeyTap);
            buttonView.setOnLongClickListener(listener);
            // Long clips are cut to two lines with an ellipsis at the end, but the full text is
            // what gets pasted.
            buttonView.setMaxLines(2);
            buttonView.setEllipsize(TextUtils.TruncateAt.END);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, Application.dpToPx(8), Application.dpToPx(12));
            container.addView(buttonView, params);
        }
    }

    /**
     * The pinned argument is the result of refreshPinnedItems. With an empty clipboard and pinned
     * items shown, the whole clipboard frame is hidden; with neither, the frame stays visible
     * holding the help text.
     */
    private void refreshClipboardItems(boolean pinned) {
        ClipStore clipStore = defaultSource.getClipboard();

        // check the hash to avoid resetting the list; lastClipHash is never set, so the clipboard
        // list is rebuilt on every refresh
        if (lastClipHash != null && lastClipHash.equals(clipStore.getHash())) {
            return;
        }

        View clipAndPinnedSeparator = findViewById(R.id.clipboardItemsContainerFrame);
        FlowLayout container = (FlowLayout) findViewById(R.id.clipboardItemsContainer);

        clipAndPinnedSeparator.setVisibility(View.VISIBLE);

        Collection<ClipItem> clips = clipStore.getItems();
        if (clips.isEmpty()) {
            // Example: 2 pinned clips and 0 clipboard clips hides this frame; 0 and 0 shows it
            // with help text.
            if (pinned) clipAndPinnedSeparator.setVisibility(View.GONE);
            container.removeAllViews();
            addEmptyHelp(container);
            return;
        }

        populateClips(container, clips, this::onClipLongClick);
    }

    /**
     * returns true if items have been displayed
     */
    private boolean refreshPinnedItems() {
        View pinnedSeparator = findViewById(R.id.pinnedItemsContainerFrame);
        FlowLayout container = (FlowLayout) findViewById(R.id.pinnedItemsContainer);

        ClipStore clipStore = defaultSource.getPinned();
        // checking the hash to see if anything has changed; lastPinnedHash is never set, so the
        // pinned list is rebuilt on every refresh
        if (lastPinnedHash != null && lastPinnedHash.equals(clipStore.getHash())) {
            // On an unchanged store, the current separator visibility stands in for the last
            // result.
            return pinnedSeparator.getVisibility() != View.GONE;
        }

        Collection<ClipItem> pinnedItems = clipStore.getItems();

        // An empty store clears old buttons and hides the frame, and returning false lets the
        // clipboard list show its help text.
        if (pinnedItems.isEmpty()) {
            container.removeAllViews();
            pinnedSeparator.setVisibility(View.GONE);
            return false;
        }

        pinnedSeparator.setVisibility(View.VISIBLE);

        populateClips(container, pinnedItems, this::onPinnedClipLongClick);
        return true;
    }

    private void tintDrawable(Drawable drawable) {
        DrawableCompat.setTint(drawable, getContext().getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * Every key whose preference value is absent is hidden. Both cursor keys follow the single
     * cursors value, so they always appear or disappear together.
     */
    private void updateKeyVisibility() {
        Set<String> keys = preferences.getKeyboardKeys();
        findViewById(R.id.backspaceButton).setVisibility(keys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysBackspace)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.spaceButton).setVisibility(keys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysSpace)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.cursorLeftButton).setVisibility(keys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysCursors)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.cursorRightButton).setVisibility(keys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysCursors)) ? View.VISIBLE : View.GONE);
    }

    private void updateRateMeVisibility() {
        boolean visible = rateMeManager.shouldShow();
        findViewById(R.id.rateMeDialog).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also called after each rate-me choice and on each clip source change.
     */
    public void refreshAll() {
        updateKeyVisibility();
        updateRateMeVisibility();
        refreshClipboardItems(refreshPinnedItems());
    }

    @Override
    protected void onFinishInflate() {
        setupIconButton((ImageView) findViewById(R.id.settingsButton), false);
        setupIconButton((ImageView) findViewById(R.id.keyboardButton), false);
        setupIconButton((ImageView) findViewById(R.id.cursorLeftButton), true);
        setupIconButton((ImageView) findViewById(R.id.cursorRightButton), true);
        setupIconButton((ImageView) findViewById(R.id.spaceButton), true);
        setupIconButton((ImageView) findViewById(R.id.backspaceButton), true);

        findViewById(R.id.rateMeNever).setOnClickListener(this::onRateMeNeverClick);
        findViewById(R.id.rateMeLater).setOnClickListener(this::onRateMeLaterClick);
        findViewById(R.id.rateMeNow).setOnClickListener(this::onRateMeNowClick);

        tintDrawable(((ImageView) findViewById(R.id.starIcon)).getDrawable());
        tintDrawable(((ImageView) findViewById(R.id.clipIcon)).getDrawable());

        // Any change in the clip source triggers a full refresh of keys, the rate-me dialog and
        // both lists. The listener is added on every inflation and never removed, so a replaced
        // view stays registered on the singleton; ClipSource, not in this tree, shows no removal.
        defaultSource.addListener(this::onClipboardChanged);
    }

    /**
     * Replacing the listener redirects all later key and clip taps.
     */
    public void setInputListener(KeyboardInputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * The three rate-me handlers share handleRateMeClick, which tells them apart by view id.
     */
    void onRateMeNeverClick(View view) {
        handleRateMeClick(view);
    }

    void onRateMeLaterClick(View view) {
        handleRateMeClick(view);
    }

    void onRateMeNowClick(View view) {
        handleRateMeClick(view);
    }

    /**
     * Rebuilds the whole panel, not only the clip lists, on each source change.
     */
    void onClipboardChanged() {
        refreshAll();
    }

    /**
     * Plain clicks from the non-repeating keys and from clip buttons arrive here.
     */
    void onKeyTap(View view) {
        handleKeyClick(view);
    }
}
