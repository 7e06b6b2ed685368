/*
 * Lets the user assemble an avatar from tabbed groups of colors and images and returns the
 * resulting code to the caller. The injected presenter is attached in onCreate and detached in
 * onDestroy, and it reaches the screen through the AvatarView callbacks such as setupTabs and
 * onItemsLoaded. The selected tab's options fill a grid whose adapter reads the shared tabItems
 * list. Color picks and free image picks set the presenter's code and refresh the circular
 * preview, while priced images lead to a premium notice, a purchase dialog or the premium screen.
 * The Done action finishes with RESULT_OK and the code under the "avatar" extra, the same key that
 * onCreate reads.
 */
package com.landatro.ombroamigo.feature.avatar.generator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity;
import com.landatro.ombroamigo.feature.premium.PremiumActivity;

import databinding.ActivityAvatarBinding;

import app.avatar.AvatarPresenter;
import app.avatar.AvatarView;

import model.AvatarColor;
import model.AvatarImage;
import model.AvatarOption;
import model.AvatarTab;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import model.AvatarCode;
import model.ProductDetails;
import model.ProductType;

import com.landatro.ombroamigo.R;

import app.billing.BillingManager;

import helpers.AdManager;
import helpers.ImageUrls;

import util.ActivityUtils;
import util.AdapterUtils;
import util.ContextUtils;
import util.GlideUtils;
import util.ViewUtils;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class AvatarActivity extends BaseLockedActivity implements AvatarView, AvatarAdapter.AvatarListener {
    public static final Companion Companion = new Companion();

    private ActivityAvatarBinding binding;

    /**
     * Koin's inject returns a Lazy, so the presenter and billing lookups run on the first getValue
     * call rather than in the constructor.
     */
    private final Lazy<AvatarPresenter> presenter;
    private final Lazy<BillingManager> billing;
    /**
     * Final and handed to the adapter at construction, so the grid's content changes only through
     * updates to this same list.
     */
    private final ArrayList<AvatarOption> tabItems = new ArrayList<>();
    /**
     * Every tab passed to onItemsLoaded, in the order received; onItemsLoaded indexes it by the
     * selected tab position and the tab listener searches it by tag.
     */
    private final ArrayList<AvatarTab> items = new ArrayList<>();
    private final AvatarAdapter adapter;

    public AvatarActivity() {
        presenter = KoinJavaComponent.inject(AvatarPresenter.class);
        billing = KoinJavaComponent.inject(BillingManager.class);
        adapter = new AvatarAdapter(tabItems, this);
    }

    private AvatarPresenter getPresenter() {
        return presenter.getValue();
    }

    private BillingManager getBilling() {
        return (BillingManager) billing.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAvatarBinding.inflate(getLayoutInflater());

        // Enabled before setContentView so the content is laid out behind the system bars; the
        // insets listener below then pads each part back out.
        EdgeToEdge.enable(this);

        setContentView(binding.getRoot());

        // The app bar takes the left, top and right system bar insets, the tabs also avoid a
        // display cutout horizontally, and the root keeps its own left, top and right padding
        // while taking the bottom bar height. The insets are returned rather than consumed, so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemBars());

            binding.appBar.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            binding.tabs.setPadding(systemBarsAndCutout.left, 0, systemBarsAndCutout.right, 0);

            View root = binding.getRoot();
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), systemBars.bottom);

            ActivityUtils.setTransparentNavigationBar(this);

            return insets;
        });

        // Attached before the avatar code is set or read below, because both calls go through the
        // presenter.
        getPresenter().attachView(this);

        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Optional starting code, as written by createIntent; without it the preview shows
        // whatever code the presenter already holds.
        String avatar = getIntent().getStringExtra("avatar");

        if (avatar != null) {
            getPresenter().setAvatarCode(AvatarCode.Companion.fromString(avatar));
        }

        showAvatarPreview(getPresenter().getAvatarCode());
        setupGrid();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        getPresenter().detachView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_avatar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like back, and Done ends the screen with the current code; both
        // report the item as handled, and other items go to the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_done) {
            returnSelectedAvatar();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void returnSelectedAvatar() {
        Intent intent = new Intent();
        // Uses the same "avatar" key that createIntent writes and onCreate reads, so a caller can
        // pass the returned code straight back in.
        intent.putExtra("avatar", getPresenter().getAvatarCode().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void loadAd() {
        // Without ads the container is removed from the layout instead of being left as empty
        // space.
        if (getPresenter().shouldShowAds()) {
            String adUnit = getString(R.string.banner_avatar_activity);

            AdManager.INSTANCE.loadBanner(this, binding.adContainer, adUnit);
        } else {
            ViewUtils.gone(binding.adContainer);
        }
    }

    private void setupGrid() {
        RecyclerView recycler = binding.recycler;
        // Twelve columns divide evenly into quarters and thirds: a span of 3 gives four tiles per
        // row, a span of 4 gives three tiles, and a span of 12 fills the row.
        GridLayoutManager layoutManager = new GridLayoutManager(recycler.getContext(), 12);
        // view type 22 takes a quarter of the row, 33 the whole row, anything else a third
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 22) {
                    return 3;
                }
                if (itemViewType == 33) {
                    return 12;
                }
                return 4;
            }
        });
        recycler.setLayoutManager(layoutManager);
        // With no item animator, replacing a tab's contents redraws without per-item animations.
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);
    }

    private void showPurchaseDialog(AvatarImage avatar) {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_avatar_purchase, null);
        ImageView imageView = dialogLayout.findViewById(R.id.image);
        GlideUtils.showCircle(
                Glide.with(this).load(ImageUrls.INSTANCE.buildUrl(avatar.getCode().toString())),
                this)
            .into(imageView);

        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_buy_avatar)
            .setMessage(R.string.dialog_message_buy_avatar)
            .setView(dialogLayout)
            .setPositiveButton(R.string.action_buy, (dialog, which) -> {
                // This dialog is reached only for images with a product, because
                // onAvatarImageSelected checks getProduct first; requireNonNull throws
                // NullPointerException if the product is missing at click time.
                ProductDetails product = avatar.getProduct();
                Objects.requireNonNull(product);
                getBilling().purchase(this, product.getProductId());
            })
            .setNegativeButton(R.string.action_cancel, null)
            .show();
    }

    private void showPremiumRequired() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.dialog_message_premium_required_avatar)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    private void showAvatarPreview(AvatarCode code) {
        GlideUtils.showCircle(
                Glide.with(this).load(ImageUrls.INSTANCE.buildUrl(code.toString())),
                this)
            .into(binding.image);
    }

    private void showTab(AvatarTab tab) {
        // Passes the adapter, its backing list and the tab's options to AdapterUtils, mapping each
        // option to itself.
        AdapterUtils.updateItems(
                adapter, tabItems, tab.getItems(), option -> option);
    }

    @Override
    public void onAvatarColorSelected(AvatarColor avatarColor) {
        getPresenter().setAvatarCode(avatarColor.getCode());
        showAvatarPreview(avatarColor.getCode());
    }

    @Override
    public void onAvatarImageSelected(AvatarImage avatarImage) {
        // Free images (no product) apply at once. Priced images require premium first; then a
        // one-time product opens the purchase dialog and a subscription opens the premium screen,
        // while any other product type does nothing. For example, a non-premium user tapping an
        // INAPP image sees only the premium-required notice.
        if (avatarImage.getProduct() == null) {
            getPresenter().setAvatarCode(avatarImage.getCode());
            showAvatarPreview(avatarImage.getCode());
        } else if (!getPresenter().isPremium()) {
            showPremiumRequired();
        } else if (avatarImage.getProduct().getType() == ProductType.INAPP) {
            showPurchaseDialog(avatarImage);
        } else if (avatarImage.getProduct().getType() == ProductType.SUBS) {
            startActivity(PremiumActivity.Companion.createIntent(this));
        }
    }

    /**********************
     * presenter callbacks
     */

    @Override
    public void setupTabs(List<AvatarTab> items) {
        TabLayout tabs = binding.tabs;
        // Clears earlier tabs so that a repeated call rebuilds the strip from the given list only.
        tabs.removeAllTabs();

        // create the tabs programmatically
        Context context = tabs.getContext();
        // One SRC_IN filter instance is shared by every tab icon; it recolors each icon to the
        // theme's icon color while keeping the icon's shape.
        ColorFilter color = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtils.getIconColor(context),
                BlendModeCompat.SRC_IN);

        for (AvatarTab item : items) {
            TabLayout.Tab tab = tabs.newTab()
                    .setTag(item.getTag())
                    .setIcon(item.getIconRes());
            Drawable icon = tab.getIcon();
            // requireNonNull throws NullPointerException if the icon resource produced no
            // drawable.
            Objects.requireNonNull(icon);
            icon.setColorFilter(color);
            tabs.addTab(tab);
        }

        // use the custom layout for every tab
        int tabCount = tabs.getTabCount();
        // The custom layout is applied in a second pass, once every tab exists with its tag and
        // tinted icon.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.view_tab);
            }
        }

        // Added after the tabs, so TabLayout's automatic selection of the first added tab does not
        // reach this listener; that first tab's content comes from onItemsLoaded instead.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a tag compares as the empty string.
                String tagName = "";
                if (tab != null && tab.getTag() != null) {
                    tagName = tab.getTag().toString();
                }
                // Scrolls back to the top so that a newly chosen tab starts at its first option.
                binding.recycler.scrollToPosition(0);
                // items must already hold a tab with this tag, for example after onItemsLoaded;
                // otherwise the loop falls through to the NoSuchElementException below.
                for (AvatarTab item : AvatarActivity.this.items) {
                    if (Objects.equals(item.getTag(), tagName)) {
                        showTab(item);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public void onItemsLoaded(List<AvatarTab> items) {
        // Refilled in place rather than reassigned, because the field is final and the tab
        // listener reads the same list.
        this.items.clear();
        this.items.addAll(items);

        // Matches by position, so items must follow the same order as the tabs. A position of -1
        // (nothing selected) or one past the end shows nothing; with three tabs and tab 1
        // selected, items.get(1) fills the grid.
        int tabPosition = binding.tabs.getSelectedTabPosition();
        if (tabPosition >= 0 && tabPosition < this.items.size()) {
            showTab(this.items.get(tabPosition));
        }
    }

    @Override
    public void showProgress() {
        ViewUtils.setVisible(binding.progressBar, true);
    }

    @Override
    public void hideProgress() {
        ViewUtils.setVisible(binding.progressBar, false);
    }

    @Override
    public void showError() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_message_general_purchase_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Builds the launch intent. A null avatar leaves the extra absent to getStringExtra, so
         * onCreate keeps the presenter's current code.
         */
        public final Intent createIntent(Context context, String avatar) {
            Intent intent = new Intent(context, AvatarActivity.class);
            intent.putExtra("avatar", avatar);
            return intent;
        }
    }
}
