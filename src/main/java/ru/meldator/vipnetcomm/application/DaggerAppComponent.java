/*
 * Wires the application's object graph: the Builder collects three modules, the private
 * constructor turns each module factory into a provider, and the inject methods copy provider
 * results into fields of the app, activities and services. Most providers are wrapped in
 * DoubleCheck, so each such object is created on the first get and then shared by every later
 * injection through this component. The chat and profile subcomponents are inner classes that read
 * these same provider fields, so they share those objects too. Providers are all assigned in the
 * constructor, before any inject call can run.
 */
package ru.meldator.vipnetcomm.application;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import ru.meldator.vipnetcomm.about.AboutAppActivity;
import ru.meldator.vipnetcomm.about.AboutAppActivity_MembersInjector;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity;
import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity_MembersInjector;
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity;
import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity;
import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity_MembersInjector;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.ChatAdapter;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView;
import ru.meldator.vipnetcomm.chats.send_file.SendFileActivity;
import ru.meldator.vipnetcomm.chats.send_file.SendFileActivity_MembersInjector;
import ru.meldator.vipnetcomm.infra.UpdateReceiver;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.notifications.EventsToNotifyListener;
import ru.meldator.vipnetcomm.profiles.ProfileComponent;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity_MembersInjector;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity_MembersInjector;
import ru.meldator.vipnetcomm.reports2.ReportService;
import ru.meldator.vipnetcomm.reports2.ReportService_MembersInjector;
import ru.meldator.vipnetcomm.rxwrapper.RxCallManager;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesDeviceFeaturesFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesRxCallManagerFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesRxChatManagerFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesRxContactManagerFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesRxCoreFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule_ProvidesRxEventManagerFactory;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.core.CoreModule;
import ru.meldator.vipnetconnectwrapper.core.CoreModule_ProvidesChatManagerFactory;
import ru.meldator.vipnetconnectwrapper.core.CoreModule_ProvidesContactManagerFactory;
import ru.meldator.vipnetconnectwrapper.core.CoreModule_ProvidesCoreFactory;
import ru.meldator.vipnetconnectwrapper.core.DeviceFeature;
import ru.meldator.vipnetconnectwrapper.nativeStatusNotificator.VipnetActivatedNotificator;

public final class DaggerAppComponent implements AppComponent {

    /**
     * Each field holds the provider for one bound type; all are assigned once in initialize and
     * read by the inject methods of this class and of its two inner subcomponents.
     */
    private Provider<Context> providesContextProvider;
    private Provider<ContactsService> providesContactsServiceProvider;
    private Provider<VipnetActivatedNotificator> providesVipnetActivatedNotificatorProvider;
    private Provider<String> providesVersionProvider;
    /**
     * This one is not wrapped in DoubleCheck, so each get calls the module factory again; in this
     * class it is passed only to the Core factory.
     */
    private Provider<List<DeviceFeature>> providesDeviceFeaturesProvider;
    private Provider<Core> providesCoreProvider;
    private Provider<ChatManager> providesChatManagerProvider;
    private Provider<ContactManager> providesContactManagerProvider;
    private Provider<RxCore> providesRxCoreProvider;
    private Provider<RxChatManager> providesRxChatManagerProvider;
    private Provider<RxCallManager> providesRxCallManagerProvider;
    private Provider<RxEventManager> providesRxEventManagerProvider;
    private Provider<RxContactManager> providesRxContactManagerProvider;
    /**
     * Supplies the ApplicationFiles instance that is injected into PersonalProfileActivity.
     */
    private Provider<ApplicationFiles> providesApplicationConfigurationProvider;

