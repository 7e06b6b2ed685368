package component;

import android.content.Context;

import com.google.gson.f_2;
import com.neovisionaries.ws.client.ak_2;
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

import advicecreate.AdviceCreatePresenter;
import advicecreate.CategoryDialogPresenter;
import advicedetail.AdviceDetailPresenter;
import app.advice.browse.AdviceListFragment;
import advicelist.AdviceListFragmentInjector;
import advices.AdviceListPresenter;
import app.analytics.CompositeAnalytics;
import app.analytics.ReceiverFactory;
import app.network.api.ApiService;
import base.LockedActivityInjector;
import app.blocked.BlockedPresenter;
import category.CategoryPresenter;
import chat.ChatDetailPresenter;
import app.chatlist.presenter.ChatListPresenter;
import app.chatlist.view.ChatListFragment;
import chats.ChatListFragmentInjector;
import comments.DenounceCommentsPresenter;
import app.moderation.list.QuavirenListPresenter;
import denouncedetail.QuavirenDetailPresenter;
import app.quaviren.ui.QuavirenDetailFragment;
import denouncepage.QuavirenDetailFragmentInjector;
import denouncepager.QuavirenPagerPresenter;
import ui.advice.following.AdviceFollowingFragment;
import followed.AdviceFollowingFragmentInjector;
import following.AdviceFollowingPresenter;
import home.HomePresenter;
import app.lock.timeout.LockTimeoutPresenter;
import lockcreate.LockScreenCreatePresenter;
import app.lock.screen.LockScreenFragment;
import lockfragment.LockScreenFragmentInjector;
import lockscreen.LockScreenPresenter;
import app.login.LoginPresenter;
import notification.NotificationPresenter;
import profile.ProfileEditPresenter;
import app.sign.SignPresenter;
import app.status.StatusPresenter;
import app.status2.StatusDialogFragment;
import statusdialog.StatusDialogFragmentInjector;
import terms.TermsDialogFragment;
import terms.TermsDialogFragmentInjector;
import userinfo.UserInfoPresenter;
import app.quaviren.userinfo.UserInfoFragment;
import userpage.UserInfoFragmentInjector;
import warning.WarningPresenter;

import modules.ApiServiceFactory;
import app.factory.AppModule;
import app.repository.CacheFactory;
import app.factory.ClientFactory;
import app.factory.ContextFactory;
import modules.EventBusFactory;
import app.factory.GsonFactory;
import modules.InterceptorFactory;
import app.factory.NetworkModule;
import modules.SocketClientFactory;

import app.repository.AdviceRepository;
import repository.AdviceRepositoryFactory;
import app.repository.AdvertisingIdRepository;
import repository.AdvertisingIdRepositoryFactory;
import app.repository.BlockRepository;
import repository.BlockRepositoryFactory;
import app.repository.CategoryRepository;
import repository.CategoryRepositoryFactory;
import app.repository.ChatRepository;
import repository.ChatRepositoryFactory;
import app.repository.ConfigDataManager;
import repository.ConfigDataManagerFactory;
import repository.DenounceRepository;
import repository.DenounceRepositoryFactory;
import repository.ModerationRepository;
import repository.ModerationRepositoryFactory;
import repository.NotificationRepository;
import repository.NotificationRepositoryFactory;
import app.repository.UserRepository;
import repository.UserRepositoryFactory;
import repository.WarningRepository;
import repository.WarningRepositoryFactory;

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
import prefs.SessionStore;
import prefs.SessionStoreFactory;

import app.realtime.RealtimeClient;
import realtime.RealtimeClientFactory;

import app.advice.ServerRepository;
import server.ServerRepositoryFactory;

import ib.u_2;

/**
 * Wires the app's repositories, stores and presenters, and injects them into the application,
 * activities, fragments, dialogs and a service.
 */
