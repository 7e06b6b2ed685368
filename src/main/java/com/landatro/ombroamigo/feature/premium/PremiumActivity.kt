/*
 * Shows the premium plans screen, lists the premium benefits and starts a purchase for the plan
 * the user picks. onCreate inflates the binding, hooks up window insets, starts the flow
 * collectors and click listeners, then builds the benefit rows. The view model's plan state drives
 * which layouts are visible and fills in the price texts. The plan buttons read the latest plan
 * value, ask for confirmation in a dialog, and only then hand the product details to the billing
 * manager.
 */
package com.landatro.ombroamigo.feature.premium

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.billing.BillingManager
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityPremiumBinding
import databinding.BenefitItemBinding
import kotlinx.coroutines.launch
import model.Plans
import model.PremiumEvent
import navigation.HelpNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import purchase.Purchasess
import com.landatro.ombroamigo.R.string as ResStrings
import state.PlansState
import state.dataOrNull
import util.fromHtml
import util.getDrawableByName
import util.getStringByName
import util.setMargins
import util.spannable
import viewmodel.PremiumViewModel
import java.util.Locale

class PremiumActivity : BaseLockedActivity() {

    /**
     * Set in onCreate before any collector or listener is registered, so every method below may
     * use it without a null check.
     */
    private lateinit var binding: ActivityPremiumBinding
    private val viewModel by viewModel<PremiumViewModel>()
    private val billingService: BillingManager by inject()

