/*
 * Renders the clipboard keyboard: a toolbar of keys, a pinned-clip section, a normal-clip section
 * and a rate-me panel, all rebuilt by refresh from ClipStore and preferences. Key and clip clicks
 * arrive through small listener classes, and onKeyClick dispatches them by view id, sending text
 * and commands to the IME service. A long click on a clip opens a ClipPopupMenu whose actions
 * delete or pin the clip in the store. The store's change listener, registered while the view is
 * attached, then calls refresh again. setImeService must come before refresh or any clip long
 * click, since both read the current app from it.
 */
package com.pelsarix.clipkey.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.ClipKeyImeService;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.tracking.ClickTracker;
import com.pelsarix.clipkey.clips.PinnedApp;
import com.pelsarix.clipkey.clips.Clip;
import com.pelsarix.clipkey.clips.ClipStore;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;
import com.pelsarix.clipkey.rating.RateMeManager;
import com.pelsarix.clipkey.util.DrawableUtils;
import com.pelsarix.clipkey.util.RepeatTouchListener;
import com.valtato.CollectIterable;

import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The view of the keyboard. Holds the logic to update its views with the provided data.
 */
public class KeyboardView extends LinearLayout {

    /**
     * Process-wide singletons, read on every refresh and click.
     */
    private final ClipStore clipStore = ClipStore.INSTANCE;
    private final ClipKeyPreferences preferences = ClipKeyPreferences.INSTANCE;
    private final ClickTracker analytics = ClickTracker.INSTANCE;
    private final RateMeManager rateMeHelper = RateMeManager.INSTANCE;
    /**
     * Attached only to the repeat keys (cursors, space, backspace); its listener forwards to
     * onKeyboardButtonClick.
     */
    private final RepeatTouchListener touchHandler;
    /**
     * Created once so the same instance can be added in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    private final ClipStore.ClipChangeListener clipChangeListener = ClipboardChangeListener.create(this);

    /**
     * Null until setImeService is called; onKeyClick drops clicks while it is null.
     */
    private ClipKeyImeService imeService;
    /**
     * The most recently opened menu, kept so a new long click or dismissMenuIfShowing can close
     * it.
     */
    private ClipPopupMenu popupMenu;
    /**
     * Passed to snapshot.hasCount to decide whether a section can keep the buttons it already has.
     */
    private Integer lastPinnedState = null;
    private Integer lastClipState = null;