public final class OmbroComponent implements AppComponent {
    /**
     * None of these fields is final. Each one is assigned once in initialize, and the order of
     * assignment there is what keeps it non-null when it is passed to a later factory.
     */
    private hq.a_2<ModerationRepository> moderationRepositoryProvider;
    private hq.a_2<RealtimeService> realtimeServiceProvider;
    private hq.a_2<CompositeAnalytics> analyticsProvider;
    private hq.a_2<WarningRepository> warningRepositoryProvider;
    private hq.a_2<Context> contextProvider;
    private hq.a_2<PaperPreferences> preferencesProvider;
    private hq.a_2<LimitStore> limitStoreProvider;
    private hq.a_2<ConfigDataManager> configDataManagerProvider;
    private hq.a_2<AdvertisingIdRepository> advertisingIdRepositoryProvider;
    private CacheFactory cacheFactory;
    private hq.a_2<u_2> interceptorProvider;
    private ClientFactory clientFactory;
    private hq.a_2<f_2> gsonProvider;
    private hq.a_2<ApiService> apiServiceProvider;
    private hq.a_2<ServerRepository> serverRepositoryProvider;
    private hq.a_2<SessionStore> sessionStoreProvider;
    private hq.a_2<FollowCache> followCacheProvider;
    private hq.a_2<UserRepository> userRepositoryProvider;
    private hq.a_2<ak_2> socketFactoryProvider;
    private hq.a_2<RealtimeClient> realtimeClientProvider;
    private hq.a_2<AdviceRepository> adviceRepositoryProvider;
    private hq.a_2<CategoryCache> categoryCacheProvider;
    private hq.a_2<CategoryRepository> categoryRepositoryProvider;
    private hq.a_2<ChatRepository> chatRepositoryProvider;
    private hq.a_2<DenounceRepository> quavirenRepositoryProvider;
    private hq.a_2<BlockCache> blockCacheProvider;
    private hq.a_2<BlockRepository> blockRepositoryProvider;
    private hq.a_2<NotificationStore> notificationStoreProvider;
    private hq.a_2<EventBus> eventBusProvider;
    private hq.a_2<NotificationRepository> notificationRepositoryProvider;

    /**
     * Private, so instances come only from Builder.build, which has already checked the modules.
     * initialize fills every field before any inject call can reach it.
     */
    private OmbroComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Set appModule on the returned builder before calling build, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * This method and the presenter methods below call new on every invocation. Each injected
     * screen therefore gets its own presenter, and no presenter state is shared between screens.
     */
    private LockTimeoutPresenter lockTimeoutPresenter() {
        return new LockTimeoutPresenter(configDataManagerProvider.b());
    }

    private HomePresenter homePresenter() {
        return new HomePresenter(userRepositoryProvider.b(), configDataManagerProvider.b(), notificationRepositoryProvider.b(), blockRepositoryProvider.b(), eventBusProvider.b());
    }

    private AdviceListPresenter adviceListPresenter() {
        return new AdviceListPresenter(adviceRepositoryProvider.b(), userRepositoryProvider.b(), categoryRepositoryProvider.b(), configDataManagerProvider.b(), eventBusProvider.b());
    }

    private ChatDetailPresenter chatDetailPresenter() {
        // Besides repositories, this presenter takes the realtime service, the same provider the
        // application receives in injectOmbroApplication.
        return new ChatDetailPresenter(chatRepositoryProvider.b(), blockRepositoryProvider.b(), configDataManagerProvider.b(), userRepositoryProvider.b(), realtimeServiceProvider.b(), notificationRepositoryProvider.b());
    }

    private SignPresenter signPresenter() {
        return new SignPresenter(userRepositoryProvider.b());
    }

    private AdviceCreatePresenter adviceCreatePresenter() {
        return new AdviceCreatePresenter(adviceRepositoryProvider.b(), configDataManagerProvider.b(), userRepositoryProvider.b());
    }

    private CategoryDialogPresenter categoryDialogPresenter() {
        return new CategoryDialogPresenter(categoryRepositoryProvider.b());
    }

