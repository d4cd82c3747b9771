/*
 * Reads a ViPNet client app's content provider through ModelProvider for client info, nodes and
 * their task codes, and watches that provider's DbInfo, ClientInfo and NodeInfo URIs for changes.
 * The constructor starts a dedicated HandlerThread whose looper delivers observer callbacks, and
 * release() unregisters the observer and stops that thread. Group chat and push server lookups
 * search by task code, then by name prefix, and cache the single match. The observer clears both
 * caches and publishes a new contacts-change timestamp when a NodeInfo or NodeTask URI changes.
 * query() fills a shared list and resets an index that next() then walks, so query() must come
 * first.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.GroupChatServerNotFoundException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.MultipleGroupChatServers;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.MultiplePushServers;
import ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions.PushServerNotFoundException;
import ru.meldator.vipnetcomm.client_integration.clientprovider.log.ClientProviderLogbackConfigurator;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.ClientInfo;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeInfo;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeTask;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.CursorProvider;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ModelProvider;

public class ClientProvider {

    private static final Logger L = ClientProviderLogbackConfigurator.getLogger(ClientProvider.class.getSimpleName());

    /**
     * Task code compared against each NodeTask.task in isContactRegistered.
     */
    private static final int NODE_TASK_VIPNET_COMMUNICATOR = 101;

    /**
     * Task codes searched first by the server lookups, before they fall back to name prefixes.
     */
    private static final int NODE_TASK_GROUP_CHAT_SERVER = 129;
    private static final int NODE_TASK_PUSH_NOTIFICATION_SERVER = 130;

    private static final String TAG = "ClientProvider";

    /**
     * Name prefixes for the fallback searches; the connect server name is the last fallback for
     * both the group chat and the push server lookups.
     */
    private static final String SERVER_NAME_CONNECT = "ViPNetConnect Server";
    private static final String SERVER_NAME_GROUP_CHAT = "ViPNetConnect Chat Server";
    private static final String SERVER_NAME_PUSH_NOTIFICATION = "ViPNetConnect Push Server";

    private ContentResolver contentResolver;
    private String currentClientPackage;
    private PackageManager packageManager;

    /**
     * Page loaded by query(); next() walks it via currentIndex, so calling next() before any
     * query, or after the page is exhausted, throws from List.get, which is logged and rethrown.
     */
    private List<NodeInfo> currentQuery = new ArrayList<>();
    private int currentIndex;
    /**
     * Both caches are read and filled by the synchronized lookups and cleared by the observer
     * under the same monitor.
     */
    private NodeInfo cachedGroupChatServer;
    private NodeInfo cachedPushServer;
    /**
     * Starts at 0 so getValue() is never null before the first change; BehaviorSubject replays the
     * latest value to each new subscriber.
     */
    private BehaviorSubject<Long> contactsChangeTimestamp = BehaviorSubject.createDefault(0L);

    private ClientObserver clientObserver;
    private HandlerThread handlerThread;

    public ClientProvider(ContentResolver contentResolver, String currentClientPackage, PackageManager packageManager) {
        L.debug("currentClientPackage : {}", currentClientPackage);

        this.contentResolver = contentResolver;
        this.currentClientPackage = currentClientPackage;
        this.packageManager = packageManager;

        // Observer callbacks are posted to this thread's looper rather than the caller's, so the
        // constructor can run on a thread that has no Looper.
        handlerThread = new HandlerThread("ClientObserverThread");
        handlerThread.start();
        clientObserver = new ClientObserver(new Handler(handlerThread.getLooper()));

        // A registration failure is only logged: queries still work, but the caches are then never
        // invalidated and the timestamp stays at its last value.
        try {
            registerObserver();
        } catch (Exception e) {
            L.error("failed to register observer." + e.getMessage(), e);
        }
    }

    public void release() {
        contentResolver.unregisterContentObserver(clientObserver);
        // Once quit, the looper delivers no more callbacks, so a released instance no longer
        // tracks changes.
        handlerThread.quit();
    }

    private void registerObserver() {
        // One prefix, three table URIs; passing true for notifyForDescendants makes child URIs
        // below each table trigger onChange as well.
        final StringBuilder uri = new StringBuilder(CursorProvider.getUriPrefix(currentClientPackage));
        contentResolver.registerContentObserver(Uri.parse(uri + "DbInfo"), true, clientObserver);
        contentResolver.registerContentObserver(Uri.parse(uri + "ClientInfo"), true, clientObserver);
        contentResolver.registerContentObserver(Uri.parse(uri + "NodeInfo"), true, clientObserver);
    }

    /**
     * Выполняет запрос для проверки существования контент провайдера
     *
     * @return true - контент провайдер существует, false иначе
     */
    public boolean isContentExist() {
        boolean isContentExist = false;
        try {
            // Any failure, such as the package not being installed, is logged and leaves the
            // result false.
            PackageInfo packageInfo = packageManager.getPackageInfo(currentClientPackage,
                    PackageManager.GET_PROVIDERS);
            // providers is null when the package declares no content providers.
            ProviderInfo[] providers = packageInfo.providers;

            if (providers != null) {
                String providerAuthority = CursorProvider.getProviderAuthority(currentClientPackage);
                // True when any declared provider's authority equals the one CursorProvider
                // derives for the package.
                isContentExist = Stream.of(providers).map(provider -> provider.authority)
                        .anyMatch(authority -> authority.equals(providerAuthority));
            }
        } catch (Exception e) {
            L.error(e.getMessage(), e);
        }
        L.debug("isContentExist : {}", isContentExist);

        return isContentExist;
    }

    public String getClientVersion() {
        try {
            // No ClientInfo row yields null rather than an exception.
            ClientInfo clientInfo = ModelProvider.getClientInfo(contentResolver, currentClientPackage);
            if (clientInfo == null) {
                return null;
            }
            return clientInfo.version;
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            // Every public query logs and rethrows the same exception; only unchecked exceptions
            // can arrive here, so no throws clause is needed.
            throw e;
        }
    }

    public long getLicenceExpiryDate() {
        try {
            ClientInfo clientInfo = ModelProvider.getClientInfo(contentResolver, currentClientPackage);
            if (clientInfo == null) {
                // -1 is returned when there is no ClientInfo at all.
                return -1;
            }
            return clientInfo.license;
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public boolean isContactRegistered(long nodeId) {
        try {
            // Node ids are sent as eight-digit uppercase hex, e.g. 6699 becomes "00001A2B";
            // loadContactById formats ids the same way.
            List<NodeTask> nodeTasks = ModelProvider.getTasksForNodeId(contentResolver, currentClientPackage, String.format(
                    "%08X", nodeId));
            L.info("isContactRegistered({}) : tasks = {}", String.format("%08X", nodeId), nodeTasks);
            // True if any task row carries the communicator code; an empty task list gives false.
            return Stream.of(nodeTasks).map(nodeTask -> nodeTask.task).anyMatch(task -> task ==
                    NODE_TASK_VIPNET_COMMUNICATOR);
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public int query(int offset, int count) {
        try {
            // Replaces the previous page and resets the cursor; the returned size may be below
            // count when the interval runs past the end of the data.
            currentQuery = ModelProvider.getNodeInfoListInterval(contentResolver, currentClientPackage, offset,
                                                                  count, true);
            currentIndex = 0;
            return currentQuery.size();
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public NodeInfo next() {
        try {
            // Post-increment returns the element at the current index and advances, so successive
            // calls step through the page.
            return currentQuery.get(currentIndex++);
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public NodeInfo loadContactById(long id) {
        try {
            return ModelProvider.getNodeInfoById(contentResolver,
                                                 currentClientPackage,
                                                 String.format("%08X", id));
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public NodeInfo getAccountContact() {
        try {
            ClientInfo clientInfo = ModelProvider.getClientInfo(contentResolver, currentClientPackage);
            if (clientInfo == null) {
                return null;
            }
            // ownId is passed as stored in ClientInfo, without the hex formatting used for numeric
            // ids.
            return ModelProvider.getNodeInfoById(contentResolver, currentClientPackage, clientInfo.ownId);
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public synchronized NodeInfo getGroupChatServer() {
        try {
            // A found server is reused until the observer clears it; not-found and multiple-match
            // outcomes are not cached, so each later call repeats the search.
            if (cachedGroupChatServer != null) {
                return cachedGroupChatServer;
            }

            List<NodeInfo> candidates = ModelProvider.getNodeInfoListByTask(contentResolver,
                                                                            currentClientPackage,
                                                                            NODE_TASK_GROUP_CHAT_SERVER);
            L.debug("Search group chat server candidates completed by task. Count : {}", candidates.size());

            // Second step: nodes whose name starts with the chat server prefix.
            if (candidates.isEmpty()) {
                candidates = ModelProvider.getNodeInfoListByNamePrefix(contentResolver,
                                                                       currentClientPackage,
                                                                       SERVER_NAME_GROUP_CHAT);
                L.debug("Search group chat server candidates completed by name \"{}\". Count : {}",
                        SERVER_NAME_GROUP_CHAT,
                        candidates.size());
            }

            // Last step: nodes named with the generic connect server prefix.
            if (candidates.isEmpty()) {
                candidates = ModelProvider.getNodeInfoListByNamePrefix(contentResolver,
                                                                       currentClientPackage,
                                                                       SERVER_NAME_CONNECT);
                L.debug("Search group chat server candidates completed by name \"{}\". Count : {}",
                        SERVER_NAME_CONNECT,
                        candidates.size());
            }

            // Exactly one candidate must remain; e.g. two nodes with the chat prefix and none with
            // the task code end in MultipleGroupChatServers, and nothing is cached.
            if (candidates.isEmpty()) {
                throw new GroupChatServerNotFoundException();
            }

            if (candidates.size() > 1) {
                throw new MultipleGroupChatServers();
            }

            cachedGroupChatServer = candidates.get(0);

            return cachedGroupChatServer;
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public NodeInfo getCoordinatorServer() {
        try {
            ClientInfo clientInfo = ModelProvider.getClientInfo(contentResolver, currentClientPackage);
            if (clientInfo == null) {
                return null;
            }
            // Two lookups: the account's own node from ownId, then the node that own node lists as
            // its coordinatorId.
            NodeInfo nodeInfo = ModelProvider.getNodeInfoById(contentResolver,
                                                              currentClientPackage,
                                                              clientInfo.ownId);
            return ModelProvider.getNodeInfoById(contentResolver,
                                                 currentClientPackage,
                                                 nodeInfo.coordinatorId);
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Follows the same steps as getGroupChatServer, using the push task code, the push name prefix
     * and its own cache and exceptions.
     */
    public synchronized NodeInfo getPushNotificationServer() {
        try {
            if (cachedPushServer != null) {
                return cachedPushServer;
            }

            List<NodeInfo> candidates = ModelProvider.getNodeInfoListByTask(contentResolver,
                                                                            currentClientPackage,
                                                                            NODE_TASK_PUSH_NOTIFICATION_SERVER);
            L.debug("Search push server candidates completed by task. Count : {}", candidates.size());

            if (candidates.isEmpty()) {
                candidates = ModelProvider.getNodeInfoListByNamePrefix(contentResolver,
                                                                       currentClientPackage,
                                                                       SERVER_NAME_PUSH_NOTIFICATION);
                L.debug("Search push server candidates completed by name \"{}\". Count : {}",
                        SERVER_NAME_PUSH_NOTIFICATION,
                        candidates.size());
            }

            if (candidates.isEmpty()) {
                candidates = ModelProvider.getNodeInfoListByNamePrefix(contentResolver,
                                                                       currentClientPackage,
                                                                       SERVER_NAME_CONNECT);
                L.debug("Search push server candidates completed by name \"{}\". Count : {}",
                        SERVER_NAME_CONNECT,
                        candidates.size());
            }

            if (candidates.isEmpty()) {
                throw new PushServerNotFoundException();
            }

            if (candidates.size() > 1) {
                throw new MultiplePushServers();
            }

            cachedPushServer = candidates.get(0);

            return cachedPushServer;
        } catch (Exception e) {
            L.error(e.getMessage(), e);
            throw e;
        }
    }

    public long getContactsChangeTimestamp() {
        // Latest emitted timestamp, or 0 if no node change has been observed yet.
        return contactsChangeTimestamp.getValue();
    }

    public Observable<Long> getContactsChangeTimestampObservableSticky() {
        // The subject itself is returned, so subscribers get the current value at once and then
        // each later change.
        return contactsChangeTimestamp;
    }

    /**
     * Callbacks run on ClientObserverThread, not on the thread that built the provider.
     */
    private class ClientObserver extends ContentObserver {

        ClientObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            L.debug("onChange Uri : " + uri);
            // With descendant notifications a row URI such as .../NodeInfo/5 yields "5", which
            // matches no case and is ignored.
            String lastPathSegment = uri.getLastPathSegment();

            // Only NodeInfo and NodeTask segments invalidate; DbInfo and ClientInfo changes are
            // just logged.
            switch (lastPathSegment) {
                case "NodeInfo":
                case "NodeTask":
                    // Locks the outer instance, the same monitor as the synchronized lookups, so a
                    // lookup in progress finishes before its result is cleared.
                    synchronized (ClientProvider.this) {
                        cachedGroupChatServer = null;
                        cachedPushServer = null;
                    }
                    // Emitted after the caches are cleared, so a subscriber that reacts by asking
                    // for a server gets a fresh lookup.
                    contactsChangeTimestamp.onNext(System.currentTimeMillis());
                    break;
            }
        }
    }
}
