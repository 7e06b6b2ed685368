package com.landatro.ombroamigo.feature.advice.detailOld.ui

import com.andremion.counterfab.CounterFab

/** Drops the count of comments that came in below the visible part of the list. */
fun CounterFab.clearCount() {
    count = 0
}