    private AdviceDetailPresenter adviceDetailPresenter() {
        // The argument order must follow the presenter constructor's parameter order. All nine
        // providers are assigned in initialize.
        return new AdviceDetailPresenter(adviceRepositoryProvider.b(), chatRepositoryProvider.b(), configDataManagerProvider.b(), quavirenRepositoryProvider.b(), blockRepositoryProvider.b(), userRepositoryProvider.b(), moderationRepositoryProvider.b(), realtimeServiceProvider.b(), notificationRepositoryProvider.b());
    }

    private AdviceFollowingPresenter adviceFollowingPresenter() {
        return new AdviceFollowingPresenter(adviceRepositoryProvider.b(), configDataManagerProvider.b(), eventBusProvider.b());
    }

    private ChatListPresenter chatListPresenter() {
        return new ChatListPresenter(chatRepositoryProvider.b(), userRepositoryProvider.b());
    }

    private ProfileEditPresenter profileEditPresenter() {
        return new ProfileEditPresenter(userRepositoryProvider.b(), categoryRepositoryProvider.b(), sessionStoreProvider.b(), configDataManagerProvider.b());
    }

    private StatusPresenter statusPresenter() {
        return new StatusPresenter(userRepositoryProvider.b(), eventBusProvider.b());
    }

    private LoginPresenter loginPresenter() {
        return new LoginPresenter(userRepositoryProvider.b(), blockRepositoryProvider.b(), configDataManagerProvider.b(), sessionStoreProvider.b());
    }

    private CategoryPresenter categoryPresenter() {
        return new CategoryPresenter(categoryRepositoryProvider.b(), userRepositoryProvider.b());
    }

    private QuavirenListPresenter quavirenListPresenter() {
        return new QuavirenListPresenter(quavirenRepositoryProvider.b(), sessionStoreProvider.b());
    }

    private QuavirenDetailPresenter quavirenDetailPresenter() {
        return new QuavirenDetailPresenter(quavirenRepositoryProvider.b(), moderationRepositoryProvider.b());
    }

    private BlockedPresenter blockedPresenter() {
        return new BlockedPresenter(blockRepositoryProvider.b());
    }

    private NotificationPresenter notificationPresenter() {
        return new NotificationPresenter(notificationRepositoryProvider.b());
    }

    private WarningPresenter warningPresenter() {
        return new WarningPresenter(warningRepositoryProvider.b(), notificationRepositoryProvider.b());
    }

    private QuavirenPagerPresenter quavirenPagerPresenter() {
        return new QuavirenPagerPresenter(quavirenRepositoryProvider.b(), warningRepositoryProvider.b());
    }

    private UserInfoPresenter userInfoPresenter() {
        return new UserInfoPresenter(quavirenRepositoryProvider.b());
    }

    private DenounceCommentsPresenter quavirenCommentsPresenter() {
        return new DenounceCommentsPresenter(quavirenRepositoryProvider.b());
    }

    private LockScreenCreatePresenter lockScreenCreatePresenter() {
        return new LockScreenCreatePresenter(configDataManagerProvider.b());
    }

    private LockScreenPresenter lockScreenPresenter() {
        return new LockScreenPresenter(configDataManagerProvider.b());
    }

