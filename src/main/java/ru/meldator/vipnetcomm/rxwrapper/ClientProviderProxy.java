/*
 * Adapts a ClientProvider to the ContactsService interface behind a process-wide singleton. The
 * constructor subscribes to the client package stream, and each emission replaces the provider and
 * the current package name on an io thread. Every service method first checks that a package is
 * known, then calls the provider, converts NodeInfo results to CoreContact, and records the
 * outcome in lastError. Callers read that outcome through getLastError right after a call.
 * Failures come back as sentinel values (null, false, -1 or an empty Observable) rather than as
 * exceptions, except in isContentExist and getContactsChangeTimestamp, which let provider
 * exceptions through.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.ClientPackage;
import ru.meldator.vipnetcomm.client_integration.clientprovider.ClientProvider;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.GroupChatServerNotFoundException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.MultipleGroupChatServers;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.MultiplePushServers;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.NullCursorException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.PushServerNotFoundException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeInfo;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.contactService.CoreContact;

public class ClientProviderProxy implements ContactsService {
    private final static Logger L = LoggerFactory.getLogger(ClientProviderProxy.class.getSimpleName());
    /**
     * The field is volatile so the double-checked lazy creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private volatile static ClientProviderProxy INSTANCE;

    private volatile ClientProvider clientProvider;
    private volatile String currentClientPackage;
    /**
     * A single shared slot that each call overwrites. It only describes the most recent call on
     * this instance, from any thread.
     */
    private ContactsService.Error lastError = Error.NO_ERROR;

    private PackageManager packageManager;
    private ContentResolver contentResolver;

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ClientProviderProxy getInstance(Context context) {
        if (INSTANCE == null){
            synchronized (ClientProviderProxy.class){
                if (INSTANCE == null){
                    INSTANCE = new ClientProviderProxy(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The subscription is kept for the life of the singleton, so a later change of client package
     * swaps the provider. Until the first emission arrives, every service call reports
     * CLIENT_NOT_INSTALLED.
     */
    private ClientProviderProxy(Context context){
        packageManager = context.getPackageManager();
        contentResolver = context.getContentResolver();

        ClientPackage.Companion.getInstance(context).getClientPackageInfosSticky()
                .observeOn(Schedulers.io())
                .subscribe(clientPackageInfo -> {
                    initProvider(clientPackageInfo.getCurrentPackage());
                });
    }


    @Override
    public boolean isContentExist() {
        // Unlike most methods, a successful call here leaves lastError unchanged.
        if (!checkClientPackageAndSetError()) return false;
        return clientProvider.isContentExist();
    }

    @Override
    public String getClientVersion() {
        // This method sets the pattern the others follow. NO_ERROR is set only after the provider
        // returns, a missing cursor maps to READ_ERROR, any other exception maps to UNKNOWN, and
        // the sentinel is returned.
        if (!checkClientPackageAndSetError()) return null;
        try {
            String version = clientProvider.getClientVersion();
            lastError = Error.NO_ERROR;
            return version;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public long getLicenceExpiryDate() {
        // The -1 sentinel cannot be told apart from a real value of -1 except through
        // getLastError.
        if (!checkClientPackageAndSetError()) return -1;
        try {
            long licenceExpDate = clientProvider.getLicenceExpiryDate();
            lastError = Error.NO_ERROR;
            return licenceExpDate;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return -1;
    }

    @Override
    public int query(int contactType, int permittedContactType) {
        if (!checkClientPackageAndSetError()) return -1;
        try {
            int count = clientProvider.query(contactType, permittedContactType);
            lastError = Error.NO_ERROR;
            return count;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return -1;
    }

    @Override
    public CoreContact next() {
        if (!checkClientPackageAndSetError()) return null;
        try {
            // A null NodeInfo becomes a null result with NO_ERROR here, whereas loadContactById
            // and getAccountContact report NOT_FOUND for null.
            NodeInfo next = clientProvider.next();
            CoreContact coreContact = toCoreContact(next);
            lastError = Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public CoreContact loadContactById(int idRead) {
        if (!checkClientPackageAndSetError()) return null;
        try {
            NodeInfo nodeInfo = clientProvider.loadContactById(idRead);
            CoreContact coreContact = toCoreContact(nodeInfo);
            lastError = coreContact == null ? Error.NOT_FOUND : Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public CoreContact getAccountContact() {
        if (!checkClientPackageAndSetError()) return null;
        try {
            NodeInfo accountContact = clientProvider.getAccountContact();
            CoreContact coreContact = toCoreContact(accountContact);
            lastError = coreContact == null ? Error.NOT_FOUND : Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public boolean isContactRegistered(int keyId) {
        if (!checkClientPackageAndSetError()) return false;
        try {
            boolean registered = clientProvider.isContactRegistered(keyId);
            lastError = Error.NO_ERROR;
            return registered;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return false;
    }

    @Override
    public CoreContact getGroupChatServer() {
        if (!checkClientPackageAndSetError()) return null;
        try {
            NodeInfo groupChatServer = clientProvider.getGroupChatServer();
            CoreContact coreContact = toCoreContact(groupChatServer);
            lastError = Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (GroupChatServerNotFoundException notFoundException) {
            lastError = Error.NOT_FOUND;
        } catch (MultipleGroupChatServers multipleGroupChatServers) {
            lastError = Error.MORE_THAN_ONE_GROUP_CHAT_SERVER;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    /**
     * This returns null until the package stream has emitted, and it does no package check.
     */
    public ClientProvider getClientProvider() {
        return clientProvider;
    }

    @Override
    public CoreContact getCoordinatorServer() {
        if (!checkClientPackageAndSetError()) return null;
        try {
            NodeInfo coordinatorServer = clientProvider.getCoordinatorServer();
            CoreContact coreContact = toCoreContact(coordinatorServer);
            lastError = Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public CoreContact getPushNotificationServer() {
        if (!checkClientPackageAndSetError()) return null;
        try {
            NodeInfo pushNotificationServer = clientProvider.getPushNotificationServer();
            CoreContact coreContact = toCoreContact(pushNotificationServer);
            lastError = Error.NO_ERROR;
            return coreContact;
        } catch (NullCursorException e) {
            lastError = Error.READ_ERROR;
        } catch (PushServerNotFoundException pushServerNotFoundException) {
            lastError = Error.NO_PUSH_SERVER;
        } catch (MultiplePushServers multiplePushServers) {
            lastError = Error.MORE_THAN_ONE_PUSH_SERVER;
        } catch (Exception e) {
            lastError = Error.UNKNOWN;
        }
        return null;
    }

    @Override
    public long getContactsChangeTimestamp() {
        if (!checkClientPackageAndSetError()) return -1;
        // There is no try block here, so a provider exception reaches the caller and lastError
        // keeps its previous value.
        return clientProvider.getContactsChangeTimestamp();
    }

    @Override
    public Observable<Long> getContactsChangeTimestampObservableSticky() {
        // When no client is installed, an empty Observable completes at once instead of emitting
        // timestamps.
        if (!checkClientPackageAndSetError()) return Observable.empty();
        return clientProvider.getContactsChangeTimestampObservableSticky();
    }

    @Override
    public Error getLastError() {
        return lastError;
    }

    private boolean checkClientPackageAndSetError(){
        if (currentClientPackage == null){
            lastError = Error.CLIENT_NOT_INSTALLED;
            return false;
        }
        return true;
    }

    /**
     * The hex id is parsed as a long and then narrowed to int, so ids above Integer.MAX_VALUE wrap
     * around; for example "FFFFFFFF" gives 4294967295 and then -1. A malformed id or address
     * throws here, and the calling method turns that into UNKNOWN.
     */
    private CoreContact toCoreContact(NodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return null;
        }
        return new CoreContact(((int) Long.parseLong(nodeInfo.id, 16)),
                nodeInfo.networkNumber,
                nodeInfo.name,
                ipStringToInt(nodeInfo.address));
    }

    private int ipStringToInt(String ipString) {
        String[] bytes = ipString.split("\\.");
        int result = 0;
        for (String oct : bytes) {
            result = (result << 8) | Integer.parseInt(oct);
        }
        return result;
    }

    /**
     * The provider is stored first, so the check in checkClientPackageAndSetError passes only once
     * a provider exists.
     */
    private void initProvider(String clientPackage) {
        // Both fields are volatile, so a thread that sees the new package name also sees the
        // provider that was stored before it.
        this.clientProvider = new ClientProvider(contentResolver, clientPackage, packageManager);
        currentClientPackage = clientPackage;
    }
}
