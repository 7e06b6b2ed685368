/*
 * Wires the app's object graph for dependency injection. The Builder checks the app module and
 * supplies a network module, initialize links each shared service to the providers it depends on,
 * and the inject methods give each activity, fragment, service or the application its
 * collaborators through the matching Injector helpers. Repositories, stores and network objects
 * mostly sit behind DoubleCheck providers, so one instance is created on first use and reused
 * after that, while every presenter is built fresh on each injection from those shared instances.
 * The accessor methods hand out the same shared instances to any caller holding the AppComponent.
 */
package component;

import android.content.Context;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.landatro.ombroamigo.OmbroApplication;
import com.landatro.ombroamigo.OmbroApplicationInjector;
import com.landatro.ombroamigo.feature.advice.create.ui.AdviceCreateActivity;
import com.landatro.ombroamigo.feature.advice.create.ui.AdviceCreateActivityInjector;
import com.landatro.ombroamigo.feature.advice.create.ui.CategoryDialogFragment;
import com.landatro.ombroamigo.feature.advice.create.ui.CategoryDialogFragmentInjector;
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity;
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivityInjector;
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity;
import com.landatro.ombroamigo.feature.category.ui.CategoryActivityInjector;
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity;
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivityInjector;
import com.landatro.ombroamigo.feature.quaviren.detail.advices.QuavirenAdvicesActivity;
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.QuavirenCommentsActivity;
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.QuavirenCommentsActivityInjector;
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivity;
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivityInjector;
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivity;
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivityInjector;
import com.landatro.ombroamigo.feature.home.ui.HomeActivity;
import com.landatro.ombroamigo.feature.home.ui.HomeActivityInjector;
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity;
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivityInjector;
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivity;
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivityInjector;
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivity;
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivityInjector;
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity;
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivityInjector;
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity;
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivityInjector;
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivity;
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivityInjector;
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity;
import com.landatro.ombroamigo.feature.warning.ui.WarningActivityInjector;
import com.landatro.ombroamigo.service.CustomNotificationExtenderService;
import com.landatro.ombroamigo.service.CustomNotificationExtenderServiceInjector;
import com.landatro.ombroamigo.service.RealtimeService;
import com.landatro.ombroamigo.service.RealtimeServiceFactory;
import com.landatro.ombroamigo.util.EventBus;

import app.advice.send.SendAdvicePresenter;
import app.advice.browse.AdviceListFragment;
import advicelist.AdviceListFragmentInjector;
import app.analytics.CompositeAnalytics;
import app.analytics.ReceiverFactory;
import app.network.api.ApiService;
import base.LockedActivityInjector;
import app.blocked.BlockedPresenter;
import app.category.CategoryPresenter;
import app.conversation.ConversationPresenter;
import app.chatlist.presenter.ChatListPresenter;
import app.chatlist.view.ChatListFragment;
import chats.ChatListFragmentInjector;
import app.comments.CommentsPresenter;
import app.moderation.list.QuavirenListPresenter;
import app.quaviren.presenter.QuavirenPresenter;
import app.quaviren.ui.QuavirenDetailFragment;
import denouncepage.QuavirenDetailFragmentInjector;
import app.moderation.ModerationActionPresenter;
import ui.advice.following.AdviceFollowingFragment;
import followed.AdviceFollowingFragmentInjector;
import app.account.AccountPresenter;
import app.lock.timeout.LockTimeoutPresenter;
import app.lock.create.PasswordCreatePresenter;
import app.lock.screen.LockScreenFragment;
import lockfragment.LockScreenFragmentInjector;
import app.lock.unlock.PasswordUnlockPresenter;
import app.login.LoginPresenter;
import app.saved.SavedPresenter;
import app.settings.SettingsPresenter;
import app.sign.SignPresenter;
import app.status.StatusPresenter;
import app.status2.StatusDialogFragment;
import statusdialog.StatusDialogFragmentInjector;
import terms.TermsDialogFragment;
import terms.TermsDialogFragmentInjector;
import app.quaviren.info.QuavirenInfoPresenter;
import app.quaviren.userinfo.UserInfoFragment;
import userpage.UserInfoFragmentInjector;
import warning.WarningPresenter;