    /**
     * Order matters. Each factory receives the provider fields as they stand when create is
     * called, so a provider must be assigned before any line that passes it on. A field used
     * before its assignment would be passed as null.
     */
    private void initialize(Builder builder) {
        // Context comes first because preferences, the advertising id, the HTTP cache, the
        // realtime service and analytics are all built from it.
        contextProvider = gk.a_2.a(ContextFactory.create(builder.appModule));
        // Preferences feed most stores and repositories below, so they follow the context
        // directly.
        preferencesProvider = gk.a_2.a(PaperPreferencesFactory.create(contextProvider));
        limitStoreProvider = gk.a_2.a(LimitStoreFactory.create(preferencesProvider));
        // Config needs both preferences and the limit store, so it comes after both.
        configDataManagerProvider = gk.a_2.a(ConfigDataManagerFactory.create(preferencesProvider, limitStoreProvider));
        advertisingIdRepositoryProvider = gk.a_2.a(AdvertisingIdRepositoryFactory.create(contextProvider));
        // The cache and client factories are held as plain factory fields and passed straight to
        // the next factory.
        cacheFactory = CacheFactory.create(builder.networkModule, contextProvider);
        interceptorProvider = gk.a_2.a(InterceptorFactory.create(builder.networkModule, preferencesProvider));
        // The HTTP client depends on the cache and on the interceptor built from preferences. The
        // API service below depends on this client and on Gson.
        clientFactory = ClientFactory.create(builder.networkModule, cacheFactory, interceptorProvider);
        gsonProvider = gk.a_2.a(GsonFactory.create(builder.networkModule));
        apiServiceProvider = gk.a_2.a(ApiServiceFactory.create(builder.networkModule, clientFactory, gsonProvider));
        // Every server-backed repository below takes this one, so it has to precede them all.
        serverRepositoryProvider = gk.a_2.a(ServerRepositoryFactory.create(apiServiceProvider));
        sessionStoreProvider = gk.a_2.a(SessionStoreFactory.create(preferencesProvider));
        followCacheProvider = gk.a_2.a(FollowCacheFactory.create(preferencesProvider));
        // Six inputs, all assigned above: config, advertising id, server, session, preferences and
        // follow cache.
        userRepositoryProvider = gk.a_2.a(UserRepositoryFactory.create(configDataManagerProvider, advertisingIdRepositoryProvider, serverRepositoryProvider, sessionStoreProvider, preferencesProvider, followCacheProvider));
        socketFactoryProvider = gk.a_2.a(SocketClientFactory.create(builder.networkModule));
        // The realtime client needs the socket factory and preferences. The advice and chat
        // repositories and the realtime service all take it, so it is set before them.
        realtimeClientProvider = gk.a_2.a(RealtimeClientFactory.create(socketFactoryProvider, preferencesProvider));
        adviceRepositoryProvider = gk.a_2.a(AdviceRepositoryFactory.create(serverRepositoryProvider, realtimeClientProvider, sessionStoreProvider, preferencesProvider, followCacheProvider, configDataManagerProvider));
        categoryCacheProvider = gk.a_2.a(CategoryCacheFactory.create(preferencesProvider));
        categoryRepositoryProvider = gk.a_2.a(CategoryRepositoryFactory.create(serverRepositoryProvider, sessionStoreProvider, configDataManagerProvider, categoryCacheProvider));
        chatRepositoryProvider = gk.a_2.a(ChatRepositoryFactory.create(serverRepositoryProvider, realtimeClientProvider, sessionStoreProvider, preferencesProvider));
        // The quaviren, moderation and warning repositories each need only the server repository
        // and the session store.
        quavirenRepositoryProvider = gk.a_2.a(DenounceRepositoryFactory.create(serverRepositoryProvider, sessionStoreProvider));
        // The block cache must be set before the block repository on the next line, which takes
        // it.
        blockCacheProvider = gk.a_2.a(BlockCacheFactory.create(preferencesProvider));
        blockRepositoryProvider = gk.a_2.a(BlockRepositoryFactory.create(configDataManagerProvider, serverRepositoryProvider, blockCacheProvider, sessionStoreProvider));
        notificationStoreProvider = gk.a_2.a(NotificationStoreFactory.create(preferencesProvider));
        // The event bus is built from the app module alone. It must still precede the notification
        // repository on the next line, which takes it.
        eventBusProvider = gk.a_2.a(EventBusFactory.create(builder.appModule));
        notificationRepositoryProvider = gk.a_2.a(NotificationRepositoryFactory.create(notificationStoreProvider, preferencesProvider, followCacheProvider, serverRepositoryProvider, sessionStoreProvider, eventBusProvider));
        moderationRepositoryProvider = gk.a_2.a(ModerationRepositoryFactory.create(serverRepositoryProvider, sessionStoreProvider));
        // Placed after the realtime client it is built from. The application and the chat detail
        // and advice detail presenters receive it.
        realtimeServiceProvider = gk.a_2.a(RealtimeServiceFactory.create(contextProvider, realtimeClientProvider));
        // Analytics needs only the context. Home, Sign and the advice list fragment receive it.
        analyticsProvider = gk.a_2.a(ReceiverFactory.create(contextProvider));
        // Last in the chain; only the warning and quaviren pager presenters use it.
        warningRepositoryProvider = gk.a_2.a(WarningRepositoryFactory.create(serverRepositoryProvider, sessionStoreProvider));
    }

