/*
 * Builds a plain-text self report and writes it to a file. The private constructor, reached
 * through build, gathers SelfInfo, the own node's id and name, the current time in UTC and local
 * form, and the coordinator, push and group chat servers from the ClientProvider held by
 * ClientProviderProxy. writeToFile turns these into labelled lines and writes them in one go.
 * Every lookup that can fail falls back to a fixed placeholder, so building the report does not
 * throw for missing data.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;
import ru.meldator.vipnetcomm.client_integration.clientprovider.ClientProvider;
import ru.meldator.vipnetcomm.client_integration.clientprovider.model.NodeInfo;
import ru.meldator.vipnetcomm.rxwrapper.ClientProviderProxy;

class SelfInfoTXT {

    private static final String UNKNOWN_VALUE_SERVER = "отсутствует :: отсутствует";
    private static final String UNKNOWN_VALUE = "UNKNOWN";
    /**
     * The formats are static and shared by every instance. Only the UTC one gets a fixed zone,
     * which the constructor sets; localFormat keeps the device default zone.
     */
    private static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS '(UTC)'");
    /**
     * The Z pattern prints the zone offset, so a device at UTC+3 gets a stamp ending in
     * "(UTC+0300)".
     */
    private static final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS '(UTC'Z')'");

    final SelfInfo selfInfo;
    final String vipnetId;
    final String vipnetName;
    final String currUTCDate;
    final String currLocalDate;
    final String groupChatServer;
    final String pushServer;
    final String coordinatorServer;

    private SelfInfoTXT(Context context){
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        selfInfo = SelfInfo.build(context);
        OwnNode ownNode = OwnNodeProvider.INSTANCE.getOwnNode(context);

        if (ownNode == null) {
            vipnetId = UNKNOWN_VALUE;
            vipnetName = UNKNOWN_VALUE;
        } else {
            // The id is printed as uppercase hex padded to eight digits, so 0x1A2B becomes
            // "00001A2B".
            vipnetId = String.format("%08X", ownNode.getVipnetId());
            vipnetName = ownNode.getNodeName();
        }

        // A single Date is formatted twice so the UTC and local stamps show the same instant.
        Date currDate = new Date();
        currUTCDate = utcFormat.format(currDate);
        currLocalDate = localFormat.format(currDate);

        ClientProvider clientProvider = ClientProviderProxy.getInstance(context).getClientProvider();

        // Each lookup runs inside a Single so that any failure becomes the placeholder. That
        // covers a server-not-found exception, a null return, and a null clientProvider before
        // ClientProviderProxy has initialised it. blockingGet runs it on the current thread.
        groupChatServer = Single.fromCallable(() -> clientProvider.getGroupChatServer())
                .map(this::getServerInfo)
                .onErrorReturnItem(UNKNOWN_VALUE_SERVER)
                .blockingGet();
        pushServer = Single.fromCallable(() -> clientProvider.getPushNotificationServer())
                .map(this::getServerInfo)
                .onErrorReturnItem(UNKNOWN_VALUE_SERVER)
                .blockingGet();
        coordinatorServer = Single.fromCallable(() -> clientProvider.getCoordinatorServer())
                .map(this::getServerInfo)
                .onErrorReturnItem(UNKNOWN_VALUE_SERVER)
                .blockingGet();
    }

    static SelfInfoTXT build(Context context){
        return new SelfInfoTXT(context);
    }

    /**
     * This replaces any existing content of the file. getBytes uses the platform default charset,
     * which determines how the Cyrillic placeholder is encoded.
     */
    public void writeToFile(File file) throws IOException {
        String text = getText();
        try (FileOutputStream fos = new FileOutputStream(file)){
            fos.write(text.getBytes());
        }
    }

    private String getText(){
        return   "OS: " + selfInfo.os
                + "\nDevice: " + selfInfo.device
                + "\nViPNet Connect version: " + selfInfo.connectVersion
                + "\nViPNet Client version: " + selfInfo.clientVersion
                + "\nType: " + selfInfo.type
                + "\nInstaller: " + selfInfo.installer
                + "\nViPNet ID: " + vipnetId
                + "\nViPNet Name: " + vipnetName
                + "\nCurrent UTC Date: " + currUTCDate
                + "\nCurrent Local Date: " + currLocalDate
                + "\nCoordinator: " + coordinatorServer
                + "\nPush server: " + pushServer
                + "\nGroup chat server: " + groupChatServer;
    }

    /**
     * The output has the same "name :: id" shape as UNKNOWN_VALUE_SERVER, so known and unknown
     * servers read alike in the report.
     */
    private String getServerInfo(NodeInfo nodeInfo) {
        return nodeInfo.name + " :: " + nodeInfo.id;
    }
}
