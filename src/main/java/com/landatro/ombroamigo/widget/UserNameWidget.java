/*
 * Shows a user's name in that user's color, followed by an animated avatar loaded from a URL. The
 * constructor inflates the child views, reads one size attribute, and hooks the animation view's
 * start and failure events. setUser stores the user, sets the text and color, and either hides the
 * animation area or shows a progress bar and starts loading. When the animation starts, the
 * progress bar goes away. If loading fails, the whole animation area is hidden and the avatar's
 * badge text is appended to the name.
 */
package com.landatro.ombroamigo.widget;

import aj.Avatar;
import aj.User;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import hh.UserNameBinding;

import mg.ResStyleable;

import ol.AnimationListener;
import ol.NameStyler;

import pl.ContextUtils;
import pl.Dimens;
import pl.ViewUtils;

public final class UserNameWidget extends LinearLayout {
    /**
     * These are the values of the name type attribute; any value other than AVATAR_TYPE_LARGE
     * keeps the layout's default sizes.
     */
    private static final int AVATAR_TYPE_NORMAL = 0;
    private static final int AVATAR_TYPE_LARGE = 1;

    private final UserNameBinding binding;
    private User user;

    public UserNameWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserNameWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = UserNameBinding.inflate(LayoutInflater.from(context), this);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
            attrs,
            ResStyleable.USER_NAME_WIDGET,
            0,
            0
        );
        // If the attribute is not set in XML, this falls back to normal.
        int nameType = attributes.getInt(ResStyleable.USER_NAME_TYPE, AVATAR_TYPE_NORMAL);
        // The TypedArray must be read before recycle; values cannot be read from it afterwards.
        attributes.recycle();

        // The large type sets the text size to 18 (setTextSize(float) uses scaled pixels) and
        // makes the animation box 24dp square.
        if (nameType == AVATAR_TYPE_LARGE) {
            binding.userTxtName.setTextSize(18f);
            ViewUtils.setSize(binding.userLayoutAnimation, Dimens.getDp(24), Dimens.getDp(24));
        }

        // This lets the avatar keep animating even when the system has animations turned off.
        binding.userLottieAnimation.setIgnoreDisabledSystemAnimations(true);

        binding.userLottieAnimation.setFailureListener(this::onLoadFailure);
        binding.userLottieAnimation.addAnimatorListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The progress bar is hidden once the animation has loaded and starts playing.
                ViewUtils.gone(binding.userProgressBarAnimation);
            }
        });
    }

    /**
     * Logs the error, then hides the animation area and shows the badge as text after the name. If
     * no user has been set yet, it stops after logging.
     */
    private void onLoadFailure(Throwable t) {
        t.printStackTrace();
        if (user == null) return;

        binding.userLayoutAnimation.setVisibility(View.GONE);
        User current = user;
        if (current != null) {
            Avatar avatar = current.getAvatar();
            if (avatar != null) {
                binding.userTxtName.setText(user.getName() + " " + avatar.getBadge());
            }
        }
    }

    /**
     * The user must not be null, because it is dereferenced right away. It is stored first so that
     * a later load failure can read its avatar.
     */
    public final void setUser(User user) {
        this.user = user;
        binding.userTxtName.setText(user.getName());

        // A user with no color gets the theme's content text color, so a color left from a
        // previously shown user is replaced.
        if (user.getColor() == null) {
            NameStyler.INSTANCE.storedColor(binding.userTxtName, ContextUtils.getContentTextColor(getContext()));
        } else {
            NameStyler.INSTANCE.customColor(binding.userTxtName, user.getColor());
        }

        if (user.getAvatar() == null) {
            binding.userLayoutAnimation.setVisibility(View.GONE);
            // Cancelling stops an animation that an earlier user started, since the same widget
            // can be given a new user.
            binding.userLottieAnimation.cancelAnimation();
        } else {
            binding.userLayoutAnimation.setVisibility(View.VISIBLE);
            // The progress bar stays visible until onAnimationStart hides it, or until a failure
            // hides the whole area.
            binding.userProgressBarAnimation.setVisibility(View.VISIBLE);
            binding.userLottieAnimation.setAnimationFromUrl(user.getAvatar().getUrl());

            binding.userLottieAnimation.playAnimation();
        }
    }
}