    /**
     * Each public overload delegates to a private injector. Java picks the overload from the
     * argument's compile-time type, so callers must pass the concrete class.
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
     * The application receives only the realtime service.
     */
    private OmbroApplication injectOmbroApplication(OmbroApplication application) {
        OmbroApplicationInjector.injectRealtimeService(application, realtimeServiceProvider.b());
        return application;
    }

    private HomeActivity injectHomeActivity(HomeActivity activity) {
        // Activities get the lock-timeout presenter first, through the shared
        // LockedActivityInjector, then their own presenter. The fragments and dialogs here never
        // receive one.
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        HomeActivityInjector.injectPresenter(activity, homePresenter());
        // Only Home, Sign and the advice list fragment receive analytics.
        HomeActivityInjector.injectAnalytics(activity, analyticsProvider.b());
        return activity;
    }

    private AdviceListFragment injectAdviceListFragment(AdviceListFragment fragment) {
        AdviceListFragmentInjector.injectPresenter(fragment, adviceListPresenter());
        AdviceListFragmentInjector.injectAnalytics(fragment, analyticsProvider.b());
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
        SignActivityInjector.injectAnalytics(activity, analyticsProvider.b());
        return activity;
    }

    private AdviceCreateActivity injectAdviceCreateActivity(AdviceCreateActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        AdviceCreateActivityInjector.injectPresenter(activity, adviceCreatePresenter());
        return activity;
    }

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
     * The service gets no presenter. It takes config and three repositories directly.
     */
    private CustomNotificationExtenderService injectCustomNotificationExtenderService(CustomNotificationExtenderService service) {
        CustomNotificationExtenderServiceInjector.injectConfigDataManager(service, configDataManagerProvider.b());
        CustomNotificationExtenderServiceInjector.injectChatRepository(service, chatRepositoryProvider.b());
        CustomNotificationExtenderServiceInjector.injectAdviceRepository(service, adviceRepositoryProvider.b());
        CustomNotificationExtenderServiceInjector.injectNotificationRepository(service, notificationRepositoryProvider.b());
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
     * The terms dialog gets the session store directly instead of a presenter.
     */
    private TermsDialogFragment injectTermsDialogFragment(TermsDialogFragment fragment) {
        TermsDialogFragmentInjector.injectSessionStore(fragment, sessionStoreProvider.b());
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

    private LockScreenFragment injectLockScreenFragment(LockScreenFragment fragment) {
        LockScreenFragmentInjector.injectPresenter(fragment, lockScreenPresenter());
        return fragment;
    }

    /**
     * Only the lock-timeout presenter is injected; this activity gets no presenter of its own.
     */
    private QuavirenAdvicesActivity injectQuavirenAdvicesActivity(QuavirenAdvicesActivity activity) {
        LockedActivityInjector.injectLockPresenter(activity, lockTimeoutPresenter());
        return activity;
    }

    public static final class Builder {
        private AppModule appModule;
        private NetworkModule networkModule;

        /**
         * Private, so a Builder comes only from OmbroComponent.builder().
         */
        private Builder() {
        }

        /**
         * Fails fast with IllegalStateException when appModule was never set. networkModule has no
         * setter here, so build always supplies a new NetworkModule.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            return new OmbroComponent(this);
        }

        /**
         * This module is the source of the context and the event bus in initialize.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = gk.d_2.a(appModule);
            return this;
        }
    }
}
