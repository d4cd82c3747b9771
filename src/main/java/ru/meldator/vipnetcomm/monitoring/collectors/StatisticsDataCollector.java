/*
 * Assembles a StatisticsData for sending from connection details (client version, a fixed app
 * version string, device id, node id and name, OS release), an event list and a timestamp. Each
 * part is a Single and zip combines them, so the result emits only once every part has emitted.
 */
package ru.meldator.vipnetcomm.monitoring.collectors;

import android.content.Context;
import android.os.Build;

import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.meldator.vipnetcomm.client_integration.ClientPackage;
import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;
import ru.meldator.vipnetcomm.monitoring.client.model.ConnectStatistics;
import ru.meldator.vipnetcomm.monitoring.client.model.Event;
import ru.meldator.vipnetcomm.monitoring.client.model.StatisticsData;

public class StatisticsDataCollector {

    /**
     * Produces local time with milliseconds and a numeric zone offset such as +0300.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * The fixed empty string and the timestamp fill StatisticsData's third and fourth constructor
     * arguments; the time is formatted when collect is called, not on subscription.
     */
    public static Single<StatisticsData> collect(Context context, Date statisticsTime) {
        return Single.zip(
                collectConnectStatistics(context),
                collectEventList(context),
                Single.just(""),
                Single.just(format.format(statisticsTime)),
                StatisticsData::new
        );
    }

    private static Single<ConnectStatistics> collectConnectStatistics(Context context) {
        Single<OwnNode> cache = Single.fromCallable(() -> OwnNodeProvider.INSTANCE.getOwnNode(context)).cache();
        return Single.zip(
                Single.fromCallable(() ->
                {
                    try {
                        // blockingFirst waits on the calling thread for the first sticky package
                        // info; a package that is not installed gives an empty version, and so
                        // does any exception.
                        ClientPackage.ClientPackageInfo clientPackageInfo = ClientPackage.Companion.getInstance(context).getClientPackageInfosSticky().blockingFirst();
                        return clientPackageInfo.isInstalled() ? clientPackageInfo.getVersion() : "";
                    } catch (Throwable throwable) {
                        // client version stays empty when the package info can't be obtained
                    }
                    return "";
                }),
                Single.just("2.10.1.2569"),
                Single.just(DeviceId.get(context)),
                cache.map(x -> String.format("%08X", x.getVipnetId())).onErrorReturnItem(""),
                cache.map(OwnNode::getNodeName).onErrorReturnItem(""),
                Single.just("Android " + Build.VERSION.RELEASE),
                ConnectStatistics::new
        );
    }

    private static Single<List<Event>> collectEventList(Context context) {
        // No events are gathered; the list is always empty.
        return Single.just(Collections.emptyList());
    }
}
