/*
 * Stand-in for the binder the separate VPN client app serves for "ViPNetClientApiService"
 * (IViPNetClientService): every call works on the state of ClientApp and is written to its log.
 * The stand-in has no cipher suites, so the blob calls answer CRYPT_UNAVAILABLE for known nodes.
 */
package standin.client;

import android.net.Uri;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ru.meldator.vipnet.client.ClientStatus;
import ru.meldator.vipnet.client.DataBuffer;
import ru.meldator.vipnet.client.IViPNetClientService;
import ru.meldator.vipnet.client.NodeInfo;
import ru.meldator.vipnet.client.ResultCode;
import ru.meldator.vipnet.client.RpcResult;
import ru.meldator.vipnet.client.UserInfo;

/**
 * Each binder call delegates to ClientApp, which answers null for success or the name of a
 * ResultCode constant, and result() turns that into an RpcResult. getStatus reads the same row the
 * status provider serves and treats a flag column as true only when it equals 1. Node and user ids
 * kept as hex strings in the JSON are parsed with radix 16, and the blob calls ignore their
 * buffers and cipher.
 */
final class ClientBinder extends IViPNetClientService.Stub {
    private final ClientApp app;

    ClientBinder(ClientApp app) {
        this.app = app;
    }

    private static RpcResult result(String refusal) {
        return refusal == null ? RpcResult.success() : RpcResult.from(ResultCode.valueOf(refusal));
    }

    @Override
    public ClientStatus getStatus() {
        Object[] r = app.clientStatusRow();
        return new ClientStatus(r[1].equals(1), r[2].equals(1), r[3].equals(1), r[4].equals(1), r[5].equals(1), r[6].equals(1),
                (String) r[7], r[8].equals(1), r[9].equals(1), r[10].equals(1));
    }

    /** The archive is read through the resolver (the caller grants the Uri); its content is the keys format of client.json. */
    @Override
    public RpcResult installKeys(Uri archiveUri, CharSequence password) {
        JSONObject archive = null;
        try (InputStream in = app.context.getContentResolver().openInputStream(archiveUri)) {
            archive = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            app.log("install keys: cannot read " + archiveUri + ": " + e);
        }
        return result(app.installKeys(archive, password));
    }

    @Override
    public RpcResult removeKeys() {
        return result(app.removeKeys());
    }

    @Override
    public RpcResult startVpn(CharSequence password) {
        return result(app.startVpn(password));
    }

    @Override
    public RpcResult stopVpn() {
        app.stopVpn();
        return RpcResult.success();
    }

    @Override
    public RpcResult getNodeInfo(long nodeId, NodeInfo nodeInfo) {
        if (!app.keysInstalled()) {
            return result("KEYS_NOT_INSTALLED");
        }
        JSONObject node = app.node(nodeId);
        if (node == null) {
            return result("NODE_NOT_FOUND");
        }
        nodeInfo.id = Long.parseLong(node.optString("id"), 16);
        nodeInfo.ip = node.optString("address");
        nodeInfo.name = node.optString("name");
        return RpcResult.success();
    }

    @Override
    public boolean isCipherSuiteSupported(long cipherSuite) {
        return app.cipherSuiteSupported(cipherSuite);
    }

    private RpcResult blob(long node) {
        if (!app.keysInstalled()) {
            return result("KEYS_NOT_INSTALLED");
        }
        return result(app.node(node) == null ? "NODE_NOT_FOUND" : "CRYPT_UNAVAILABLE");
    }

    @Override
    public RpcResult encryptBlob(long target, DataBuffer input, DataBuffer output) {
        return blob(target);
    }

    @Override
    public RpcResult encryptBlobEx(long cipher, long target, DataBuffer input, DataBuffer output) {
        return blob(target);
    }

    @Override
    public RpcResult decryptBlob(long source, DataBuffer input, DataBuffer output) {
        return blob(source);
    }

    @Override
    public RpcResult decryptBlobEx(long cipher, long source, DataBuffer input, DataBuffer output) {
        return blob(source);
    }

    @Override
    public CharSequence getClientAppId() {
        return app.appId();
    }

    @Override
    public boolean isRestrictedUiMode() {
        return app.restrictedUiMode();
    }

    @Override
    public void setRestrictedUiMode(boolean value) {
        app.setRestrictedUiMode(value);
    }

    @Override
    public long getCurrentUserId() {
        return app.currentUserId();
    }

    @Override
    public RpcResult getUserInfo(long userId, UserInfo userInfo) {
        if (!app.keysInstalled()) {
            return result("KEYS_NOT_INSTALLED");
        }
        JSONObject user = app.user(userId);
        if (user == null) {
            return result("USER_NOT_FOUND");
        }
        userInfo.id = user.optLong("id");
        userInfo.name = user.optString("name");
        userInfo.nodeIds = new long[user.optJSONArray("nodes").length()];
        for (int i = 0; i < userInfo.nodeIds.length; i++) {
            userInfo.nodeIds[i] = Long.parseLong(user.optJSONArray("nodes").optString(i), 16);
        }
        return RpcResult.success();
    }

    @Override
    public void connected(String packageName) {
        app.connected(packageName);
    }
}