    /**
     * Only reachable through Builder.build, which has already put default objects in place of
     * missing optional modules, so all three arguments are non-null here.
     */
    private DaggerAppComponent(AppModule appModuleParam, CoreModule coreModuleParam, RxCoreModule rxCoreModuleParam) {

        initialize(appModuleParam, coreModuleParam, rxCoreModuleParam);

    }

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Assignment order is dependency order: each factory receives earlier provider fields as
     * arguments, so a provider must be assigned before any line that passes it on, or that factory
     * would capture null. Nothing is built here; DoubleCheck defers the factory call until the
     * first get and returns that same instance on every later get.
     */
    private void initialize(final AppModule appModuleParam, final CoreModule coreModuleParam, final RxCoreModule rxCoreModuleParam) {
        this.providesContextProvider = DoubleCheck.provider(AppModule_ProvidesContextFactory.create(appModuleParam));
        this.providesContactsServiceProvider = DoubleCheck.provider(AppModule_ProvidesContactsServiceFactory.create(appModuleParam));
        // The notificator and version providers both take the context provider, which must already
        // be assigned on the line above.
        this.providesVipnetActivatedNotificatorProvider = DoubleCheck.provider(AppModule_ProvidesVipnetActivatedNotificatorFactory.create(appModuleParam, providesContextProvider));
        this.providesVersionProvider = DoubleCheck.provider(AppModule_ProvidesVersionFactory.create(appModuleParam, providesContextProvider));
        this.providesDeviceFeaturesProvider = RxCoreModule_ProvidesDeviceFeaturesFactory.create(rxCoreModuleParam);
        // Core takes five providers, so the first get of this provider, for example from
        // injectVipNetApp, can trigger creation of the context, contacts service, notificator and
        // version singletons plus a device-feature list through them; the resulting Core is then
        // cached.
        this.providesCoreProvider = DoubleCheck.provider(CoreModule_ProvidesCoreFactory.create(coreModuleParam, providesContextProvider, providesContactsServiceProvider, providesVipnetActivatedNotificatorProvider, providesVersionProvider, providesDeviceFeaturesProvider));
        // The chat and contact managers are given the shared Core provider, so they are tied to
        // the same cached Core that VipNetApp receives.
        this.providesChatManagerProvider = DoubleCheck.provider(CoreModule_ProvidesChatManagerFactory.create(coreModuleParam, providesCoreProvider));
        this.providesContactManagerProvider = DoubleCheck.provider(CoreModule_ProvidesContactManagerFactory.create(coreModuleParam, providesCoreProvider));
        // RxCore is given only the context provider and not Core; the four Rx managers below all
        // take this one RxCore provider.
        this.providesRxCoreProvider = DoubleCheck.provider(RxCoreModule_ProvidesRxCoreFactory.create(rxCoreModuleParam, providesContextProvider));
        this.providesRxChatManagerProvider = DoubleCheck.provider(RxCoreModule_ProvidesRxChatManagerFactory.create(rxCoreModuleParam, providesRxCoreProvider));
        this.providesRxCallManagerProvider = DoubleCheck.provider(RxCoreModule_ProvidesRxCallManagerFactory.create(rxCoreModuleParam, providesRxCoreProvider));
        this.providesRxEventManagerProvider = DoubleCheck.provider(RxCoreModule_ProvidesRxEventManagerFactory.create(rxCoreModuleParam, providesRxCoreProvider));
        this.providesRxContactManagerProvider = DoubleCheck.provider(RxCoreModule_ProvidesRxContactManagerFactory.create(rxCoreModuleParam, providesRxCoreProvider));
        this.providesApplicationConfigurationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationConfigurationFactory.create(appModuleParam, providesContextProvider));
    }

    @Override
    public void inject(VipNetApp vipNetApp) {
        injectVipNetApp(vipNetApp);
    }

    @Override
    public void inject(AboutAppActivity aboutAppActivity) {
        injectAboutAppActivity(aboutAppActivity);
    }

    @Override
    public void inject(AccountChangeListener accountChangeListener) {
        injectAccountChangeListener(accountChangeListener);
    }

    @Override
    public void inject(ReportService reportService) {
        injectReportService(reportService);
    }

    /**
     * No members are injected for UpdateReceiver; the call leaves the object unchanged, as do the
     * MainActivity and EventsToNotifyListener overloads below.
     */
    @Override
    public void inject(UpdateReceiver updateReceiver) {
    }

    @Override
    public void inject(MainActivity mainActivity) {
    }

    @Override
    public void inject(EventsToNotifyListener eventsToNotifyListener) {
    }

    /**
     * Each call returns a new subcomponent object, but it holds no state of its own: its
     * injections read this component's providers, so chat screens get the application-wide
     * singletons.
     */
    @Override
    public ChatComponent buildChatComponent() {
        return new ChatComponentImpl();
    }

    @Override
    public ProfileComponent buildProfileComponent() {
        return new ProfileComponentImpl();
    }

    /**
     * The first providesCoreProvider.get here builds Core if no earlier injection has done so; the
     * version string comes from the same cached provider used for AboutAppActivity and
     * ReportService.
     */
    private VipNetApp injectVipNetApp(VipNetApp vipNetApp) {
        VipNetApp_MembersInjector.injectCore(vipNetApp, providesCoreProvider.get());
        VipNetApp_MembersInjector.injectChatManager(vipNetApp, providesChatManagerProvider.get());
        VipNetApp_MembersInjector.injectContactManager(vipNetApp, providesContactManagerProvider.get());
        VipNetApp_MembersInjector.injectRxChatManager(vipNetApp, providesRxChatManagerProvider.get());
        VipNetApp_MembersInjector.injectRxCallManager(vipNetApp, providesRxCallManagerProvider.get());
        VipNetApp_MembersInjector.injectRxEventManager(vipNetApp, providesRxEventManagerProvider.get());
        VipNetApp_MembersInjector.injectAppVersion(vipNetApp, providesVersionProvider.get());
        return vipNetApp;
    }

    private AboutAppActivity injectAboutAppActivity(AboutAppActivity aboutAppActivity) {
        AboutAppActivity_MembersInjector.injectAppVersion(aboutAppActivity, providesVersionProvider.get());
        return aboutAppActivity;
    }

    private AccountChangeListener injectAccountChangeListener(AccountChangeListener accountChangeListener) {
        AccountChangeListener_MembersInjector.injectRxContactManager(accountChangeListener, providesRxContactManagerProvider.get());
        return accountChangeListener;
    }

    private ReportService injectReportService(ReportService reportService) {
        ReportService_MembersInjector.injectAppVersion(reportService, providesVersionProvider.get());
        return reportService;
    }

    /**
     * Collects modules before build; each setter rejects null through checkNotNull with a
     * NullPointerException, and calling a setter twice keeps the last module.
     */
    public static final class Builder {
        private AppModule appModule;

        private CoreModule coreModule;

        private RxCoreModule rxCoreModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder coreModule(CoreModule coreModule) {
            this.coreModule = Preconditions.checkNotNull(coreModule);
            return this;
        }

        public Builder rxCoreModule(RxCoreModule rxCoreModule) {
            this.rxCoreModule = Preconditions.checkNotNull(rxCoreModule);
            return this;
        }

        /**
         * AppModule has no default here, so build throws IllegalStateException if appModule was
         * never set, while coreModule and rxCoreModule fall back to newly constructed modules.
         * Example: builder().appModule(m).build() yields a component using m, a new CoreModule and
         * a new RxCoreModule.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (coreModule == null) {
                this.coreModule = new CoreModule();
            }
            if (rxCoreModule == null) {
                this.rxCoreModule = new RxCoreModule();
            }
            return new DaggerAppComponent(appModule, coreModule, rxCoreModule);
        }
    }

    /**
     * Profile subcomponent with no fields; it injects from the enclosing component's providers and
     * exists only as an inner instance of a DaggerAppComponent.
     */
    private final class ProfileComponentImpl implements ProfileComponent {
        private ProfileComponentImpl() {
        }

        @Override
        public void inject(UserProfileActivity userProfileActivity) {
            injectUserProfileActivity(userProfileActivity);
        }

        @Override
        public void inject(PersonalProfileActivity personalProfileActivity) {
            injectPersonalProfileActivity(personalProfileActivity);
        }

        /**
         * The three Rx managers come from DoubleCheck providers, so a user profile screen gets the
         * same manager objects as the application and other screens.
         */
        private UserProfileActivity injectUserProfileActivity(UserProfileActivity userProfileActivity) {
            UserProfileActivity_MembersInjector.injectRxContactManager(userProfileActivity, providesRxContactManagerProvider.get());
            UserProfileActivity_MembersInjector.injectRxChatManager(userProfileActivity, providesRxChatManagerProvider.get());
            UserProfileActivity_MembersInjector.injectRxEventManager(userProfileActivity, providesRxEventManagerProvider.get());
            return userProfileActivity;
        }

        private PersonalProfileActivity injectPersonalProfileActivity(PersonalProfileActivity personalProfileActivity) {
            PersonalProfileActivity_MembersInjector.injectRxContactManager(personalProfileActivity, providesRxContactManagerProvider.get());
            PersonalProfileActivity_MembersInjector.injectApplicationFiles(personalProfileActivity, providesApplicationConfigurationProvider.get());
            return personalProfileActivity;
        }
    }

    /**
     * Chat subcomponent; like the profile one it carries no state and resolves everything through
     * the outer component's providers.
     */
    private final class ChatComponentImpl implements ChatComponent {
        private ChatComponentImpl() {
        }

        @Override
        public void inject(SendFileActivity sendFileActivity) {
            injectSendFileActivity(sendFileActivity);
        }

        @Override
        public void inject(MessageActionActivity messageActionActivity) {
            injectMessageActionActivity(messageActionActivity);
        }

        @Override
        public void inject(SelectContactsActivity selectContactsActivity) {
            injectSelectContactsActivity(selectContactsActivity);
        }

        /**
         * GroupChatProfileActivity, ChatAdapter and MessageListView receive nothing; these
         * overloads leave the object unchanged.
         */
        @Override
        public void inject(GroupChatProfileActivity groupChatProfileActivity) {
        }

        @Override
        public void inject(ChatAdapter chatAdapter) {
        }

        @Override
        public void inject(MessageListView messageListView) {
        }

        /**
         * Fills the fields handled by MessageActionActivity_MembersInjector first, then those of
         * SendFileActivity_MembersInjector; both RxEventManager gets return the same cached
         * instance, so the two fields point at one object.
         */
        private SendFileActivity injectSendFileActivity(SendFileActivity sendFileActivity) {
            MessageActionActivity_MembersInjector.injectRxEventManager(sendFileActivity, providesRxEventManagerProvider.get());
            SendFileActivity_MembersInjector.injectRxEventManager(sendFileActivity, providesRxEventManagerProvider.get());
            SendFileActivity_MembersInjector.injectRxChatManager(sendFileActivity, providesRxChatManagerProvider.get());
            return sendFileActivity;
        }

        private MessageActionActivity injectMessageActionActivity(MessageActionActivity messageActionActivity) {
            MessageActionActivity_MembersInjector.injectRxEventManager(messageActionActivity, providesRxEventManagerProvider.get());
            return messageActionActivity;
        }

        /**
         * Unlike the other chat screens, this one receives the plain ChatManager and
         * ContactManager built on Core rather than the Rx wrappers.
         */
        private SelectContactsActivity injectSelectContactsActivity(SelectContactsActivity selectContactsActivity) {
            SelectContactsActivity_MembersInjector.injectChatManager(selectContactsActivity, providesChatManagerProvider.get());
            SelectContactsActivity_MembersInjector.injectContactManager(selectContactsActivity, providesContactManagerProvider.get());
            return selectContactsActivity;
        }
    }
}
