/*
 * A rich-text EditText that passes styling, toolbar, night mode and event handling to a
 * RichEditHelper. It offers fewer entry points than RichEditInputText. A disabled flag, true by
 * default, makes getHtml return the plain text and keeps selection changes from reaching the
 * helper.
 */
package com.landatro.ombroamigo.widget.richedit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import pn.Selections;
import pn.TextSelection;

import rl.RichEditHelper;
import rl.RichEditStyle;

public final class RichEditText extends AppCompatEditText {
    /**
     * Created after the super constructor finishes, so callbacks fired during that constructor see
     * it as null.
     */
    private RichEditHelper richEditHelper = new RichEditHelper(this);
    private boolean disabled = true;

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The selection can be any range; it does not need to be the current cursor selection.
     */
    public final void applyStyle(RichEditStyle type, Integer defaultValue, TextSelection selection) {
        richEditHelper.applyStyle(type, defaultValue, selection);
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

    public final void setNightMode(boolean nightMode) {
        richEditHelper.setNightMode(nightMode);
    }

    /**
     * Start and end are equal when there is a cursor but no selected range.
     */
    public final TextSelection getCurrentSelection() {
        return Selections.between(getSelectionStart(), getSelectionEnd());
    }

    /**
     * While disabled, this returns the raw text instead of the helper's HTML.
     */
    public final String getHtml() {
        if (disabled) {
            return String.valueOf(getText());
        }

        return richEditHelper.getHtml();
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
     * Only later getHtml and selection calls see the new value.
     */
    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final boolean getDisabled() {
        return this.disabled;
    }
}
