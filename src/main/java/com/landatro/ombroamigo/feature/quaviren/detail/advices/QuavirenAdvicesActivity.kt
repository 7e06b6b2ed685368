/*
 * Hosts AdviceListFragment for one User passed through the launch intent, adding the fragment only
 * on first creation and closing on the toolbar's up arrow.
 */
package com.landatro.ombroamigo.feature.quaviren.detail.advices

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.advice.browse.AdviceListFragment
import app.lock.activity.LockedActivity
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import app.model.User
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_quaviren_advices.*

class QuavirenAdvicesActivity : LockedActivity() {

  // Read lazily on first access, after the intent is available; a missing extra makes the cast
  // throw.
  private val user: User by lazy { intent.getSerializableExtra(ARG_USER) as User }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_quaviren_advices)
    OmbroApplication.instance.coreComponent.inject(this)

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // On recreation the fragment manager restores the existing fragment, so a new one is added
    // only on first launch.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, AdviceListFragment.newInstance(user))
          .commit()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
    android.R.id.home -> {
      finish()
      true
    }
    else -> super.onOptionsItemSelected(item)
  }

  companion object {
    private const val ARG_USER = "user"

    fun createIntent(context: Context, user: User): Intent {
      val intent = Intent(context, QuavirenAdvicesActivity::class.java)
      // The cast selects the Serializable putExtra overload, matching getSerializableExtra when
      // reading.
      intent.putExtra(ARG_USER, user as Serializable)
      return intent
    }
  }
}
