/*
 * Stand-in for the system ending the app's process after ACRA has handled a crash (org.acra.util.ProcessFinisher
 * kills its own process and exits the VM). Under Robolectric every app start shares the test JVM, which must outlive
 * it: the end is logged and the crashed thread ends as it would; ACRA's crash report is written as before.
 */
package standin;

import org.acra.util.ProcessFinisher;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.slf4j.LoggerFactory;

@Implements(value = ProcessFinisher.class, isInAndroidSdk = false)
public class ShadowProcessFinisher {

    @Implementation
    protected void killProcessAndExit() {
        LoggerFactory.getLogger(ShadowProcessFinisher.class).error("the app crashed: its process ends here ({})",
                Thread.currentThread().getName());
    }
}