import app.factory.ServiceFactory;
import app.factory.AppModule;
import app.repository.CacheFactory;
import app.factory.ClientFactory;
import app.factory.ContextFactory;
import app.factory.UtilFactory;
import app.factory.GsonFactory;
import app.factory.SettingsFactory;
import app.factory.NetworkModule;
import app.factory.RealtimeFactoryProvider;
import app.factory.RepositoryFactory;

import app.repository.AdviceRepository;
import app.repository.ViewModelFactory;
import app.repository.AdvertisingIdRepository;
import app.repository.BlockRepository;
import app.repository.ControllerFactory;
import app.repository.CategoryRepository;
import app.repository.PresenterFactory;
import app.repository.ChatRepository;
import app.repository.StoreFactory;
import app.repository.ConfigDataManager;
import app.repository.ManagerFactory;
import app.repository.ProviderFactory;
import app.repository.TranslationRepository;
import app.repository.ModelFactory;
import app.repository.NotificationManager;
import app.repository.CoordinatorFactory;
import app.repository.UserRepository;
import app.repository.UserAccountManager;
import app.repository.HandlerFactory;
import app.repository.WarningRepository;
import app.repository.AdapterFactory;

import app.prefs.BlockCache;
import prefs.BlockCacheFactory;
import app.prefs.CategoryCache;
import prefs.CategoryCacheFactory;
import app.prefs.FollowCache;
import prefs.FollowCacheFactory;
import app.prefs.LimitStore;
import prefs.LimitStoreFactory;
import app.prefs.NotificationStore;
import prefs.NotificationStoreFactory;
import app.prefs.PaperPreferences;
import prefs.PaperPreferencesFactory;
import app.prefs.LanguageStore;
import prefs.SessionStoreFactory;

import app.realtime.RealtimeClient;
import realtime.RealtimeClientFactory;

import app.advice.ServerRepository;
import server.ServerRepositoryFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

public final class OmbroComponent implements AppComponent {
    /**
     * Every field below is assigned exactly once, in initialize, which the constructor runs before
     * anything else; the first four declared are assigned last there, which works only because no
     * factory in initialize takes any of them as an argument.
     */
    private Provider<TranslationRepository> translationRepositoryProvider;
    private Provider<RealtimeService> realtimeServiceProvider;
    private Provider<CompositeAnalytics> analyticsProvider;
    private Provider<WarningRepository> warningRepositoryProvider;
    private Provider<Context> contextProvider;
    private Provider<PaperPreferences> preferencesProvider;
    private Provider<LimitStore> limitStoreProvider;
    private Provider<ConfigDataManager> configDataManagerProvider;
    private Provider<AdvertisingIdRepository> advertisingIdRepositoryProvider;
    /**
     * Holds the ClientFactory built from the network module and context; it has no DoubleCheck
     * wrapper, so this component adds no caching around it, and only RepositoryFactory.create
     * reads it.
     */
    private ClientFactory cacheFactory;
    private Provider<Interceptor> interceptorProvider;
    /**
     * Holds the RepositoryFactory that joins cacheFactory with the interceptor; like cacheFactory
     * it has no DoubleCheck wrapper, and only ServiceFactory.create reads it.
     */
    private RepositoryFactory clientFactory;
    private Provider<Gson> gsonProvider;
    private Provider<ApiService> apiServiceProvider;
    private Provider<ServerRepository> serverRepositoryProvider;
    /**
     * Filled by SessionStoreFactory from preferences; this one LanguageStore instance reaches most
     * repositories, several presenters, the terms dialog and the sessionStore accessor.
     */
    private Provider<LanguageStore> sessionStoreProvider;
    private Provider<FollowCache> followCacheProvider;
    /**
     * Holds the UserAccountManager built by HandlerFactory; userAccountManager() returns it and
     * most presenters take it, while quavirenRepositoryProvider holds the separate UserRepository
     * type.
     */
    private Provider<UserAccountManager> userRepositoryProvider;
    private Provider<WebSocket> webSocketProvider;
    private Provider<RealtimeClient> realtimeClientProvider;
    private Provider<AdviceRepository> adviceRepositoryProvider;
    private Provider<CategoryCache> categoryCacheProvider;
    private Provider<CategoryRepository> categoryRepositoryProvider;
    private Provider<ChatRepository> chatRepositoryProvider;
    private Provider<UserRepository> quavirenRepositoryProvider;
    private Provider<BlockCache> blockCacheProvider;
    private Provider<BlockRepository> blockRepositoryProvider;
    private Provider<NotificationStore> notificationStoreProvider;
    /**
     * Comes from the app module and is shared by the home, advice list, advice following and
     * status presenters and by the notification manager.
     */
    private Provider<EventBus> eventBusProvider;
    private Provider<NotificationManager> notificationRepositoryProvider;

