/*
 * An EditText that hands rich-text styling, toolbar wiring, HTML import and export, and selection
 * and text events to a RichEditHelper. A disabled flag, which starts as true, makes getHtml return
 * the plain text and stops selection changes from reaching the helper. Text changes are always
 * forwarded.
 */
package com.landatro.ombroamigo.widget.richedit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import pn.Selections;
import pn.TextSelection;

import rl.RichEditHelper;
import rl.RichEditStyle;

public final class RichEditInputText extends AppCompatEditText {
    /**
     * Field initializers run only after the EditText super constructor returns. That constructor
     * can already call onSelectionChanged and onTextChanged, and at that point this field is still
     * null.
     */
    private RichEditHelper richEditHelper = new RichEditHelper(this);
    /**
     * Until setDisabled(false) is called, the view acts as plain text for getHtml and for
     * selection tracking.
     */
    private boolean disabled = true;

    public RichEditInputText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public RichEditInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void applyStyle(RichEditStyle type, Integer defaultValue, TextSelection selection) {
        richEditHelper.applyStyle(type, defaultValue, selection);
    }

    /**
     * Styles the current cursor range with no default value.
     */
    public final void applyStyle(RichEditStyle type) {
        richEditHelper.applyStyle(type, null, getCurrentSelection());
    }

    /**
     * The color is passed to the helper's applyStyle as its value argument, boxed to an Integer.
     */
    public final void applyColor(RichEditStyle type, int color, TextSelection selection) {
        richEditHelper.applyStyle(type, color, selection);
    }

    public final void clearStyle(RichEditStyle type) {
        richEditHelper.clearStyle(type);
    }

    /**
     * Works the same as getHtml, so while disabled it returns the plain text.
     */
    public final String toHtml() {
        return getHtml();
    }

    public final void setNightMode(boolean nightMode) {
        richEditHelper.setNightMode(nightMode);
    }

    public final void toggleStyle(RichEditStyle type) {
        richEditHelper.toggleStyle(type);
    }

    public final RichEditToolbar getToolbar() {
        return richEditHelper.getToolbar();
    }

    public final void setToolbar(RichEditToolbar toolbar) {
        richEditHelper.setToolbar(toolbar);
    }

    /**
     * The range runs from the selection start to the selection end; these are equal when only a
     * cursor is placed.
     */
    public final TextSelection getCurrentSelection() {
        return Selections.between(getSelectionStart(), getSelectionEnd());
    }

    public final String getHtml() {
        if (disabled) {
            return String.valueOf(getText());
        }

        return richEditHelper.getHtml();
    }

    public final void setHtml(String html, boolean addExtraLine) {
        richEditHelper.setHtml(html, addExtraLine);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (disabled) {
            return;
        }

        // Called from the super constructor before the helper is assigned
        if (richEditHelper != null) {
            richEditHelper.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (richEditHelper == null) {
            return;
        }

        richEditHelper.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * This only changes how later calls behave; the helper is not notified.
     */
    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final boolean getDisabled() {
        return this.disabled;
    }
}