    /**
     * Each constructor gives touchHandler a listener that ends in onKeyboardButtonClick, so a
     * repeated touch runs the same key action as a click.
     */
    @SuppressWarnings("unused")
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHandler = new RepeatTouchListener(400, 50, InitialKeyClickListener.create(this));
    }

    @SuppressWarnings("unused")
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchHandler = new RepeatTouchListener(400, 50, SecondaryKeyClickListener.create(this));
    }

    @SuppressWarnings("unused")
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchHandler = new RepeatTouchListener(400, 50, TertiaryKeyClickListener.create(this));
    }

    // Setup bindings of a key button.
    private void setupImageButton(ImageView imageButton, boolean useTouch) {
        // Apply theme color to drawable.
        DrawableUtils.applyPrimaryTint(imageButton.getDrawable());

        // Repeat keys get the touch handler and the other keys get a plain click listener; the
        // globe key also gets a long-click listener.
        if (useTouch) {
            imageButton.setOnTouchListener(touchHandler);
        } else {
            imageButton.setOnClickListener(ImageButtonClickListener.create(this));
        }

        if (imageButton.getId() == R.id.globeButton) {
            // Add long-click listener to open input method keyboard selection on globe button.
            imageButton.setOnLongClickListener(GlobeLongClickListener.create(this));

        }
    }

    /**
     * Adds a themed help text to the clip container, using the same right margin as clip buttons
     * but an 8dp bottom margin instead of 12dp.
     */
    private void showEmptyClipboardHelp(FlowLayout clipboardItemsContainer) {
        TextView helpText = new TextView(new ContextThemeWrapper(getContext(), R.style.HelpText), null, R.style.HelpText);
        helpText.setText(R.string.emptyClipboardHelpText);

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Application.dpToPx(8), Application.dpToPx(8));

        clipboardItemsContainer.addView(helpText, layoutParams);
    }

    private void populateClipboardItems(final FlowLayout clipboardItemsContainer, CollectIterable<Clip> clips) {
        // Clearing first stops a rebuild from appending duplicate buttons; each clip then becomes
        // one button through addClipButton.
        clipboardItemsContainer.removeAllViews();
        clips.forEach(ClipListConsumer.create(this, clipboardItemsContainer));
    }

    /**
     * hideIfEmpty comes from updatePinnedItems and is true when pinned clips are shown, so an
     * empty normal list hides its section instead of showing only help.
     */
    private void updateClipboardItems(boolean hideIfEmpty) {
        ClipStore.ClipSnapshot snapshot = clipStore.getNormalClips();

        // Skips the rebuild when snapshot.hasCount(lastClipState) is true, leaving the current
        // buttons in place.
        if (snapshot.hasCount(lastClipState)) {
            return;
        }

        final View clipboardItemsContainerFrame = findViewById(R.id.clipboardItemsContainerFrame);
        FlowLayout clipboardItemsContainer = (FlowLayout) findViewById(R.id.clipboardItemsContainer);

        // The frame is made visible first so a section hidden by an earlier refresh comes back
        // once clips exist or help must be shown.
        clipboardItemsContainerFrame.setVisibility(View.VISIBLE);

        if (!snapshot.hasClips()) {
            // Either hide this section or show help text on how to use copy & paste with ClipKey.
            if (hideIfEmpty) {
                clipboardItemsContainerFrame.setVisibility(GONE);
            }

            // Clear the container as we won't do that with empty clip list
            clipboardItemsContainer.removeAllViews();
            // The help text is added whether or not the frame was hidden just above; only the
            // frame's visibility differs.
            showEmptyClipboardHelp(clipboardItemsContainer);
        } else {
            populateClipboardItems(clipboardItemsContainer, snapshot.getClips());
        }

    }

    /**
     * Dismisses the clip menu if it is showing, and reports whether it was.
     */
    private boolean dismissOpenMenu() {
        // Returns false when no menu has ever been created.
        return (popupMenu != null && popupMenu.dismissIfShowing());
    }

    private void updateButtonVisibility() {
        Set<String> enabledKeys = preferences.getEnabledKeyboardKeys();

        findViewById(R.id.keyboardButton).setVisibility(preferences.isShowToolbarKeyboardButton() ? View.VISIBLE : View.GONE);
        findViewById(R.id.globeButton).setVisibility(preferences.isShowToolbarGlobeButton() ? View.VISIBLE : View.GONE);
        findViewById(R.id.backspaceButton).setVisibility(enabledKeys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysBackspace)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.spaceButton).setVisibility(enabledKeys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysSpace)) ? View.VISIBLE : View.GONE);
        // Both cursor keys are controlled by the one cursors value in the enabled set.
        findViewById(R.id.cursorLeftButton).setVisibility(enabledKeys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysCursors)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.cursorRightButton).setVisibility(enabledKeys.contains(getContext().getString(R.string.clipKey_preferences_value_keyboardKeysCursors)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-read on every refresh, so a state set by a rate-me button takes effect at once.
     */
    private void updateRateMeDialog() {
        boolean shouldShowDialog = rateMeHelper.shouldShowRateDialog();

        findViewById(R.id.rateMeDialog).setVisibility(shouldShowDialog ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the clip that addClipButton stored in the tag, replaces any open menu, and picks items
     * by clip type. Delete is always offered. Pin is offered unless the clip is PINNED or
     * PINNED_IN_APP. Pin-in-app is offered when app favourites are on and the clip is not
     * PINNED_IN_APP. The app header appears only for PINNED_IN_APP. So a normal clip with the
     * preference on gets three items, while a PINNED_IN_APP clip gets delete plus the header.
     */
    private boolean showClipMenu(final View clip) {

        final Clip ourClip = (Clip) clip.getTag(R.id.KEYBOARD_VIEW_TAG_CLIP);

        // Dismiss a menu that might still be open.
        dismissOpenMenu();

        // A new menu is built on each long click, so actions bound to an earlier clip never carry
        // over.
        popupMenu = new ClipPopupMenu(getContext());

        popupMenu.setFirstItemAction(DeleteClipRunnable.create(this, ourClip));

        if (ourClip.getType() != Clip.ClipType.PINNED && ourClip.getType() != Clip.ClipType.PINNED_IN_APP) {
            popupMenu.setSecondItemAction(PinClipRunnable.create(this, ourClip));
        }

        if (preferences.isAppSpecificFavoritesEnabled() && ourClip.getType() != Clip.ClipType.PINNED_IN_APP) {
            PinnedApp activeApp = imeService.getCurrentApp();

            popupMenu.setPinInAppItem(activeApp, PinClipInAppRunnable.create(this, ourClip, activeApp));
        }

        if (ourClip.getType() == Clip.ClipType.PINNED_IN_APP) {
            popupMenu.setHeaderApp(ourClip.getApp());
        }

        popupMenu.show(clip);

        // Returning true consumes the long click, so the button's click listener does not also
        // paste the clip.
        return true;
    }

    /**
     * Each choice stores a dialog state and calls refresh, so updateRateMeDialog re-reads
     * shouldShowRateDialog; the rate-now path refreshes before it opens the rating page.
     */
    private void onRateMeButtonClick(View view) {
        if (view.getId() == R.id.rateMeNever) {
            rateMeHelper.setDialogState("neverShow");
            refresh();
        } else if (view.getId() == R.id.rateMeNow) {
            rateMeHelper.setDialogState("alreadyShown");
            refresh();
            Application.openRatingPage();
        } else if (view.getId() == R.id.rateMeLater) {
            rateMeHelper.setDialogState("remindLater");
            refresh();
        }
    }

    /**
     * Rebuilds the pinned section for the IME's current app and returns whether pinned clips are
     * showing; refresh passes that result on as hideIfEmpty.
     */
    private boolean updatePinnedItems() {
        final View pinnedItemsContainerFrame = findViewById(R.id.pinnedItemsContainerFrame);
        FlowLayout pinnedItemsContainer = (FlowLayout) findViewById(R.id.pinnedItemsContainer);

        ClipStore.ClipSnapshot snapshot = clipStore.getPinnedClips(imeService.getCurrentApp());

        boolean shouldHideIfEmpty = false;

        if (snapshot.hasCount(lastPinnedState)) {
            // On this early return the result comes from the frame's current visibility, which
            // matches what the last rebuild left.
            return pinnedItemsContainerFrame.getVisibility() != View.GONE;
        }

        if (!snapshot.hasClips()) {
            // Empty list of pinned clips. Hide that section to preserve screen size.
            pinnedItemsContainer.removeAllViews();
            pinnedItemsContainerFrame.setVisibility(View.GONE);
        } else {
            CollectIterable<Clip> pinnedClips = snapshot.getClips();
            pinnedItemsContainerFrame.setVisibility(View.VISIBLE);
            shouldHideIfEmpty = true;
            // Populate pinned clips.
            populateClipboardItems(pinnedItemsContainer, pinnedClips);
        }

        // True only on the non-empty branch above.
        return shouldHideIfEmpty;
    }

    /**
     * Dispatches by view id: toolbar keys are tracked and then forwarded to the IME service, and
     * the editing keys go straight to it.
     */
    private void onKeyClick(View clickedKey) {
        // Clicks that arrive before setImeService are dropped instead of failing.
        if (imeService == null) {
            return;
        }

        switch (clickedKey.getId()) {
            case R.id.settingsButton:
                analytics.trackSettingsClick();
                imeService.openPreferences();

                break;
            case R.id.keyboardButton:
                analytics.trackKeyboardClick();
                imeService.switchToLastInputMethod();

                break;
            case R.id.globeButton:
                analytics.trackGlobeClick();
                imeService.switchToNextInputMethod();

                break;
            case R.id.cursorLeftButton:
                imeService.commitSelectedText(-1);

                break;
            case R.id.cursorRightButton:
                imeService.commitSelectedText(2);

                break;
            case R.id.spaceButton:
                imeService.commitSpace();

                break;
            case R.id.backspaceButton:
                imeService.deleteBackward();

                break;
            // Any other id is treated as a clip button from addClipButton, so the cast holds only
            // for Button views; its text, set from the clip content, is committed.
            default: {
                String keyText = ((Button) clickedKey).getText().toString();

                analytics.trackPasteClick(keyText);

                imeService.commitTextWithSpacing(keyText);
            }
        }
    }

    /**
     * Dismisses the clip menu if it is showing, and reports whether it was.
     */
    public boolean dismissMenuIfShowing() {
        return dismissOpenMenu();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup key button clicks.
        setupImageButton((ImageView) findViewById(R.id.settingsButton), false);
        // Toolbar keys use plain clicks; the four editing keys below use the repeat touch handler.
        setupImageButton((ImageView) findViewById(R.id.keyboardButton), false);
        setupImageButton((ImageView) findViewById(R.id.globeButton), false);
        setupImageButton((ImageView) findViewById(R.id.cursorLeftButton), true);
        setupImageButton((ImageView) findViewById(R.id.cursorRightButton), true);
        setupImageButton((ImageView) findViewById(R.id.spaceButton), true);
        setupImageButton((ImageView) findViewById(R.id.backspaceButton), true);
        findViewById(R.id.rateMeNever).setOnClickListener(RateMeNeverClickListener.create(this));
        findViewById(R.id.rateMeLater).setOnClickListener(RateMeLaterClickListener.create(this));
        findViewById(R.id.rateMeNow).setOnClickListener(RateMeNowClickListener.create(this));


        // Apply theme to icons.
        DrawableUtils.applyPrimaryTint(((ImageView) findViewById(R.id.starIcon)).getDrawable());
        DrawableUtils.applyPrimaryTint(((ImageView) findViewById(R.id.clipIcon)).getDrawable());
    }

    /**
     * The store listener lives while the view is in the input window, and every store change then
     * calls refresh(). A view that the service replaces is detached and lets go of it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clipStore.addChangeListener(clipChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        clipStore.removeChangeListener(clipChangeListener);
        super.onDetachedFromWindow();
    }

    /**
     * Must be called before refresh or any long click, because both use the service without a null
     * check.
     */
    public void setImeService(ClipKeyImeService imeService) {
        this.imeService = imeService;
    }

    // Called from the GlobeLongClickListener: opens the input method picker.
    final boolean onGlobeLongClick(View view) {
        // Returns true so the globe key's click does not also fire.
        imeService.showInputMethodPicker();
        return true;
    }

    // Called from the key and clip click listeners.
    final void onKeyboardButtonClick(View button) {
        onKeyClick(button);
    }

    // Called from the ClipItemLongClickListener.
    final boolean onClipLongClicked(View button) {
        return showClipMenu(button);
    }

    // Called from the rate-me click listeners.
    final void onRateMeClick(View button) {
        onRateMeButtonClick(button);
    }

    // Called from the PinClipRunnable.
    final void pinClip(Clip clip) {
        analytics.trackFavoriteClick(clip);

        clipStore.pinClip(clip);
    }

    // Called from the PinClipInAppRunnable.
    final void pinClipInApp(Clip clip, PinnedApp appInfo) {
        analytics.trackFavoriteClick(clip);

        clipStore.pinClipInApp(clip, appInfo);
    }

    // Called from the DeleteClipRunnable.
    final void deleteClip(Clip clip) {
        analytics.trackDeleteClick(clip);

        clipStore.deleteClip(clip);
    }

    // Called from the ClipListConsumer.
    final void addClipButton(FlowLayout clipboardItemsContainer, Clip clip) {
        // Apply style both through the theme wrapper and as default style.
        Button clipButton = new Button(new ContextThemeWrapper(getContext(), R.style.ClipButton), null, R.style.ClipButton);
        clipButton.setText(clip.getContent());
        clipButton.setOnClickListener(ClipItemClickListener.create(this));
        clipButton.setOnLongClickListener(ClipItemLongClickListener.create(this));
        clipButton.setMaxLines(2);
        clipButton.setEllipsize(TextUtils.TruncateAt.END);
        // The tag lets showClipMenu get the Clip back from the button on a long click.
        clipButton.setTag(R.id.KEYBOARD_VIEW_TAG_CLIP, clip);

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Application.dpToPx(8), Application.dpToPx(12));

        clipboardItemsContainer.addView(clipButton, layoutParams);
    }

    /**
     * Order matters: updatePinnedItems runs first because its result decides whether an empty
     * normal section is hidden.
     */
    public void refresh() {
        updateButtonVisibility();
        updateRateMeDialog();
        updateClipboardItems(updatePinnedItems());
    }
}
