/*
 * Stand-in for the device's biometric prompt behind androidx.biometric.BiometricPrompt (a Robolectric
 * shadow; the sensor and the system dialog are not part of the app). authenticate answers at once,
 * on the prompt's executor, as the user set by userWill does: ACCEPT touches the sensor with an
 * enrolled finger (success, with the CryptoObject passed in), REJECT with an unknown finger
 * (onAuthenticationFailed), CANCEL presses the negative button (ERROR_NEGATIVE_BUTTON with its text).
 * Whether the device offers biometrics at all is Robolectric's ShadowBiometricManager.setCanAuthenticate.
 */
package standin.keystore;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Constructor;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(BiometricPrompt.class)
public class ShadowBiometricPrompt {
    public enum Answer { ACCEPT, REJECT, CANCEL }

    private static volatile Answer answer = Answer.ACCEPT;

    private Executor executor;
    private BiometricPrompt.AuthenticationCallback callback;

    @Resetter
    public static void reset() {
        answer = Answer.ACCEPT;
    }

    /** What the user does at the next prompts. */
    public static void userWill(Answer next) {
        answer = next;
    }

    @Implementation
    protected void __constructor__(FragmentActivity activity, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Implementation
    protected void __constructor__(Fragment fragment, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Implementation
    protected void authenticate(BiometricPrompt.PromptInfo info, BiometricPrompt.CryptoObject crypto) {
        respond(info, crypto);
    }

    private void respond(BiometricPrompt.PromptInfo info, BiometricPrompt.CryptoObject crypto) {
        switch (answer) {
            case ACCEPT:
                BiometricPrompt.AuthenticationResult result =
                        result(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
                executor.execute(() -> callback.onAuthenticationSucceeded(result));
                break;
            case REJECT:
                executor.execute(callback::onAuthenticationFailed);
                break;
            case CANCEL:
                executor.execute(() -> callback.onAuthenticationError(
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON, info.getNegativeButtonText()));
                break;
        }
    }

    /** The library's result constructor is package-private. */
    private static BiometricPrompt.AuthenticationResult result(BiometricPrompt.CryptoObject crypto, int type) {
        try {
            Constructor<BiometricPrompt.AuthenticationResult> constructor = BiometricPrompt.AuthenticationResult.class
                    .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(crypto, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
