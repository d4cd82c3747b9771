/*
 * Collects basic facts about the device and the installed apps into immutable fields, once, in the
 * private constructor reached through build. log then writes those fields to the debug log in
 * labelled lines, followed by the core component list that getCoreInfo formats from
 * BuildConfig.CORE_ARTIFACTS. SelfInfoTXT reuses the same fields for its text report.
 */
package ru.meldator.vipnetcomm.reports2;

import android.content.Context;
import android.os.Build;

import com.annimon.stream.Stream;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.ClientPackage;
import ru.meldator.vipnetconnectwrapper.BuildConfig;

public class SelfInfo {
    private static final Logger L = LoggerFactory.getLogger("[SELF_INFO]");
    private static final String UNKNOWN_VALUE = "UNKNOWN";

    final String os;
    final String device;
    final String connectVersion;
    final String clientVersion;
    final String type;
    final String installer;

    public static SelfInfo build(Context context){
        return new SelfInfo(context);
    }

    /**
     * The whole report goes out as one debug call, with a leading newline so the first label
     * starts on its own line rather than after the logger prefix.
     */
    public void log(){
      String text =
                    "[OS]              = " + os
            + "\n[DEVICE]          = " + device
            + "\n[CONNECT_VERSION] = " + connectVersion
            + "\n[CLIENT_VERSION]  = " + clientVersion
            + "\n[TYPE] = " + type
            + "\n[INSTALLER] = " + installer
            + "\n[CORE_COMPONENTS] = " + getCoreInfo(20);
        L.debug("\n" + text);
    }

    private SelfInfo(Context context){
        os = "Android " + android.os.Build.VERSION.RELEASE;
        device = Build.MANUFACTURER + " " + Build.MODEL;
        connectVersion = "2.10.1.2569";
        // blockingFirst waits on the calling thread until the sticky stream has a value, so
        // building a SelfInfo can block. If the client is not installed, the version falls back to
        // UNKNOWN.
        ClientPackage.ClientPackageInfo clientPackageInfo = ClientPackage.Companion.getInstance(context).getClientPackageInfosSticky().blockingFirst();
        clientVersion = clientPackageInfo.isInstalled() ? clientPackageInfo.getVersion() : UNKNOWN_VALUE;
        type = "e".toUpperCase() + "u";
        // The package manager gives null when no installer is recorded for this package, and that
        // case is stored as UNKNOWN.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        installer = installerPackageName != null ? installerPackageName : UNKNOWN_VALUE;
    }

    /**
     * The indent is the number of spaces put before each artifact line so it lines up under the
     * text after the label. With 20, the "[CORE_COMPONENTS] = " prefix is exactly 20 characters
     * wide, so the artifact lines line up with "core wrapper". The first line is not indented
     * because it follows the label directly.
     */
    private static String getCoreInfo(int indent) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder
                .append("core wrapper : ")
                .append("2.10.0.2084")
                .append('\n');

        Map<String, String> artifacts = BuildConfig.CORE_ARTIFACTS;
        Stream.of(artifacts).forEachIndexed((i, entry) -> {
            Stream.range(0,indent).forEach(it -> stringBuilder.append(' '));
            stringBuilder
                    .append(entry.getKey())
                    .append(" : ")
                    .append(entry.getValue());
            // A newline goes between artifacts but not after the last one, so the log has no
            // trailing blank line. With an empty map, the text ends with the newline after the
            // core wrapper line.
            if (i != artifacts.size() - 1)
                stringBuilder.append('\n');
        });
        return stringBuilder.toString();
    }
}
