/*
 * Finds every generated view-binding class by listing the compiled *Binding.class files under
 * target/classes for two packages. It loads each class by name and calls its static inflate with a
 * themed inflater and a throwaway FrameLayout parent. Failures are collected rather than thrown,
 * so one run reports every broken layout at once. The test also fails when no binding was found at
 * all, which catches a wrong classes path.
 */
package ru.meldator.vipnetcomm.databinding;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.R;
import standin.HostApp;

/** Every built *Binding inflates its layout: a missing or mistyped view fails here, not on a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class) // the app's views reach its core, as they do in the app
public class BindingsInflateTest {
    /**
     * Slash-separated so they can be joined to the classes directory; they are turned into dotted
     * class names per file.
     */
    private static final String[] PACKAGES = {
            "ru/meldator/vipnetcomm/databinding", "ru/meldator/vipnetcomm/contact_mention_selector/databinding"};

    @Test
    public void everyBindingInflates() throws Exception {
        // Wrapping the application in AppTheme gives the layouts the theme attributes they resolve
        // while inflating.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String pkg : PACKAGES) {
            // Depends on the build having compiled classes into target/classes, relative to the
            // working directory.
            File[] files = new File("target/classes", pkg).listFiles((dir, n) -> n.endsWith("Binding.class"));
            for (File file : files) {
                String name = (pkg + "/" + file.getName().replace(".class", "")).replace('/', '.');
                count++;
                try {
                    Class<?> c = Class.forName(name);
                    Object binding;
                    try {
                        // Bindings of ordinary layouts offer inflate(inflater, parent,
                        // attachToParent), tried first.
                        binding = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                                .invoke(null, inflater, new FrameLayout(context), false);
                    } catch (NoSuchMethodException merge) {
                        binding = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class)
                                .invoke(null, inflater, new FrameLayout(context));
                    }
                    if (binding == null || ((ViewBinding) binding).getRoot() == null) failures.add(name + ": no root");
                } catch (Throwable e) {
                    // Method.invoke wraps the layout's own exception in an
                    // InvocationTargetException, so the cause is reported when there is one.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    failures.add(name + ": " + cause);
                }
            }
        }
        assertTrue("no bindings found", count > 0);
        assertTrue(failures.size() + " of " + count + " bindings failed:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