    /**
     * Private so that only Builder.build creates a component, after it has checked appModule and
     * filled in networkModule; initialize reads both modules from the builder.
     */
    private OmbroComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * appModule must be set on the returned builder before build is called, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Built anew on each call from the shared ConfigDataManager; every activity injection below
     * asks for one, so two open activities hold separate lock presenters backed by the same config
     * instance.
     */
    private LockTimeoutPresenter lockTimeoutPresenter() {
        return new LockTimeoutPresenter(configDataManagerProvider.get());
    }

    /**
     * Home uses AccountPresenter; its five collaborators come from DoubleCheck providers, so
     * repeated home injections share them while each injection gets its own presenter.
     */
    private AccountPresenter homePresenter() {
        return new AccountPresenter(userRepositoryProvider.get(), configDataManagerProvider.get(), notificationRepositoryProvider.get(), blockRepositoryProvider.get(), eventBusProvider.get());
    }

    /**
     * Three distinct AdvicePresenter classes are built in this component, so each is written with
     * its full package name; this one, from app.advice2, serves the advice list fragment and also
     * takes categories and the event bus.
     */
    private app.advice2.AdvicePresenter adviceListPresenter() {
        return new app.advice2.AdvicePresenter(adviceRepositoryProvider.get(), userRepositoryProvider.get(), categoryRepositoryProvider.get(), configDataManagerProvider.get(), eventBusProvider.get());
    }

    /**
     * The RealtimeService is shared with the application and the advice detail presenter, so
     * whichever asks first causes its creation from the context and the realtime client.
     */
    private ConversationPresenter chatDetailPresenter() {
        return new ConversationPresenter(chatRepositoryProvider.get(), blockRepositoryProvider.get(), configDataManagerProvider.get(), userRepositoryProvider.get(), realtimeServiceProvider.get(), notificationRepositoryProvider.get());
    }

    /**
     * Takes only the user account manager; analytics is attached separately in injectSignActivity.
     */
    private SignPresenter signPresenter() {
        return new SignPresenter(userRepositoryProvider.get());
    }

    /**
     * Creating advice needs the advice repository, config and user account manager but not
     * categories; the category dialog gets its own presenter from categoryDialogPresenter.
     */
    private SendAdvicePresenter adviceCreatePresenter() {
        return new SendAdvicePresenter(adviceRepositoryProvider.get(), configDataManagerProvider.get(), userRepositoryProvider.get());
    }

    /**
     * Written with its package because app.category.CategoryPresenter, used by the category
     * activity, has the same simple name; this one serves the dialog and needs only the category
     * repository.
     */
    private app.advice.send.CategoryPresenter categoryDialogPresenter() {
        return new app.advice.send.CategoryPresenter(categoryRepositoryProvider.get());
    }

    /**
     * Public, unlike the other presenter builders, so code holding this concrete class can call it
     * as well; it draws on nine shared objects, the widest set of any presenter here, including
     * translation and the realtime service.
     */
    public app.advice.presenter.AdvicePresenter adviceDetailPresenter() {
        return new app.advice.presenter.AdvicePresenter(adviceRepositoryProvider.get(), chatRepositoryProvider.get(), configDataManagerProvider.get(), quavirenRepositoryProvider.get(), blockRepositoryProvider.get(), userRepositoryProvider.get(), translationRepositoryProvider.get(), realtimeServiceProvider.get(), notificationRepositoryProvider.get());
    }

    /**
     * The following fragment's presenter from the advicelist package gets no user or category
     * data, only advice, config and the event bus.
     */
    private advicelist.AdvicePresenter adviceFollowingPresenter() {
        return new advicelist.AdvicePresenter(adviceRepositoryProvider.get(), configDataManagerProvider.get(), eventBusProvider.get());
    }

    /**
     * Needs only chats and the user account manager; unlike the chat detail presenter it takes no
     * realtime service.
     */
    private ChatListPresenter chatListPresenter() {
        return new ChatListPresenter(chatRepositoryProvider.get(), userRepositoryProvider.get());
    }

