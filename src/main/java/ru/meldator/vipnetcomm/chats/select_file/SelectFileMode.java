/*
 * Base for each option of the file-selection menu. The constructor inflates a TextView, takes its
 * text and top icon from the subclass, and wires a tap to notify clickNotifier and then call
 * onClick. These abstract methods run inside the superclass constructor, before subclass fields
 * are assigned, so they must return constants as the shown subclasses do.
 */
package ru.meldator.vipnetcomm.chats.select_file;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.meldator.vipnetcomm.R;

abstract public class SelectFileMode {

    protected final int requestCode;
    protected Activity activity;
    protected TextView view;
    protected ClickNotifier clickNotifier;

    SelectFileMode(Activity activity, int requestCode, ClickNotifier clickNotifier) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.clickNotifier = clickNotifier;
        // Inflated with no parent, so its layout params come from the container's addView in
        // SelectFileLayout.init.
        this.view = (TextView) LayoutInflater.from(activity).inflate(R.layout.select_file_mode, null);
        view.setText(getTextRes());
        view.setCompoundDrawablesWithIntrinsicBounds(0, getIconRes(), 0, 0);

        // The notifier runs before the mode's own action on every tap.
        view.setOnClickListener(v -> {
            clickNotifier.notifyClick();
            onClick();
        });
    }

    protected abstract void onClick();

    protected abstract int getIconRes();

    protected abstract int getTextRes();

    View getView() {
        return view;
    }

    public interface ClickNotifier {

        void notifyClick();

    }


}
