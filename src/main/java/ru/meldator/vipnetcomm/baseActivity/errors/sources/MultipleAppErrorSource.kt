/*
 * Reports an error when more than one package from a fixed list of package names is installed.
 * Each call to checkError asks the package manager about every name afresh.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import android.content.pm.PackageManager

import ru.meldator.vipnetcomm.baseActivity.errors.Error

class MultipleAppErrorSource(private val packageManager: PackageManager) :
    ManualCheckSingleErrorSource(Error.MULTIPLE_APP) {
    override fun checkError() =
        connectPackages.count {
            // A lookup that throws, as for a package that is not installed, counts as absent. With
            // two names installed the count is 2 > 1, so the result is true; with one it is false.
            runCatching {
                packageManager.getPackageInfo(
                    it,
                    PackageManager.GET_META_DATA
                )
            }.isSuccess
        } > 1

    companion object {
        private val connectPackages = arrayOf(
            "ru.vipnet.connect",
            "com.vipnet.connect",
            "vipnet.connect",
            "com.teodex.vipnetcomm",
            "ru.meldator.vipnetcomm"
        )
    }
}
