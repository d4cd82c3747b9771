/*
 * Stand-in for the separate VPN client app that ru.meldator.vipnet.client.ViPNetClientApi talks to
 * (not part of the app). It is installed into Robolectric's package manager as one of the package
 * names ViPNetClientApi probes, serves IViPNetClientService for the action "ViPNetClientApiService",
 * the providers <pkg>.status_provider, <pkg>.provider (Export.db) and <pkg>.sharedFilesProvider, and
 * the report activity and its launcher entry. Its state comes from client.json beside this file and
 * changes only through its binder calls (and autoStopVpn/uninstall/replace, which the client or the system do
 * on their own, and startVpn/removeKeys/installKeys, which its user may also do in its own screens).
 * It holds no licence: ClientInfo.License is always 0.
 */
package standin.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ClientApp {
    private static final Logger L = LoggerFactory.getLogger(ClientApp.class);
    public static final String API_ACTION = "ViPNetClientApiService";
    public static final String REPORT_ACTIVITY = "com.meldator.vipnetandroidclient.ui.reports.ExportedMakeReportActivity";
    /** The client's own main screen (MAIN/LAUNCHER), which the app's "launch the client" actions open. */
    public static final String LAUNCHER_ACTIVITY = "standin.client.LauncherActivity";
    static final String[] EXPORT_TABLES = {"DbInfo", "ClientInfo", "NodeInfo", "NodeTask", "NodeInfo_NodeTask", "ClientParams", "AlgSettings"};
    private static volatile ClientApp current;

    final Context context;
    final String pkg;
    /** The client's own data dir (beside the app's): shared/ files and logs/. */
    final File dir;
    final SQLiteDatabase exportDb = SQLiteDatabase.create(null);
    final ClientBinder binder = new ClientBinder(this);
    private final JSONObject data;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-client");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> connectedPackages = new LinkedHashSet<>();
    private JSONObject keys;
    private String password;
    private boolean vpnEnabled, autoStop, restrictedUiMode, error;
    private String lastOperation = "";
    private int transitions;
    private long stamp;

    private ClientApp(Context context, JSONObject data) {
        this.context = context.getApplicationContext();
        this.data = data;
        pkg = data.optString("package");
        dir = new File(this.context.getDataDir().getParentFile(), pkg + "-dataDir");
        keys = data.optJSONObject("keys");
        password = data.optString("password", null);
        vpnEnabled = keys != null && data.optBoolean("vpnEnabled");
        autoStop = data.optBoolean("autoStop");
        restrictedUiMode = data.optBoolean("restrictedUiMode");
        exportDb.execSQL("CREATE TABLE DbInfo (ModificationStamp INTEGER)");
        exportDb.execSQL("CREATE TABLE ClientInfo (CreateDateDst INTEGER, OwnId TEXT, Version TEXT, License INTEGER,"
                + " NameNetwork TEXT, UserPrivileges INTEGER, UserName TEXT, ModificationStamp INTEGER)");
        exportDb.execSQL("CREATE TABLE NodeInfo (_id TEXT PRIMARY KEY, NetworkNumber INTEGER, Name TEXT, Address TEXT,"
                + " CoordinatorId TEXT, Broadcast TEXT, ModificationStamp INTEGER)");
        exportDb.execSQL("CREATE TABLE NodeTask (NodeId TEXT, Task INTEGER, Authority INTEGER)");
        exportDb.execSQL("CREATE VIEW NodeInfo_NodeTask AS SELECT NodeInfo.*, NodeTask.NodeId, NodeTask.Task, NodeTask.Authority"
                + " FROM NodeInfo JOIN NodeTask ON NodeTask.NodeId = NodeInfo._id");
        exportDb.execSQL("CREATE TABLE ClientParams (ParamKey TEXT, ParamValue TEXT)");
        exportDb.execSQL("CREATE TABLE AlgSettings (Service TEXT, Transport TEXT, Port INTEGER)");
    }

    /** Reads client.json and installs the client into the Robolectric host (package, service, providers, activity). */
    public static ClientApp install(Context context) {
        try {
            return install(context, new JSONObject(readData()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the client stand-in's data file", e);
        }
    }

    public static synchronized ClientApp install(Context context, JSONObject data) {
        if (current != null) {
            current.worker.shutdownNow();
        }
        ClientApp app = new ClientApp(context, data);
        // its data before it answers: the providers read the current client, and a replaced one's reads never find it empty
        app.exportKeys();
        current = app;
        app.register();
        return app;
    }

    /** The installed client, or null. */
    public static ClientApp current() {
        return current;
    }

    /** The system removing the client: the package goes, its providers stop answering, PACKAGE_FULLY_REMOVED is sent. */
    public synchronized void uninstall() {
        shadowOf(context.getPackageManager()).deletePackage(pkg);
        for (String authority : new String[]{pkg + ".status_provider", pkg + ".provider", pkg + ".sharedFilesProvider"}) {
            ShadowContentResolver.registerProviderInternal(authority, null);
        }
        worker.shutdownNow();
        if (current == this) {
            current = null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + pkg)));
    }

    /** The system replacing the client with another version of it (update or downgrade): PACKAGE_REPLACED is sent. */
    public synchronized void replace(String versionName) throws JSONException {
        data.put("versionName", versionName);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = versionName;
        rebuildExportDb();
        log("replaced by " + pkg + " " + versionName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
    }

    private static String readData() throws IOException {
        try (InputStream in = ClientApp.class.getResourceAsStream("client.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        String path = System.getProperty("standin.client.data", "stubs/host/standin/client/client.json");
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private void register() {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.dataDir = dir.getPath();
        appInfo.enabled = true;
        appInfo.nonLocalizedLabel = data.optString("label", null);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.versionName = data.optString("versionName");
        packageInfo.applicationInfo = appInfo;

        ServiceInfo service = new ServiceInfo();
        service.name = ClientApiService.class.getName();
        ActivityInfo report = new ActivityInfo();
        report.name = REPORT_ACTIVITY;
        ActivityInfo launcher = new ActivityInfo();
        launcher.name = LAUNCHER_ACTIVITY;
        String[] authorities = {pkg + ".status_provider", pkg + ".provider", pkg + ".sharedFilesProvider"};
        ProviderInfo[] providers = new ProviderInfo[authorities.length];
        for (int i = 0; i < providers.length; i++) {
            providers[i] = new ProviderInfo();
            providers[i].authority = authorities[i];
            providers[i].name = ClientProviders.CLASSES[i].getName();
        }
        for (android.content.pm.ComponentInfo c : new android.content.pm.ComponentInfo[]{service, report, launcher, providers[0], providers[1], providers[2]}) {
            c.packageName = pkg;
            c.applicationInfo = appInfo;
            c.exported = true;
            c.enabled = true;
        }
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(packageInfo);
        pm.addOrUpdateService(service);
        pm.addOrUpdateActivity(report);
        pm.addOrUpdateActivity(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, LAUNCHER_ACTIVITY), main);
        for (ProviderInfo provider : providers) {
            pm.addOrUpdateProvider(provider);
        }
        pm.addIntentFilterForService(new ComponentName(pkg, service.name), new IntentFilter(API_ACTION));

        Intent bind = new Intent(API_ACTION).setPackage(pkg);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(pkg, service.name), binder);
        for (int i = 0; i < providers.length; i++) {
            ClientProviders.register(this, providers[i], i);
        }
        // install built the data before this client became the current one; its readers learn of it now
        notifyExportChanged();
        log("installed " + pkg + " " + packageInfo.versionName + (keys != null ? ", keys of " + keys.optString("ownId") : ", no keys"));
    }

    // ---- state the providers read ----

    synchronized Object[] clientStatusRow() {
        boolean inTransition = transitions > 0;
        String internal = inTransition ? lastOperation : keys == null ? "NO_KEYS" : vpnEnabled ? "VPN_STARTED" : "VPN_STOPPED";
        return new Object[]{1, keys != null ? 1 : 0, vpnEnabled ? 1 : 0, vpnEnabled && !inTransition ? 1 : 0, inTransition ? 1 : 0,
                0, error ? 1 : 0, internal, autoStop ? 1 : 0,
                data.optBoolean("userTrafficRestricted") ? 1 : 0, data.optBoolean("compromised") ? 1 : 0};
    }

    synchronized Object[] statusInfoRow() {
        JSONArray updates = data.optJSONArray("updates");
        String guid = updates == null || updates.length() == 0 ? null
                : java.util.UUID.nameUUIDFromBytes(updates.toString().getBytes(StandardCharsets.UTF_8)).toString();
        return new Object[]{vpnEnabled ? "ENABLED" : "DISABLED", guid};
    }

    synchronized JSONArray updates() {
        JSONArray updates = data.optJSONArray("updates");
        return updates != null ? updates : new JSONArray();
    }

    synchronized boolean keysInstalled() {
        return keys != null;
    }

    // ---- what the binder calls do ----

    synchronized void connected(String packageName) {
        connectedPackages.add(packageName);
        log("connected: " + packageName + ", clients " + connectedPackages);
    }

    synchronized String appId() {
        return data.optString("appId");
    }

    synchronized boolean restrictedUiMode() {
        return restrictedUiMode;
    }

    synchronized void setRestrictedUiMode(boolean value) {
        restrictedUiMode = value;
        log("restricted UI mode: " + value);
    }

    synchronized boolean cipherSuiteSupported(long suite) {
        JSONArray suites = data.optJSONArray("cipherSuites");
        for (int i = 0; suites != null && i < suites.length(); i++) {
            if (suites.optLong(i) == suite) {
                return true;
            }
        }
        return false;
    }

    /** Finds a node of the installed keys: 0 is the own node, -1 its coordinator. */
    synchronized JSONObject node(long id) {
        if (keys == null) {
            return null;
        }
        if (id == 0 || id == -1) {
            JSONObject own = node(Long.parseLong(keys.optString("ownId"), 16));
            return id == 0 || own == null ? own : node(Long.parseLong(own.optString("coordinator"), 16));
        }
        JSONArray nodes = keys.optJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            if (Long.parseLong(nodes.optJSONObject(i).optString("id"), 16) == id) {
                return nodes.optJSONObject(i);
            }
        }
        return null;
    }

    synchronized JSONObject user(long id) {
        JSONArray users = keys == null ? null : keys.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optLong("id") == id) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    synchronized long currentUserId() {
        return keys == null ? 0L : keys.optLong("currentUserId");
    }

    /** Null when started; otherwise the refusal. Starting passes through a transition. */
    public synchronized String startVpn(CharSequence pass) {
        if (keys == null) {
            return "KEYS_NOT_INSTALLED";
        }
        if (pass != null && !pass.toString().equals(password)) {
            log("start VPN: bad password");
            return "BAD_PASSWORD";
        }
        log("start VPN");
        vpnEnabled = true;
        autoStop = false;
        transition("VPN_STARTING", () -> { });
        return null;
    }

    synchronized void stopVpn() {
        log("stop VPN");
        vpnEnabled = false;
        transition("VPN_STOPPING", () -> { });
    }

    /** What the client does on its own when it stops the VPN by its auto-stop rule. */
    public synchronized void autoStopVpn() {
        log("VPN auto-stopped");
        vpnEnabled = false;
        autoStop = true;
        notifyStatus();
    }

    /** Null when the archive (the keys format of client.json) was read and installation started. */
    public synchronized String installKeys(JSONObject archive, CharSequence pass) {
        if (keys != null) {
            return "KEYS_ALREADY_INSTALLED";
        }
        if (archive == null || archive.optString("ownId").isEmpty() || archive.optJSONArray("nodes") == null) {
            log("install keys: not a key archive");
            error = true;
            notifyStatus();
            return "KEYS_INSTALLATION_FAILED";
        }
        log("install keys of " + archive.optString("ownId"));
        keys = archive;
        password = pass != null ? pass.toString() : null;
        error = false;
        transition("KEYS_INSTALLING", this::exportKeys);
        return null;
    }

    public synchronized String removeKeys() {
        if (keys == null) {
            return "KEYS_NOT_INSTALLED";
        }
        log("remove keys");
        vpnEnabled = false;
        keys = null;
        transition("KEYS_REMOVING", this::exportKeys);
        return null;
    }

    private void exportKeys() {
        writeSharedFiles();
        rebuildExportDb();
    }

    /**
     * The status shows IsInTransition until the change settles transitionMs later (real time, on the
     * client's own thread), the way a real start or key installation takes a while; Export.db and the
     * shared files follow the keys when it settles.
     */
    private void transition(String operation, Runnable settle) {
        transitions++;
        lastOperation = operation;
        notifyStatus();
        worker.schedule(() -> {
            synchronized (this) {
                settle.run();
                transitions--;
            }
            notifyStatus();
        }, data.optLong("transitionMs", 300), TimeUnit.MILLISECONDS);
    }

    private void notifyStatus() {
        context.getContentResolver().notifyChange(Uri.parse("content://" + pkg + ".status_provider/ClientStatusInfo"), null);
        context.getContentResolver().notifyChange(Uri.parse("content://" + pkg + ".status_provider/StatusInfo"), null);
    }

    /** Fills Export.db from the installed keys (empty without keys) and notifies its tables. */
    private synchronized void rebuildExportDb() {
        stamp = Math.max(stamp + 1, System.currentTimeMillis());
        exportDb.beginTransaction();
        try {
            for (String table : EXPORT_TABLES) {
                if (!table.equals("NodeInfo_NodeTask")) {
                    exportDb.delete(table, null, null);
                }
            }
            ContentValues v = new ContentValues();
            v.put("ModificationStamp", stamp);
            exportDb.insert("DbInfo", null, v);
            if (keys != null) {
                fillFromKeys();
            }
            exportDb.setTransactionSuccessful();
        } finally {
            exportDb.endTransaction();
        }
        notifyExportChanged();
    }

    private void notifyExportChanged() {
        for (String table : new String[]{"DbInfo", "ClientInfo", "NodeInfo", "NodeTask", "ClientParams"}) {
            context.getContentResolver().notifyChange(Uri.parse("content://" + pkg + ".provider/" + table), null);
        }
    }

    private void fillFromKeys() {
        String ownId = keys.optString("ownId");
        ContentValues v = new ContentValues();
        v.put("CreateDateDst", keys.optLong("createDateDst"));
        v.put("OwnId", ownId);
        v.put("Version", data.optString("versionName"));
        v.put("License", 0L);
        v.put("NameNetwork", keys.optString("network"));
        v.put("UserPrivileges", keys.optInt("userPrivileges"));
        v.put("UserName", keys.optString("userName"));
        v.put("ModificationStamp", stamp);
        exportDb.insert("ClientInfo", null, v);
        JSONArray nodes = keys.optJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            String id = String.format("%08X", Long.parseLong(node.optString("id"), 16));
            v = new ContentValues();
            v.put("_id", id);
            v.put("NetworkNumber", Long.parseLong(id, 16) >>> 16);
            v.put("Name", node.optString("name"));
            v.put("Address", node.optString("address"));
            v.put("CoordinatorId", node.optString("coordinator"));
            v.put("Broadcast", Boolean.toString(node.optBoolean("broadcast")));
            v.put("ModificationStamp", stamp);
            exportDb.insert("NodeInfo", null, v);
            JSONArray tasks = node.optJSONArray("tasks");
            for (int t = 0; tasks != null && t < tasks.length(); t++) {
                v = new ContentValues();
                v.put("NodeId", id);
                v.put("Task", tasks.optInt(t));
                v.put("Authority", 0);
                exportDb.insert("NodeTask", null, v);
            }
        }
        JSONObject params = keys.optJSONObject("params");
        ContentValues p = new ContentValues();
        p.put("ParamKey", "network.number");
        p.put("ParamValue", Long.toString(Long.parseLong(ownId, 16) >>> 16));
        exportDb.insert("ClientParams", null, p);
        // URLs of the loopback server name the port it actually bound
        standin.server.LoopbackServer server = standin.server.LoopbackServer.current();
        for (java.util.Iterator<String> it = params != null ? params.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
            String key = it.next();
            p = new ContentValues();
            p.put("ParamKey", key);
            p.put("ParamValue", server == null ? params.optString(key) : server.bound(params.optString(key)));
            exportDb.insert("ClientParams", null, p);
        }
        JSONArray algs = keys.optJSONArray("algSettings");
        for (int i = 0; algs != null && i < algs.length(); i++) {
            v = new ContentValues();
            v.put("Service", algs.optJSONObject(i).optString("service"));
            v.put("Transport", algs.optJSONObject(i).optString("transport"));
            v.put("Port", algs.optJSONObject(i).optInt("port"));
            exportDb.insert("AlgSettings", null, v);
        }
    }

    /** Shared files come with the keys: written under shared/ when installed, deleted when removed. */
    private void writeSharedFiles() {
        File shared = new File(dir, "shared");
        File[] old = shared.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        JSONObject files = keys == null ? null : keys.optJSONObject("sharedFiles");
        if (files == null) {
            return;
        }
        shared.mkdirs();
        for (java.util.Iterator<String> it = files.keys(); it.hasNext(); ) {
            String name = it.next();
            try {
                Files.write(new File(shared, name).toPath(), files.opt(name).toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                L.error("Cannot write shared file {}", name, e);
            }
        }
    }

    File logsDir() {
        return new File(dir, "logs");
    }

    /** The client's own log, which the report activity hands over. */
    void log(String line) {
        L.debug("client stand-in: {}", line);
        File logs = logsDir();
        logs.mkdirs();
        try (FileWriter w = new FileWriter(new File(logs, "client.log"), true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            L.error("Cannot write the client log", e);
        }
    }
}
