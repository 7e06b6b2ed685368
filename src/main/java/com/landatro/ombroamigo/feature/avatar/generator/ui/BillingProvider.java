/*
 * Defers the BillingManager lookup until invoke runs, using the component callbacks, qualifier and
 * parameters captured at construction.
 */
package com.landatro.ombroamigo.feature.avatar.generator.ui;

import android.content.ComponentCallbacks;

import eo.i0_2;
import eo.p_2;

import og.BillingManager;

/** Resolves the billing manager from the dependency scope of the given component. */
public final class BillingProvider extends p_2 implements co.a_2 {
    final ComponentCallbacks callbacks;
    final nq.a_2 qualifier;
    final co.a_2 parameters;

    public BillingProvider(ComponentCallbacks callbacks, nq.a_2 qualifier, co.a_2 parameters) {
        super(0);
        this.callbacks = callbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        nq.a_2 componentQualifier = this.qualifier;
        co.a_2 componentParameters = this.parameters;
        // Forwards the stored qualifier and parameters unchanged, with BillingManager.class as the
        // requested type, and returns the result as a plain Object.
        return wp.a_2.a(componentCallbacks).g(i0_2.b(BillingManager.class), componentQualifier, componentParameters);
    }
}
