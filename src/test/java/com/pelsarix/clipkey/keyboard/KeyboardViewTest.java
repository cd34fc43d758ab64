/*
 * Runs the real keyboard service and its view end to end. ClipboardMonitorService turns each copy
 * into a stored clip, and start gives the service a window token and an EditText. Taps, long
 * clicks and touches on the view are then checked against the edited text, the visible sections,
 * the clip menu and the switch requests recorded by InputMethodSystem. Preferences and pins are
 * written before start so the view is built from them. Results are read as bar-joined labels from
 * shown and items, and from the calls list, where last, next and picker mean switch back, switch
 * forward and open the picker.
 */
package com.pelsarix.clipkey.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;
import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.ClipKeyImeService;
import com.pelsarix.clipkey.ClipboardMonitorService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.clips.Clip;
import com.pelsarix.clipkey.clips.ClipStore;
import com.pelsarix.clipkey.clips.PinnedApp;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(FreshProcessRunner.class)
public class KeyboardViewTest {

    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * Records privileged keyboard requests by name in its calls list, in order.
     */
    private InputMethodSystem system;
    private ClipKeyImeService ime;
    private KeyboardView keyboard;
    private EditText editText;

    @Before
    public void setUpSystem() throws Exception {
        // Started first so that copies made by the tests are captured as clips.
        Robolectric.setupService(ClipboardMonitorService.class);
        system = InputMethodSystem.install();
    }

