/*
 * Builds a toolbar of checkable icon buttons, one for each RichEditStyle entry, inside an inflated
 * layout, and inserts thin dividers after the strikethrough and quote buttons. A click passes the
 * button's style and its checked state to the onSelectChangeStyle callback. setCurrentState works
 * the other way, setting each button's checked state from the text styles found at the cursor.
 */
package com.landatro.ombroamigo.widget.richedit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.landatro.ombroamigo.R;

import pl.ContextUtils;
import pl.Dimens;
import pl.LayoutUtils;

import rl.RichEditStyle;

import sl.TextStyle;

public final class RichEditToolbar extends LinearLayout {
    /**
     * This receives the clicked style and the button's checked state after the click has toggled
     * it. When it is null, clicks change only the button's own state.
     */
    private Function2<RichEditStyle, Boolean, Unit> onSelectChangeStyle;

    public final Function2<RichEditStyle, Boolean, Unit> getOnSelectChangeStyle() {
        return onSelectChangeStyle;
    }

    public final void setOnSelectChangeStyle(Function2<RichEditStyle, Boolean, Unit> listener) {
        onSelectChangeStyle = listener;
    }

    public RichEditToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutUtils.inflate(this, R.layout.view_rich_edit_toolbar, true);
        setOrientation(VERTICAL);

        LinearLayout toolbar = findViewById(R.id.richEditToolbar);
        // Buttons must be added before dividers, because addDividers finds its positions by
        // looking up the buttons' ids.
        addButtons(toolbar);
        addDividers(toolbar);
    }

    private void addDividers(LinearLayout toolbarLayout) {
        MaterialButton strikethroughButton = toolbarLayout.findViewById(RichEditStyle.STRIKETHROUGH.buttonId());
        // Inserting at the button's index plus one puts the divider right after it. If the button
        // is missing, findViewById returns null and indexOfChild gives -1, so the divider goes at
        // index 0.
        toolbarLayout.addView(createDivider(), toolbarLayout.indexOfChild(strikethroughButton) + 1);

        MaterialButton quoteButton = toolbarLayout.findViewById(RichEditStyle.QUOTE.buttonId());
        toolbarLayout.addView(createDivider(), toolbarLayout.indexOfChild(quoteButton) + 1);
    }

    private View createDivider() {
        View divider = new View(getContext());
        // The divider is 1 pixel wide and as tall as the row, inset by 4dp at the top and bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, Dimens.getDp(4), 0, Dimens.getDp(4));
        divider.setLayoutParams(layoutParams);
        divider.setBackground(ContextUtils.getDividerColor(divider.getContext()));

        return divider;
    }

    private void addButtons(LinearLayout toolbarLayout) {
        // A minus sign on an attribute means "not in this state". The first row that matches is
        // used, so unchecked buttons get colors[0] and checked buttons get colors[1].
        int[][] states = {
            {-android.R.attr.state_checked},
            {android.R.attr.state_checked}
        };

        int[] colors = {
            ContextUtils.getButtonForegroundUnchecked(getContext()),
            ContextUtils.getButtonForegroundChecked(getContext()),
            ContextUtils.getButtonForegroundChecked(getContext())
        };

        ColorStateList iconTint = new ColorStateList(states, colors);
        for (RichEditStyle style : RichEditStyle.getEntries()) {
            MaterialButton button = new MaterialButton(getContext());
            button.setId(style.buttonId());
            button.setLayoutParams(new LinearLayout.LayoutParams(Dimens.getDp(42), Dimens.getDp(42)));
            // Removing the elevation animator and the background tint lets
            // material_button_background show as drawn.
            button.setStateListAnimator(null);
            button.setCheckable(true);
            button.setText(null);
            button.setBackgroundTintList(null);
            button.setIconPadding(0);
            button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
            button.setBackgroundResource(R.drawable.material_button_background);
            button.setIcon(ContextCompat.getDrawable(button.getContext(), style.icon()));
            button.setIconTint(iconTint);

            button.setOnClickListener(view -> {
                // The field is read at click time, so a listener set after the buttons are built
                // is still called.
                Function2<RichEditStyle, Boolean, Unit> listener = onSelectChangeStyle;
                if (listener != null) {
                    listener.invoke(style, button.isChecked());
                }
            });

            toolbarLayout.addView(button);
        }
    }

    /**
     * A button is checked only if at least one given style is an instance of its RichEditStyle's
     * class, so an empty array unchecks every button. setChecked does not go through the click
     * listener, so syncing never calls onSelectChangeStyle.
     */
    public final void setCurrentState(TextStyle[] styles) {
        for (RichEditStyle style : RichEditStyle.getEntries()) {
            // This assumes the constructor has already added a button with each style's id.
            MaterialButton button = findViewById(style.buttonId());
            boolean checked = false;
            for (TextStyle textStyle : styles) {
                if (style.styleClass().isInstance(textStyle)) {
                    checked = true;
                    break;
                }
            }
            button.setChecked(checked);
        }
    }
}
