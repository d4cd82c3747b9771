/*
 * Shows a small dialog of actions for one contact: call, write a message, and add to or remove
 * from favorites. The factory stores the contact id in the fragment arguments. When the dialog is
 * built, a background lookup reads whether the contact is pinned, and only then are the favorite
 * label and the click listeners set on the main thread. Each action passes the id to the parent
 * fragment if that fragment implements ContactMenuClickListener, then closes the dialog.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

public class ContactMenuDialog extends DialogFragment {

  private static final Logger L = LoggerFactory.getLogger(ContactMenuDialog.class
      .getSimpleName());
  private static final String ARG_KEY_CONTACT_ID = "contact_id";
  @BindView(R.id.action_call)
  View actionCall;
  @BindView(R.id.action_message)
  View actionMessage;
  @BindView(R.id.action_favorite)
  View actionFavorite;
  @BindView(R.id.action_favorite_text)
  TextView favoriteActionText;

  /**
   * Pending pinned-status lookup, disposed in onDismiss so its callbacks do not run after the
   * dialog has closed.
   */
  private Disposable favoriteActionInit;

  /**
   * Use this factory rather than the constructor so the id travels in the arguments bundle, which
   * Android keeps when it re-creates the fragment.
   */
  public static ContactMenuDialog create(long contactId) {
    Bundle args = new Bundle();
    args.putLong(ARG_KEY_CONTACT_ID, contactId);

    ContactMenuDialog dialog = new ContactMenuDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.contact_menu, null);
    ButterKnife.bind(this, view);
    // Falls back to 0 when the argument is absent, so a dialog built without create looks up
    // contact 0.
    long contactId = getArguments().getLong(ARG_KEY_CONTACT_ID, 0);
    postponeEnterTransition();

    // No click listeners exist until this lookup succeeds, so the actions do nothing before then.
    // If the lookup fails, the error is logged and the dialog is dismissed.
    favoriteActionInit =
        isContactFavorite(
            contactId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(status -> {
              initActions(contactId, status);
              postponeEnterTransition();
            }, exception -> {
              L.error(exception.toString(), exception);
              dismiss();
            });

    return new AlertDialog.Builder(getContext(), R.style.Theme_DialogRoundedCorners)
        .setView(view)
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    favoriteActionInit.dispose();
    super.onDismiss(dialog);
  }

  /**
   * Fetches the contact and reduces it to its pinned flag, which the dialog treats as the favorite
   * state.
   */
  private Single<Boolean> isContactFavorite(long contactId) {
    return RxCore.getInstance(getContext())
        .getRxContactManager()
        .contact(contactId)
        .map(ContactInfo::isPinned);
  }

  private void initActions(long contactId, boolean isFavorite) {
    favoriteActionText.setText(
        isFavorite ? R.string.remove_from_favorite : R.string.add_to_favorite);
    actionCall.setOnClickListener(v -> {
      Optional.ofNullable(getContactMenuClickListener())
          .ifPresent(listener -> listener.onCallActionClicked(contactId));
      dismiss();
    });
    actionMessage.setOnClickListener(v -> {
      Optional.ofNullable(getContactMenuClickListener())
          .ifPresent(listener -> listener.onWriteMessageClicked(contactId));
      dismiss();
    });
    actionFavorite.setOnClickListener(v -> {
      Optional.ofNullable(getContactMenuClickListener())
          .ifPresent(listener -> listener.onFavoriteActionClicked(contactId));
      dismiss();
    });
  }

  /**
   * Returns null when there is no parent fragment or it does not implement the listener. In that
   * case the click handlers only dismiss the dialog.
   */
  private ContactMenuClickListener getContactMenuClickListener() {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof ContactMenuClickListener) {
      return (ContactMenuClickListener) parentFragment;
    }

    return null;
  }

  interface ContactMenuClickListener {

    void onCallActionClicked(long contactId);

    void onWriteMessageClicked(long contactId);

    void onFavoriteActionClicked(long contactId);
  }
}
