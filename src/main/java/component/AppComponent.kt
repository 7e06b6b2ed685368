/*
 * Dagger component built from AppModule and NetworkModule, so each @Singleton binding, such as
 * EventBus, Gson, OkHttpClient and ApiService, exists once per component instance. Its inject
 * methods fill the @Inject members of the application, the listed activities, fragments, dialogs
 * and the notification service. Each target class needs its own overload, because Dagger does
 * members injection by the declared parameter type, not by a supertype. The methods at the end
 * return objects from the graph to callers that have no injection target.
 */
package component

import app.chatlist.view.ChatListFragment
import app.quaviren.ui.QuavirenDetailFragment
import app.quaviren.userinfo.UserInfoFragment
import app.lock.screen.LockScreenFragment
import app.status2.StatusDialogFragment
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.feature.advice.create.ui.AdviceCreateActivity
import com.landatro.ombroamigo.feature.advice.create.ui.CategoryDialogFragment
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.quaviren.detail.advices.QuavirenAdvicesActivity
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.QuavirenCommentsActivity
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivity
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivity
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import com.landatro.ombroamigo.service.CustomNotificationExtenderService
import app.advice.browse.AdviceListFragment
import dagger.Component
import app.factory.AppModule
import app.factory.NetworkModule
import javax.inject.Singleton
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import terms.TermsDialogFragment
import ui.advice.following.AdviceFollowingFragment

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent {
    fun inject(target: OmbroApplication): Unit

    fun inject(target: HomeActivity): Unit
    fun inject(target: LoginActivity): Unit
    fun inject(target: WarningActivity): Unit
    fun inject(target: SignActivity): Unit

    fun inject(target: QuavirenActivity): Unit
    fun inject(target: QuavirenAdvicesActivity): Unit
    fun inject(target: QuavirenCommentsActivity): Unit
    fun inject(target: QuavirenPagerActivity): Unit

    fun inject(target: CategoryActivity): Unit
    fun inject(target: CategoryDialogFragment): Unit

    fun inject(target: AdviceDetailActivity): Unit
    fun inject(target: AdviceCreateActivity): Unit

    fun inject(target: LockScreenCreateActivity): Unit

    fun inject(target: ProfileEditActivity): Unit
    fun inject(target: NotificationActivity): Unit
    fun inject(target: BlocksActivity): Unit

    fun inject(target: ChatDetailActivity): Unit

    /**
     * The service is created by Android rather than by Dagger, so it must call this method on
     * itself to receive its fields.
     */
    fun inject(target: CustomNotificationExtenderService): Unit

    ////Fragment
    fun inject(target: AdviceListFragment): Unit
    fun inject(target: AdviceFollowingFragment): Unit
    fun inject(target: QuavirenDetailFragment): Unit
    fun inject(target: ChatListFragment): Unit
    fun inject(target: UserInfoFragment): Unit

    fun inject(target: StatusDialogFragment): Unit
    fun inject(target: LockScreenFragment): Unit

    fun inject(target: TermsDialogFragment): Unit

    ////Provisions for the Koin modules of the androidx screens
    fun configDataManager(): ConfigDataManager
    fun userAccountManager(): UserAccountManager
    fun adviceDetailPresenter(): app.advice.presenter.AdvicePresenter
    fun chatRepository(): app.repository.ChatRepository
    fun blockRepository(): app.repository.BlockRepository
    fun categoryRepository(): app.repository.CategoryRepository
    fun serverRepository(): app.advice.ServerRepository
    /**
     * sessionStore returns the LanguageStore binding; the method name differs from the type.
     */
    fun sessionStore(): app.prefs.LanguageStore
    fun preferences(): app.prefs.PaperPreferences
    fun adviceRepository(): app.repository.AdviceRepository
    fun notificationManager(): app.repository.NotificationManager
    fun translationRepository(): app.repository.TranslationRepository
    /**
     * quavirenRepository returns the UserRepository binding under that name.
     */
    fun quavirenRepository(): app.repository.UserRepository
}
