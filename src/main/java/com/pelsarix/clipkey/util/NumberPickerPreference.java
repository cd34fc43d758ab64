/*
 * Stores an integer setting that the user picks with a NumberPicker inside a dialog. Attributes
 * read at construction set the picker range, optional text labels and an optional table of
 * persisted values. When that table exists, the picker position minus minValue indexes into it, so
 * the stored int can differ from the number the picker shows. toPersistedValue and toPickerValue
 * convert between the two forms. onSetInitialValue loads the starting value, and onDialogClosed
 * saves the choice only when the positive button closes the dialog.
 */
package com.pelsarix.clipkey.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelsarix.clipkey.R;

/**
 * A {@link DialogPreference} that persists integer values via a {@link NumberPicker}.
 */
public class NumberPickerPreference extends DialogPreference {

    /**
     * Creates a new instance.
     *
     * @param context the context
     * @param attrs   the attributes for the preference
     */
    public NumberPickerPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    /**
     * Creates a new instance.
     *
     * @param context      the context
     * @param attrs        the attributes for the preference
     * @param defStyleAttr the default style attribute
     */
    public NumberPickerPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFromAttributes(context, attrs);
    }

    /**
     * A new picker is built each time the dialog view is created, and onDialogClosed reads it, so
     * it is only valid after onCreateDialogView has run.
     */
    private NumberPicker picker;
    private int minValue = 0;
    private int maxValue = 100;
    private String[] displayedValues;
    private int[] persistedValues;
    /**
     * Kept in picker terms, not persisted terms, and used to set the picker's position when the
     * dialog opens.
     */
    private int value = minValue;

    /**
     * Writes only when the preference persists, but notifyChanged runs either way so listeners
     * still see the new value.
     */
    private void persistValue(final int persistedValue) {
        if (shouldPersist()) {
            persistInt(persistedValue);
        }

        notifyChanged();
    }

    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference, 0, 0);
        try {
            CharSequence[] displayedEntries = a.getTextArray(R.styleable.NumberPickerPreference_npDisplayedValues);
            if (CheckUtils.isNotEmpty(displayedEntries)) {
                // Labels set a default range of 0 to length-1; e.g. three labels give maxValue 2.
                // An npMaxValue attribute read below still overrides it.
                maxValue = displayedEntries.length - 1;
                displayedValues = new String[displayedEntries.length];
                for (int i = 0; i < displayedEntries.length; i++) {
                    displayedValues[i] = displayedEntries[i].toString();
                }
            }

            minValue = a.getInteger(R.styleable.NumberPickerPreference_npMinValue, minValue);
            maxValue = a.getInteger(R.styleable.NumberPickerPreference_npMaxValue, maxValue);
            // With no npValue, the start falls back to minValue, which may just have been read
            // from npMinValue.
            value = a.getInteger(R.styleable.NumberPickerPreference_npValue, minValue);

            int persistedValuesId = a.getResourceId(R.styleable.NumberPickerPreference_npPersistedValues, 0);
            if (persistedValuesId != 0) {
                persistedValues = context.getResources().getIntArray(persistedValuesId);

                // The count check runs only when labels were given, and a mismatch fails inflation
                // with IllegalStateException.
                if (displayedEntries != null && (displayedValues.length != persistedValues.length)) {
                    throw new IllegalStateException(
                        "Number of displayed values must be equal to the number of persisted values: " +
                            displayedValues.length + " != " + persistedValues.length + ".");
                }

                // E.g. minValue 1 and maxValue 5 need exactly five persisted values, one for each
                // picker position.
                if (persistedValues.length != (maxValue - minValue) + 1) {
                    throw new IllegalStateException(
                        "Number of persisted values must equal (maxValue-minValue)+1: " +
                            persistedValues.length + " != " + (maxValue - minValue + 1) + ".");
                }
            }
        } finally {
            // Recycling in finally releases the TypedArray even when one of the checks above
            // throws.
            a.recycle();
        }
    }

    private int toPersistedValue(final int pickerValue) {
        if (persistedValues != null) {
            // E.g. minValue 1 and persistedValues {10, 20, 30}: picker 2 gives index 1, which maps
            // to 20.
            int index = pickerValue - minValue;
            return persistedValues[index];
        } else {
            return pickerValue;
        }
    }

    private int toPickerValue(final int persistedValue) {
        if (persistedValues != null) {
            // Reverse lookup: a stored value missing from the table falls back to minValue.
            // Because the loop never breaks, the last match wins when a value appears twice.
            int pickerValue = minValue;
            for (int i = 0; i < persistedValues.length; i++) {
                if (persistedValues[i] == persistedValue) {
                    pickerValue = minValue + i;
                }
            }

            return pickerValue;
        } else {
            return persistedValue;
        }
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        TextView titleText = (TextView) view.findViewById(android.R.id.title);
        if (titleText != null) {
            // Lets long titles wrap onto several lines instead of being cut off.
            titleText.setSingleLine(false);
        }
    }

    @Override
    protected View onCreateDialogView() {
        picker = new NumberPicker(getContext());
        // With wrapping off, scrolling stops at the ends instead of jumping from maxValue back to
        // minValue.
        picker.setWrapSelectorWheel(false);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);

        if (displayedValues != null) {
            picker.setDisplayedValues(displayedValues);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        FrameLayout dialogView = new FrameLayout(getContext());
        dialogView.addView(picker, params);

        return dialogView;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            int newValue = picker.getValue();
            picker.clearFocus();

            value = newValue;

            // The value field keeps the picker form, and only the translated int is written.
            int persistedValue = toPersistedValue(newValue);
            persistValue(persistedValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is read as an int in picker terms, and onSetInitialValue translates it.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        // E.g. table {10, 20, 30} and minValue 1: a default of 2 becomes persisted 20, which is
        // used unless a stored int exists.
        int pickerDefaultValue = defaultValue == null ? minValue : (Integer) defaultValue;
        int persistedValue = toPersistedValue(pickerDefaultValue);

        if (restorePersistedValue) {
            // getPersistedInt returns the given fallback when nothing is stored yet.
            persistedValue = getPersistedInt(persistedValue);
        }

        value = toPickerValue(persistedValue);
        // Writes back even after a restore, so on first use the default is saved.
        persistValue(persistedValue);
    }
}
