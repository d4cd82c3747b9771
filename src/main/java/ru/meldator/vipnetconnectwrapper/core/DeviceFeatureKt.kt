/*
 * Writes a feature collection as its count, followed by each feature's intValue in iteration
 * order.
 */
@file:JvmName("DeviceFeatureKt")

package ru.meldator.vipnetconnectwrapper.core

import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter

internal fun BufferWriter.writeDeviceFeatures(deviceFeatures: Collection<DeviceFeature>) {
    // An empty collection writes only the count.
    writeInt(2, deviceFeatures.size)
    for (feature in deviceFeatures) {
        writeInt(1, feature.intValue)
    }
}