    /**
     * Profile editing is served by SettingsPresenter, which combines user, category, session store
     * and config.
     */
    private SettingsPresenter profileEditPresenter() {
        return new SettingsPresenter(userRepositoryProvider.get(), categoryRepositoryProvider.get(), sessionStoreProvider.get(), configDataManagerProvider.get());
    }

    private StatusPresenter statusPresenter() {
        return new StatusPresenter(userRepositoryProvider.get(), eventBusProvider.get());
    }

    /**
     * Login also receives the block repository and the session store alongside user and config.
     */
    private LoginPresenter loginPresenter() {
        return new LoginPresenter(userRepositoryProvider.get(), blockRepositoryProvider.get(), configDataManagerProvider.get(), sessionStoreProvider.get());
    }

    private CategoryPresenter categoryPresenter() {
        return new CategoryPresenter(categoryRepositoryProvider.get(), userRepositoryProvider.get());
    }

    /**
     * The quaviren list reads the UserRepository held in quavirenRepositoryProvider together with
     * the session store.
     */
    private QuavirenListPresenter quavirenListPresenter() {
        return new QuavirenListPresenter(quavirenRepositoryProvider.get(), sessionStoreProvider.get());
    }

    private QuavirenPresenter quavirenDetailPresenter() {
        return new QuavirenPresenter(quavirenRepositoryProvider.get(), translationRepositoryProvider.get());
    }

    private BlockedPresenter blockedPresenter() {
        return new BlockedPresenter(blockRepositoryProvider.get());
    }

    /**
     * The notification screen uses SavedPresenter over the notification manager alone.
     */
    private SavedPresenter notificationPresenter() {
        return new SavedPresenter(notificationRepositoryProvider.get());
    }

    /**
     * Reads warningRepositoryProvider when a presenter is built, not during initialize, which is
     * why initialize can assign that provider last without handing a null to anything.
     */
    private WarningPresenter warningPresenter() {
        return new WarningPresenter(warningRepositoryProvider.get(), notificationRepositoryProvider.get());
    }

    private ModerationActionPresenter quavirenPagerPresenter() {
        return new ModerationActionPresenter(quavirenRepositoryProvider.get(), warningRepositoryProvider.get());
    }

    /**
     * The user info fragment and the comments activity each get a presenter over just the quaviren
     * UserRepository.
     */
    private QuavirenInfoPresenter userInfoPresenter() {
        return new QuavirenInfoPresenter(quavirenRepositoryProvider.get());
    }

    private CommentsPresenter quavirenCommentsPresenter() {
        return new CommentsPresenter(quavirenRepositoryProvider.get());
    }

    /**
     * Lock creation here and unlocking in lockScreenPresenter each take only the shared
     * ConfigDataManager, the same instance the lock timeout presenter uses.
     */
    private PasswordCreatePresenter lockScreenCreatePresenter() {
        return new PasswordCreatePresenter(configDataManagerProvider.get());
    }

    private PasswordUnlockPresenter lockScreenPresenter() {
        return new PasswordUnlockPresenter(configDataManagerProvider.get());
    }

