/*
 * Builds a RegistrationData from own-node details, device id, package name, a fixed "eu" string
 * and the push token; a failed node or token lookup becomes an empty string instead of failing the
 * whole result.
 */
package ru.meldator.vipnetcomm.monitoring.collectors;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Single;

import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;
import ru.meldator.vipnetcomm.monitoring.client.model.RegistrationData;

public class RegistrationDataCollector {

    public static Single<RegistrationData> collect(Context context) {
        // cache() lets both node fields share one getOwnNode call; %08X prints the id as eight
        // uppercase hex digits, so 255 becomes 000000FF.
        Single<OwnNode> cache = Single.fromCallable(() -> OwnNodeProvider.INSTANCE.getOwnNode(context)).cache();
        return Single.zip(
                cache.map(x -> String.format("%08X", x.getVipnetId())).onErrorReturnItem(""),
                cache.map(OwnNode::getNodeName).onErrorReturnItem(""),
                Single.just(DeviceId.get(context)),
                Single.just(context.getPackageName()),
                Single.just("eu"),
                Single.fromCallable(() -> FirebaseInstanceId.getInstance().getToken()).onErrorReturnItem(""),
                RegistrationData::new
        );
    }
}
