/*
 * Supplies the two pager tabs for one user, a detail fragment and an info fragment, with titles
 * read from string resources through the given context.
 */
package com.landatro.ombroamigo.feature.quaviren.detail.pager.ui

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.landatro.ombroamigo.R
import app.quaviren.ui.QuavirenDetailFragment
import app.model.User
import app.quaviren.userinfo.UserInfoFragment

class QuavirenPagerAdapter(
        fm: FragmentManager,
        private val user: User,
        private val context: Context
) : FragmentPagerAdapter(fm) {
    /**
     * Positions outside 0 and 1 yield null; getCount keeps the pager from asking for them.
     */
    override fun getItem(position: Int): Fragment? = when (position) {
        0 -> QuavirenDetailFragment.newInstance(user)
        1 -> UserInfoFragment.newInstance(user)
        else -> null
    }

    override fun getPageTitle(position: Int): CharSequence? =
            when (position) {
                0 -> context.getString(R.string.denounces)
                1 -> context.getString(R.string.infos)
                else -> ""
            }

    /**
     * Must match the two branches above.
     */
    override fun getCount(): Int = 2
}
