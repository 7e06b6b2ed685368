/*
 * Shows the info list through one delegate per kind of row: section titles, the user's info, other
 * accounts and warnings.
 */
package app.quaviren.userinfo

import app.quaviren.delegate.TitleDelegate
import app.quaviren.delegate.UserInfoDelegate
import app.quaviren.delegate.UserOtherDelegate
import app.quaviren.delegate.UserWarningDelegate
import app.model.User
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter

/**
 * Shows the list built by QuavirenInfoPresenter in the order given.
 */
class UserInfoAdapter(items: List<Any>, listener: UserInfoListener) : ListDelegationAdapter<List<Any>>() {

    init {
        delegatesManager.addDelegate(TitleDelegate())
            .addDelegate(UserInfoDelegate(listener))
            .addDelegate(UserOtherDelegate(listener))
            .addDelegate(UserWarningDelegate())

        // The fragment passes its own mutable list here and later refills that list in place, so
        // setItems is called only once.
        setItems(items)
    }

    /**
     * Implemented by the screen that hosts the list; UserInfoDelegate and UserOtherDelegate
     * receive it.
     */
    interface UserInfoListener {

        fun onUserSelected(user: User)

        fun onAdvicesRequested(user: User)

        fun onCommentsRequested(user: User)

    }

}