    /**
     * repeatOnLifecycle cancels the collection when the activity drops below STARTED and restarts
     * it on the next start, so events are handled only while the screen is visible.
     */
    private fun observeIntents() {
        val events = viewModel.events.value()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                events.collect { event ->
                    when (event) {
                        PremiumEvent.Close -> finish()
                    }
                }
            }
        }
    }

    /**
     * Starts the event collector and two state collectors, each tied to the STARTED lifecycle;
     * Idle and Loading show the spinners, Success shows the plans and binds prices, and Error
     * hides both spinners and plan layouts.
     */
    private fun observeState() {

        observeIntents()

        val plansState = viewModel.plansState
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                plansState.collect { state ->
                    when (state) {
                        PlansState.Idle, PlansState.Loading -> updateVisibility(showProgress = true)
                        is PlansState.Success -> {
                            updateVisibility(showPlans = true)
                            bindPrices(state.data)
                        }

                        is PlansState.Error -> updateVisibility(showError = true)
                    }
                }
            }
        }

        // This collector also writes layoutPurchases, as updateVisibility does, so whichever of
        // the two runs last decides that layout's visibility.
        val isVerifyingPurchase = viewModel.isVerifyingPurchase
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                isVerifyingPurchase.collect { isVerifying ->
                    binding.layoutVerifyPurchase.visibility = if (isVerifying) View.VISIBLE else View.GONE
                    binding.layoutPurchases.visibility = if (isVerifying) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Every flag defaults to false, so a caller names only the section it wants shown and the
     * others are hidden; the subscriber check is read again on each call.
     */
    private fun updateVisibility(
        showProgress: Boolean = false,
        showPlans: Boolean = false,
        showError: Boolean = false
    ) {
        val isSubscriber = viewModel.isSubscriber

        binding.layoutPurchases.visibility = if (!isSubscriber) View.VISIBLE else View.GONE
        binding.layoutIsSubscriber.visibility = if (isSubscriber) View.VISIBLE else View.GONE
        with(binding) {
            progressMonthly.visibility = if (showProgress) View.VISIBLE else View.GONE
            progressYearly.visibility = if (showProgress) View.VISIBLE else View.GONE

            layoutMonthly.visibility = if (showPlans) View.VISIBLE else View.GONE
            layoutYearly.visibility = if (showPlans) View.VISIBLE else View.GONE
        }
    }

    /**
     * Each price becomes a bold amount followed by the lowercased period label at 60% size, e.g.
     * price "9.99" and label "year" give bold "9.99" then a smaller "/year".
     */
    private fun bindPrices(plans: Plans) {
        val yearLabel = getString(ResStrings.period).lowercase(Locale.getDefault())

        binding.txtYearlyPrice.text = spannable {
            (bold(plans.yearly.price) +
                    relativeSize(0.6f, "/$yearLabel"))
        }

        binding.txtMonthlyPrice.text = spannable {
            (bold(plans.monthly.price) +
                    relativeSize(0.6f, "/$yearLabel"))
        }

        binding.txtMonthlyNote.text = getString(ResStrings.monthlyNote, plans.monthly.note)

        // This text is drawn struck through because of the paint flag set in onCreate.
        binding.txtDiscountYear.text = plans.yearly.price
        binding.txtDiscountMonth.text = getString(ResStrings.monthlyDiscount, plans.monthly.discount)
    }

    private fun addBenefits(benefits: List<String>) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        binding.benefitsContainer.removeAllViews()

        benefits.forEach { benefitId ->
            val benefitBinding =
                BenefitItemBinding.inflate(layoutInflater, binding.benefitsContainer, false)
            // A benefit whose title resource is missing is skipped; its inflated row was never
            // attached, since attachToRoot is false.
            val title = getStringByName("premium_benefits_$benefitId")
                ?: return@forEach

            benefitBinding.title.text = title
            benefitBinding.icon.setImageDrawable(getDrawableByName("ic_$benefitId"))

            benefitBinding.layoutBenefit.setOnClickListener {
                // The description is looked up only when tapped, and an empty string is shown if
                // it has no resource.
                val description = getStringByName("premium_benefits_desc_$benefitId")
                BenefitInfoDialog.create(title, description ?: "")
                    .show(supportFragmentManager, "premium_info")
            }

            binding.benefitsContainer.addView(benefitBinding.root)
        }
    }

    private fun setupClickListeners() {
        binding.btnClose.setOnClickListener {
            finish()
        }

        binding.btnYearly.setOnClickListener {
            // If dataOrNull gives no plans, the tap does nothing.
            viewModel.plansState.value.dataOrNull { it }?.yearly?.let {
                showPurchaseDialog(it.product)
            }
        }

        binding.btnMonthly.setOnClickListener {
            viewModel.plansState.value.dataOrNull { it }?.monthly?.let {
                showPurchaseDialog(it.product)
            }
        }

        binding.btnHelp.setOnClickListener {
            HelpNavigator.openHelp(this, "PREMIUM")
        }
    }


    /**
     * Side and bottom insets become root padding, while the top inset goes only to the close
     * button's margin, so content can extend under the status bar and the button stays clear of
     * it.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout()
        )

        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)

        binding.btnClose.setMargins(
            systemBars.left,
            systemBars.top,
            systemBars.right
        )

        // The insets are returned as received rather than consumed.
        return insets
    }

    companion object {
        /**
         * Builds an explicit intent for this screen; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PremiumActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before observeState, which reads it in
        // its collectors.
        binding = ActivityPremiumBinding.inflate(layoutInflater)

        enableEdgeToEdge()
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { view, insets ->
            applyInsets(view, insets)
        }

        observeState()
        setupClickListeners()
        // OR-ing keeps the view's existing paint flags and only adds strike-through.
        binding.txtDiscountYear.paintFlags =
            binding.txtDiscountYear.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        addBenefits(viewModel.benefits)
    }

    private fun showPurchaseDialog(purchase: Purchasess) {
        // With no current user the dialog is not shown and the tap is silently ignored.
        val currentUser = viewModel.currentUser ?: return
        val message = getString(ResStrings.purchaseConfirmMessage, currentUser.name)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(ResStrings.purchaseConfirmTitle)
        // The formatted message, which includes the user's name, is rendered as HTML.
        builder.setMessage(fromHtml(message))
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            onPurchaseConfirmed(purchase)
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    private fun onPurchaseConfirmed(purchase: Purchasess) {
        // Passes this activity as the host for the billing flow; the result is not handled here.
        billingService.launchPurchase(
            this,
            purchase.productDetails
        )
    }
}