    /**
     * Only wires providers: DoubleCheck.provider defers each object to its first get and caches it
     * from then on, so nothing is constructed here. Order still matters, because each create call
     * captures the provider fields passed to it; a field used as an argument before its own
     * assignment line would be passed as null.
     */
    private void initialize(Builder builder) {
        // Context comes first because preferences, the advertising id cache, the client factory,
        // the realtime service and analytics are all built from it.
        contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
        // Preferences back the limit, session, follow, category, block and notification stores,
        // the interceptor, the realtime client and several repositories, so they are set right
        // after the context.
        preferencesProvider = DoubleCheck.provider(PaperPreferencesFactory.create(contextProvider));
        limitStoreProvider = DoubleCheck.provider(LimitStoreFactory.create(preferencesProvider));
        // Depends on preferences and the limit store, so both lines above must stay ahead of it;
        // most presenters and several repositories then read this single config instance.
        configDataManagerProvider = DoubleCheck.provider(ManagerFactory.create(preferencesProvider, limitStoreProvider));
        advertisingIdRepositoryProvider = DoubleCheck.provider(CacheFactory.create(contextProvider));
        // Network chain: client factory, interceptor, client, Gson, then the API service, each
        // step taking what the earlier lines built.
        cacheFactory = ClientFactory.create(builder.networkModule, contextProvider);
        // The interceptor is built from preferences, which is why the preferences provider must
        // already be set.
        interceptorProvider = DoubleCheck.provider(SettingsFactory.create(builder.networkModule, preferencesProvider));
        clientFactory = RepositoryFactory.create(builder.networkModule, cacheFactory, interceptorProvider);
        gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.networkModule));
        // Combines the client from clientFactory with the shared Gson; later repositories reach
        // the network through serverRepositoryProvider, which wraps this service.
        apiServiceProvider = DoubleCheck.provider(ServiceFactory.create(builder.networkModule, clientFactory, gsonProvider));
        // Most repositories below take this provider, so the whole network chain has to be wired
        // before them.
        serverRepositoryProvider = DoubleCheck.provider(ServerRepositoryFactory.create(apiServiceProvider));
        sessionStoreProvider = DoubleCheck.provider(SessionStoreFactory.create(preferencesProvider));
        followCacheProvider = DoubleCheck.provider(FollowCacheFactory.create(preferencesProvider));
        // HandlerFactory builds the UserAccountManager from six providers, all assigned in the
        // lines above.
        userRepositoryProvider = DoubleCheck.provider(HandlerFactory.create(configDataManagerProvider, advertisingIdRepositoryProvider, serverRepositoryProvider, sessionStoreProvider, preferencesProvider, followCacheProvider));
        webSocketProvider = DoubleCheck.provider(RealtimeFactoryProvider.create(builder.networkModule));
        // The realtime client needs the web socket and preferences. The advice and chat
        // repositories and the realtime service all take it, so it is set before them.
        realtimeClientProvider = DoubleCheck.provider(RealtimeClientFactory.create(webSocketProvider, preferencesProvider));
        // ViewModelFactory supplies the AdviceRepository; it needs the realtime client and the
        // follow cache, so it cannot move above either.
        adviceRepositoryProvider = DoubleCheck.provider(ViewModelFactory.create(serverRepositoryProvider, realtimeClientProvider, sessionStoreProvider, preferencesProvider, followCacheProvider, configDataManagerProvider));
        categoryCacheProvider = DoubleCheck.provider(CategoryCacheFactory.create(preferencesProvider));
        // PresenterFactory builds the CategoryRepository, which needs the category cache assigned
        // on the line before.
        categoryRepositoryProvider = DoubleCheck.provider(PresenterFactory.create(serverRepositoryProvider, sessionStoreProvider, configDataManagerProvider, categoryCacheProvider));
        // StoreFactory builds the ChatRepository on the same realtime client the advice repository
        // shares.
        chatRepositoryProvider = DoubleCheck.provider(StoreFactory.create(serverRepositoryProvider, realtimeClientProvider, sessionStoreProvider, preferencesProvider));
        // The quaviren, translation and warning repositories each need only the server repository
        // and the session store.
        quavirenRepositoryProvider = DoubleCheck.provider(ProviderFactory.create(serverRepositoryProvider, sessionStoreProvider));
        blockCacheProvider = DoubleCheck.provider(BlockCacheFactory.create(preferencesProvider));
        // ControllerFactory builds the BlockRepository; the block cache line must come first.
        blockRepositoryProvider = DoubleCheck.provider(ControllerFactory.create(configDataManagerProvider, serverRepositoryProvider, blockCacheProvider, sessionStoreProvider));
        notificationStoreProvider = DoubleCheck.provider(NotificationStoreFactory.create(preferencesProvider));
        // The event bus comes from the app module, and among the factories here only the
        // notification manager's takes it, so it is set just before that.
        eventBusProvider = DoubleCheck.provider(UtilFactory.create(builder.appModule));
        // CoordinatorFactory builds the NotificationManager from six providers; no factory takes
        // it, and only presenters, the notification service and the accessor read it.
        notificationRepositoryProvider = DoubleCheck.provider(CoordinatorFactory.create(notificationStoreProvider, preferencesProvider, followCacheProvider, serverRepositoryProvider, sessionStoreProvider, eventBusProvider));
        // ModelFactory supplies the TranslationRepository; no factory depends on it, so its late
        // position does not matter.
        translationRepositoryProvider = DoubleCheck.provider(ModelFactory.create(serverRepositoryProvider, sessionStoreProvider));
        // The service built here is the one later injected into the application and into the chat
        // and advice detail presenters.
        realtimeServiceProvider = DoubleCheck.provider(RealtimeServiceFactory.create(contextProvider, realtimeClientProvider));
        // DoubleCheck makes home, sign and the advice list share one CompositeAnalytics, although
        // ReceiverFactory by itself makes a new one on every get.
        analyticsProvider = DoubleCheck.provider(ReceiverFactory.create(contextProvider));
        // Last in the chain; only the warning and quaviren pager presenters use it.
        warningRepositoryProvider = DoubleCheck.provider(AdapterFactory.create(serverRepositoryProvider, sessionStoreProvider));
    }

    /**
     * Each public inject overload forwards to a private helper named after the target type; the
     * helper returns its argument, which these overloads ignore.
     */
    @Override
    public void inject(OmbroApplication application) {
        injectOmbroApplication(application);
    }

    @Override
    public void inject(HomeActivity activity) {
        injectHomeActivity(activity);
    }

    @Override
    public void inject(AdviceListFragment fragment) {
        injectAdviceListFragment(fragment);
    }

    @Override
    public void inject(ChatDetailActivity activity) {
        injectChatDetailActivity(activity);
    }

    @Override
    public void inject(SignActivity activity) {
        injectSignActivity(activity);
    }

    @Override
    public void inject(AdviceCreateActivity activity) {
        injectAdviceCreateActivity(activity);
    }

    @Override
    public void inject(CategoryDialogFragment fragment) {
        injectCategoryDialogFragment(fragment);
    }

    @Override
    public void inject(AdviceDetailActivity activity) {
        injectAdviceDetailActivity(activity);
    }

    @Override
    public void inject(AdviceFollowingFragment fragment) {
        injectAdviceFollowingFragment(fragment);
    }

    @Override
    public void inject(ChatListFragment fragment) {
        injectChatListFragment(fragment);
    }

    @Override
    public void inject(CustomNotificationExtenderService service) {
        injectCustomNotificationExtenderService(service);
    }

    @Override
    public void inject(ProfileEditActivity activity) {
        injectProfileEditActivity(activity);
    }

    @Override
    public void inject(StatusDialogFragment fragment) {
        injectStatusDialogFragment(fragment);
    }

    @Override
    public void inject(LoginActivity activity) {
        injectLoginActivity(activity);
    }

    @Override
    public void inject(CategoryActivity activity) {
        injectCategoryActivity(activity);
    }

    @Override
    public void inject(QuavirenActivity activity) {
        injectQuavirenActivity(activity);
    }

    @Override
    public void inject(QuavirenDetailFragment fragment) {
        injectQuavirenDetailFragment(fragment);
    }

    @Override
    public void inject(BlocksActivity activity) {
        injectBlocksActivity(activity);
    }

    @Override
    public void inject(NotificationActivity activity) {
        injectNotificationActivity(activity);
    }

    @Override
    public void inject(TermsDialogFragment fragment) {
        injectTermsDialogFragment(fragment);
    }

    /**
     * The accessors below return the DoubleCheck-cached instances, so callers get exactly the
     * objects injected into screens and presenters; a first call may trigger creation.
     */
    @Override
    public ConfigDataManager configDataManager() {
        return configDataManagerProvider.get();
    }

    @Override
    public UserAccountManager userAccountManager() {
        // Returns the UserAccountManager held in userRepositoryProvider, not the UserRepository
        // that quavirenRepository() returns.
        return userRepositoryProvider.get();
    }

    @Override
    public app.repository.ChatRepository chatRepository() {
        return chatRepositoryProvider.get();
    }

    @Override
    public app.repository.BlockRepository blockRepository() {
        return blockRepositoryProvider.get();
    }

    @Override
    public app.repository.CategoryRepository categoryRepository() {
        return categoryRepositoryProvider.get();
    }

    @Override
    public app.advice.ServerRepository serverRepository() {
        return serverRepositoryProvider.get();
    }

    @Override
    public app.prefs.LanguageStore sessionStore() {
        // Returns the LanguageStore kept in sessionStoreProvider.
        return sessionStoreProvider.get();
    }

    @Override
    public app.prefs.PaperPreferences preferences() {
        return preferencesProvider.get();
    }

    @Override
    public app.repository.AdviceRepository adviceRepository() {
        return adviceRepositoryProvider.get();
    }

    @Override
    public app.repository.NotificationManager notificationManager() {
        return notificationRepositoryProvider.get();
    }

    @Override
    public app.repository.TranslationRepository translationRepository() {
        return translationRepositoryProvider.get();
    }

    @Override
    public app.repository.UserRepository quavirenRepository() {
        return quavirenRepositoryProvider.get();
    }

    /**
     * These overloads sit after the accessors but forward exactly like the ones above.
     */
    @Override
    public void inject(WarningActivity activity) {
        injectWarningActivity(activity);
    }

    @Override
    public void inject(QuavirenPagerActivity activity) {
        injectQuavirenPagerActivity(activity);
    }

    @Override
    public void inject(UserInfoFragment fragment) {
        injectUserInfoFragment(fragment);
    }

    @Override
    public void inject(QuavirenCommentsActivity activity) {
        injectQuavirenCommentsActivity(activity);
    }

    @Override
    public void inject(LockScreenCreateActivity activity) {
        injectLockScreenCreateActivity(activity);
    }

    @Override
    public void inject(LockScreenFragment fragment) {
        injectLockScreenFragment(fragment);
    }

    @Override
    public void inject(QuavirenAdvicesActivity activity) {
        injectQuavirenAdvicesActivity(activity);
    }

    /**
     * The application receives only the realtime service; this get may be what first creates it
     * from the context and the realtime client.
     */
    private OmbroApplication injectOmbroApplication(OmbroApplication application) {
        OmbroApplicationInjector.injectRealtimeService(application, realtimeServiceProvider.get());
        return application;
    }

    /**
     * Per activity the order is the lock presenter through the common LockedActivityInjector, then
     * its own presenter, then analytics where used. Example: injecting HomeActivity twice yields
     * two AccountPresenters and two LockTimeoutPresenters, but one CompositeAnalytics and one
     * ConfigDataManager across both.
     */
    private HomeActivity injectHomeActivity(HomeActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        HomeActivityInjector.injectPresenter(activity, homePresenter());
        HomeActivityInjector.injectAnalytics(activity, analyticsProvider.get());
        return activity;
    }

    /**
     * Fragments get no lock presenter; this one also receives the shared analytics instance.
     */
    private AdviceListFragment injectAdviceListFragment(AdviceListFragment fragment) {
        AdviceListFragmentInjector.injectPresenter(fragment, adviceListPresenter());
        AdviceListFragmentInjector.injectAnalytics(fragment, analyticsProvider.get());
        return fragment;
    }

    private ChatDetailActivity injectChatDetailActivity(ChatDetailActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        ChatDetailActivityInjector.injectPresenter(activity, chatDetailPresenter());
        return activity;
    }

    private SignActivity injectSignActivity(SignActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        SignActivityInjector.injectPresenter(activity, signPresenter());
        SignActivityInjector.injectAnalytics(activity, analyticsProvider.get());
        return activity;
    }

    private AdviceCreateActivity injectAdviceCreateActivity(AdviceCreateActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        AdviceCreateActivityInjector.injectPresenter(activity, adviceCreatePresenter());
        return activity;
    }

    /**
     * Dialog and list fragments like this one take only a presenter.
     */
    private CategoryDialogFragment injectCategoryDialogFragment(CategoryDialogFragment fragment) {
        CategoryDialogFragmentInjector.injectPresenter(fragment, categoryDialogPresenter());
        return fragment;
    }

    private AdviceDetailActivity injectAdviceDetailActivity(AdviceDetailActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        AdviceDetailActivityInjector.injectPresenter(activity, adviceDetailPresenter());
        return activity;
    }

    private AdviceFollowingFragment injectAdviceFollowingFragment(AdviceFollowingFragment fragment) {
        AdviceFollowingFragmentInjector.injectPresenter(fragment, adviceFollowingPresenter());
        return fragment;
    }

    private ChatListFragment injectChatListFragment(ChatListFragment fragment) {
        ChatListFragmentInjector.injectPresenter(fragment, chatListPresenter());
        return fragment;
    }

    /**
     * The notification service takes repositories directly rather than a presenter, getting the
     * same instances that open screens' presenters use.
     */
    private CustomNotificationExtenderService injectCustomNotificationExtenderService(CustomNotificationExtenderService service) {
        CustomNotificationExtenderServiceInjector.injectConfigDataManager(service, configDataManagerProvider.get());
        CustomNotificationExtenderServiceInjector.injectChatRepository(service, chatRepositoryProvider.get());
        CustomNotificationExtenderServiceInjector.injectAdviceRepository(service, adviceRepositoryProvider.get());
        CustomNotificationExtenderServiceInjector.injectNotificationRepository(service, notificationRepositoryProvider.get());
        return service;
    }

    private ProfileEditActivity injectProfileEditActivity(ProfileEditActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        ProfileEditActivityInjector.injectPresenter(activity, profileEditPresenter());
        return activity;
    }

    private StatusDialogFragment injectStatusDialogFragment(StatusDialogFragment fragment) {
        StatusDialogFragmentInjector.injectPresenter(fragment, statusPresenter());
        return fragment;
    }

    private LoginActivity injectLoginActivity(LoginActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        LoginActivityInjector.injectPresenter(activity, loginPresenter());
        return activity;
    }

    private CategoryActivity injectCategoryActivity(CategoryActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        CategoryActivityInjector.injectPresenter(activity, categoryPresenter());
        return activity;
    }

    private QuavirenActivity injectQuavirenActivity(QuavirenActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        QuavirenActivityInjector.injectPresenter(activity, quavirenListPresenter());
        return activity;
    }

    private QuavirenDetailFragment injectQuavirenDetailFragment(QuavirenDetailFragment fragment) {
        QuavirenDetailFragmentInjector.injectPresenter(fragment, quavirenDetailPresenter());
        return fragment;
    }

    private BlocksActivity injectBlocksActivity(BlocksActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        BlocksActivityInjector.injectPresenter(activity, blockedPresenter());
        return activity;
    }

    private NotificationActivity injectNotificationActivity(NotificationActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        NotificationActivityInjector.injectPresenter(activity, notificationPresenter());
        return activity;
    }

    /**
     * The terms dialog needs only the session store, injected directly with no presenter.
     */
    private TermsDialogFragment injectTermsDialogFragment(TermsDialogFragment fragment) {
        TermsDialogFragmentInjector.injectSessionStore(fragment, sessionStoreProvider.get());
        return fragment;
    }

    private WarningActivity injectWarningActivity(WarningActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        WarningActivityInjector.injectPresenter(activity, warningPresenter());
        return activity;
    }

    private QuavirenPagerActivity injectQuavirenPagerActivity(QuavirenPagerActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        QuavirenPagerActivityInjector.injectPresenter(activity, quavirenPagerPresenter());
        return activity;
    }

    private UserInfoFragment injectUserInfoFragment(UserInfoFragment fragment) {
        UserInfoFragmentInjector.injectPresenter(fragment, userInfoPresenter());
        return fragment;
    }

    private QuavirenCommentsActivity injectQuavirenCommentsActivity(QuavirenCommentsActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        QuavirenCommentsActivityInjector.injectPresenter(activity, quavirenCommentsPresenter());
        return activity;
    }

    private LockScreenCreateActivity injectLockScreenCreateActivity(LockScreenCreateActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        LockScreenCreateActivityInjector.injectPresenter(activity, lockScreenCreatePresenter());
        return activity;
    }

    /**
     * The lock screen fragment gets an unlock presenter but, being a fragment, no lock timeout
     * presenter.
     */
    private LockScreenFragment injectLockScreenFragment(LockScreenFragment fragment) {
        LockScreenFragmentInjector.injectPresenter(fragment, lockScreenPresenter());
        return fragment;
    }

    /**
     * This activity receives only the lock presenter; no presenter of its own is injected.
     */
    private QuavirenAdvicesActivity injectQuavirenAdvicesActivity(QuavirenAdvicesActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        return activity;
    }

    /**
     * Collects the modules initialize reads; only appModule can be set, so networkModule is always
     * the default made in build.
     */
    public static final class Builder {
        private AppModule appModule;
        private NetworkModule networkModule;

        private Builder() {
        }

        /**
         * Each call creates a separate component with its own set of cached singletons.
         */
        public AppComponent build() {
            // Fails with IllegalStateException naming AppModule, since the context and the event
            // bus cannot be wired without it.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            // Defaulting here keeps initialize from handing a null network module to
            // ClientFactory, SettingsFactory and the other network factories.
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            return new OmbroComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // Preconditions.checkNotNull throws NullPointerException on null, so a null module is
            // rejected here rather than reaching build.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