    private void copy(String... texts) {
        for (String text : texts) {
            app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * A null package pins the clip globally. Otherwise the clip is pinned in that app under the
     * given label.
     */
    private static void pinned(String text, String appPackage, String appLabel) {
        Clip clip = new Clip(text, null, new Date(), Clip.ClipType.NORMAL);
        if (appPackage == null) {
            ClipStore.INSTANCE.pinClip(clip);
        } else {
            ClipStore.INSTANCE.pinClipInApp(clip, new PinnedApp(appPackage, appLabel));
        }
    }

    /** Starts the keyboard on an editor of com.example.notes holding text, as the system does. */
    private void start(String text, int selStart, int selEnd) {
        ime = Robolectric.setupService(ClipKeyImeService.class);
        // The system's token for the keyboard window and the operations behind it, as
        // InputMethodImpl.initializeInternal hands them over (its attachToken fails under Robolectric).
        IBinder token = new Binder();
        InputMethodPrivilegedOperations ops = ReflectionHelpers.getField(ime, "mPrivOps");
        // Swapping the service's privileged operations for a proxy onto system sends
        // keyboard-switch requests into system.calls.
        ops.set(ReflectionHelpers.createDelegatingProxy(IInputMethodPrivilegedOperations.class, system));
        // The registry maps the token to the same operations, and the window gets that token on
        // the next line.
        InputMethodPrivilegedOperationsRegistry.put(token, ops);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ReflectionHelpers.ClassParameter.from(IBinder.class, token));

        keyboard = (KeyboardView) ime.onCreateInputView();
        editText = new EditText(app);
        editText.setText(text);
        // The selection start and end set the cursor, or the range that backspace and paste act
        // on.
        editText.setSelection(selStart, selEnd);
        InputMethodSystem.startInput(ime, editText);
        // The system puts the view into the keyboard's window and shows it.
        ime.setInputView(keyboard);
        ime.getWindow().show();
        // Runs posted UI work so the sections are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        return editText.getText().toString();
    }

    /** What the visible children of the given container (or of the row holding the given key) say. */
    private String shown(int id) {
        View view = keyboard.findViewById(id);
        // A key id is not a group, so its parent row is listed instead. For example,
        // shown(R.id.settingsButton) lists the whole toolbar row.
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // Children that are not TextViews, such as icon keys, are named by their content
                // description. Each entry ends with a bar.
                texts.append(child instanceof TextView ? ((TextView) child).getText() : child.getContentDescription()).append('|');
            }
        }
        return texts.toString();
    }

    private View clip(int containerId, int index) {
        return ((ViewGroup) keyboard.findViewById(containerId)).getChildAt(index);
    }

    private PopupWindow openMenu(View clip) {
        assertTrue(clip.performLongClick());
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The header and item labels that the open menu shows. */
    private static String items(PopupWindow menu) {
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.headerText, R.id.firstItem, R.id.secondItem, R.id.thirdItem}) {
            View item = menu.getContentView().findViewById(id);
            if (item.getVisibility() == View.VISIBLE) {
                // Items that are TextViews are read directly. Other items are rows whose second
                // child holds the label.
                TextView label = (TextView) (item instanceof TextView ? item : ((ViewGroup) item).getChildAt(1));
                labels.append(label.getText()).append('|');
            }
        }
        return labels.toString();
    }

    private void touch(int key, int action) {
        // Position and times are zero, so only the action matters to the key.
        keyboard.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tap(int key) {
        touch(key, MotionEvent.ACTION_DOWN);
        touch(key, MotionEvent.ACTION_UP);
    }

    @Test
    public void clipboardSectionShowsHelpUntilClipsAreCopiedThenNewestFirst() {
        start("", 0, 0);
        // With no clips, the clipboard section holds only the help text and the empty pinned
        // section is hidden.
        assertEquals(app.getString(R.string.emptyClipboardHelpText) + "|", shown(R.id.clipboardItemsContainer));
        assertEquals(View.GONE, keyboard.findViewById(R.id.pinnedItemsContainerFrame).getVisibility());

        copy("alpha", "beta");
        // Later copies are listed first.
        assertEquals("beta|alpha|", shown(R.id.clipboardItemsContainer));
    }

    @Test
    public void keyboardRebuiltOnRotationFollowsTheStoreAndTheOldViewNoLonger() {
        start("", 0, 0);
        KeyboardView old = keyboard;
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        ime.onConfigurationChanged(rotated);
        ime.showWindow(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Rotation makes the service build a new view, read back from its keyboardView field.
        keyboard = ReflectionHelpers.getField(ime, "keyboardView");

        copy("alpha");
        assertEquals("alpha|", shown(R.id.clipboardItemsContainer));
        // The replaced view is out of the window: it is left as it was instead of being refreshed.
        TextView oldFirst = (TextView) ((ViewGroup) old.findViewById(R.id.clipboardItemsContainer)).getChildAt(0);
        assertEquals(app.getString(R.string.emptyClipboardHelpText), oldFirst.getText().toString());
    }

    @Test
    public void pinnedSectionShowsClipsPinnedInThisAppThenGlobalOnes() {
        pinned("global", null, null);
        pinned("notes", "com.example.notes", "Notes");
        pinned("mail", "com.example.mail", "Mail");
        start("", 0, 0);

        // The editor belongs to com.example.notes, so its in-app pin comes before the global one
        // and the mail pin is left out.
        assertEquals("notes|global|", shown(R.id.pinnedItemsContainer));
        // Beside pinned clips, an empty clipboard section folds away instead of showing help.
        assertEquals(View.GONE, keyboard.findViewById(R.id.clipboardItemsContainerFrame).getVisibility());
    }

    @Test
    public void clipAreaScrollsInsteadOfGrowingPastItsCap() {
        for (int i = 0; i < 20; i++) {
            copy("clip number " + i);
        }
        start("", 0, 0);
        // Measured 320 dp wide with unbounded height, so only the keyboard's own cap limits the
        // height.
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(Application.dpToPx(320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        View clipArea = (View) keyboard.findViewById(R.id.clipboardItemsContainerFrame).getParent();
        View scrollView = (View) clipArea.getParent();
        // The scroll view stops at 230 dp while twenty clips make the content taller, so the area
        // scrolls.
        assertTrue(scrollView.getMeasuredHeight() <= Application.dpToPx(230));
        assertTrue(clipArea.getMeasuredHeight() > scrollView.getMeasuredHeight());
    }

    @Test
    public void tappingClipPastesItsFullTextAtTheCursor() {
        String longText = "a clip far longer than the two lines that its button shows before an ellipsis, pasted whole";
        copy(longText);
        start("()", 1, 1);

        clip(R.id.clipboardItemsContainer, 0).performClick();
        assertEquals("(" + longText + ")", text());
        // The cursor lands after the paste, at 1 for the opening parenthesis plus the clip length.
        // An empty calls list shows the keyboard was not switched.
        assertEquals(longText.length() + 1, editText.getSelectionStart());
        assertEquals("[]", system.calls.toString());
    }

    @Test
    public void surroundWithSpacesAddsOnlyTheSpacesThatAreMissing() {
        prefs().putBoolean("pref_surroundWithSpacesWhenPasting", true).commit();
        copy("x");
        start("", 0, 0);
        // The bar marks the cursor. A space is added only where a non-space character touches the
        // clip, except before a period, and existing spaces are not doubled.
        String[][] cases = {{"a|b", "a x b"}, {"a|.", "a x."}, {"a |b", "a x b"}, {"a| b", "a x b"}, {"|b", "x b"},
                {"a|", "a x"}, {"|", "x"}};
        for (String[] c : cases) {
            editText.setText(c[0].replace("|", ""));
            editText.setSelection(c[0].indexOf('|'));
            clip(R.id.clipboardItemsContainer, 0).performClick();
            // The input string is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], text());
        }
    }

    @Test
    public void pastingReturnsToThePreviousKeyboardWhenSet() {
        prefs().putBoolean("pref_returnToPreviousImeAfterPasting", true).commit();
        copy("x");
        start("", 0, 0);

        clip(R.id.clipboardItemsContainer, 0).performClick();
        assertEquals("x", text());
        // With the preference on, the paste is followed by one request to return to the previous
        // keyboard.
        assertEquals("[last]", system.calls.toString());
    }

    @Test
    public void clipMenuPinsAndDeletesClipsAndTheSectionsFollow() {
        copy("alpha", "beta");
        start("", 0, 0);

        // Index 1 is alpha, the older clip. The second item, Pin, moves it to the pinned section
        // and closes the menu.
        PopupWindow menu = openMenu(clip(R.id.clipboardItemsContainer, 1));
        menu.getContentView().findViewById(R.id.secondItem).performClick();
        assertFalse(menu.isShowing());
        assertEquals("alpha|", shown(R.id.pinnedItemsContainer));
        assertEquals("beta|", shown(R.id.clipboardItemsContainer));

        // In a pinned clip's menu the first item is Delete. Once the only pin is gone, the pinned
        // section folds away.
        openMenu(clip(R.id.pinnedItemsContainer, 0)).getContentView().findViewById(R.id.firstItem).performClick();
        assertEquals(View.GONE, keyboard.findViewById(R.id.pinnedItemsContainerFrame).getVisibility());
        // Deleting the last normal clip brings the help text back.
        openMenu(clip(R.id.clipboardItemsContainer, 0)).getContentView().findViewById(R.id.firstItem).performClick();
        assertEquals(app.getString(R.string.emptyClipboardHelpText) + "|", shown(R.id.clipboardItemsContainer));
    }

    @Test
    public void clipMenuItemsFollowTheKindOfClip() {
        // Pinning in this app is switched on but needs the upgrade, which is not bought.
        prefs().putBoolean("pref_enableAppSpecificFavorites", true).commit();
        pinned("notes", "com.example.notes", "Notes");
        pinned("global", null, null);
        copy("alpha");
        start("", 0, 0);

        // A normal clip offers only Delete and Pin.
        assertEquals("Delete|Pin|", items(openMenu(clip(R.id.clipboardItemsContainer, 0))));
        assertEquals("Delete|", items(openMenu(clip(R.id.pinnedItemsContainer, 1))));
        // The in-app pin comes first in the section, and its menu has a header naming its app
        // above Delete.
        assertEquals("Pinned in Notes|Delete|", items(openMenu(clip(R.id.pinnedItemsContainer, 0))));
    }

    @Test
    public void toolbarKeysOpenSettingsAndSwitchKeyboards() {
        start("", 0, 0);

        keyboard.findViewById(R.id.settingsButton).performClick();
        assertEquals(ClipKeyPreferencesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        keyboard.findViewById(R.id.keyboardButton).performClick();
        keyboard.findViewById(R.id.globeButton).performClick();
        assertTrue(keyboard.findViewById(R.id.globeButton).performLongClick());
        // The keyboard button asks for the previous keyboard, a globe click for the next one and a
        // globe long click for the picker, in that order.
        assertEquals("[last, next, picker]", system.calls.toString());
    }

    @Test
    public void cursorAndSpaceKeysEditAtTheCursor() {
        start("abc", 1, 1);

        // Starting at 1, left moves to 0 and two rights move to 2. Space then goes in at 2, giving
        // ab c with the cursor at 3.
        tap(R.id.cursorLeftButton);
        assertEquals(0, editText.getSelectionStart());
        tap(R.id.cursorRightButton);
        tap(R.id.cursorRightButton);
        assertEquals(2, editText.getSelectionStart());
        tap(R.id.spaceButton);
        assertEquals("ab c", text());
        assertEquals(3, editText.getSelectionStart());
    }

    @Test
    public void backspaceDeletesTheSelectionOrOneCharacterBeforeTheCursor() {
        start("abcd", 1, 3);

        // Selection 1..3 covers bc, so the first backspace leaves ad with the cursor at 1. The
        // next removes a, and at position 0 nothing is left to delete.
        tap(R.id.backspaceButton);
        assertEquals("ad", text());
        tap(R.id.backspaceButton);
        assertEquals("d", text());
        tap(R.id.backspaceButton);
        assertEquals("d", text());
    }

    @Test
    public void holdingAKeyRepeatsItUntilReleased() {
        start("abcdef", 6, 6);

        touch(R.id.backspaceButton, MotionEvent.ACTION_DOWN);
        // Pressing deletes one character at once. After 400 ms one repeat has fired, and two more
        // fire within the next 100 ms, so repeats come faster after the first delay. Releasing
        // stops them.
        assertEquals("abcde", text());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("abcd", text());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("ab", text());
        touch(R.id.backspaceButton, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ab", text());
    }

    @Test
    public void eachKeyShowsAsItsPreferenceSays() {
        prefs().putBoolean("pref_showToolbarKeyboardButton", false)
                .putStringSet("pref_enabledKeyboardKeys", new HashSet<>(Arrays.asList("cursors", "space"))).commit();
        start("", 0, 0);

        // With the keyboard button hidden and only cursor and space keys enabled, the row shows
        // settings and next keyboard, then those three keys.
        assertEquals("Settings|Next keyboard|Cursor left|Cursor right|Space|",
                shown(R.id.settingsButton));
    }

    @Test
    public void backClosesTheClipMenuAndKeepsTheKeyboard() {
        copy("alpha");
        start("", 0, 0);
        PopupWindow menu = openMenu(clip(R.id.clipboardItemsContainer, 0));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back is consumed while the clip menu is open, and it closes the menu.
        assertTrue(ime.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertFalse(menu.isShowing());
        // With the menu closed, Back is left to the system again.
        assertFalse(ime.onKeyUp(KeyEvent.KEYCODE_BACK, back));
    }
}
