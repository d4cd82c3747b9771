package ru.meldator.vipnetcomm.application;

import dagger.Component;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

import ru.meldator.vipnetcomm.about.AboutAppActivity;
import ru.meldator.vipnetcomm.chats.ChatComponent;
import ru.meldator.vipnetcomm.infra.UpdateReceiver;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.notifications.EventsToNotifyListener;
import ru.meldator.vipnetcomm.profiles.ProfileComponent;
import ru.meldator.vipnetcomm.reports2.ReportService;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreModule;
import ru.meldator.vipnetconnectwrapper.core.CoreModule;

/**
 * Declares the single application-wide dependency graph, built from three modules. It can create
 * the chat and profile subcomponents and fill injected fields on the listed app classes.
 */
@Singleton
@Component(modules = { AppModule.class, CoreModule.class, RxCoreModule.class })
public interface AppComponent {
	ChatComponent buildChatComponent();

	ProfileComponent buildProfileComponent();

	// Each inject overload fills the @Inject fields of one concrete type. A new class needs its
	// own overload here before it can be injected.
	void inject (AccountChangeListener listener);

	void inject(VipNetApp vipNetApp);

	void inject(@NotNull UpdateReceiver updateReceiver);

    void inject(@NotNull MainActivity mainActivity);

	void inject (@NotNull EventsToNotifyListener eventsToNotifyListener);

	void inject (@NotNull ReportService reportService);

	void inject (@NotNull AboutAppActivity aboutAppActivity);

	// Implemented by whatever object holds the built component; AccountChangeListener casts the
	// application context to this type to reach it.
	interface Holder {
        AppComponent getAppComponent();
    }
}
