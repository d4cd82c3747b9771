/*
 * Binds the global search layout: a FrameLayout root with a results RecyclerView, a
 * ContentLoadingProgressBar and an included empty-search placeholder. bind looks up each child by
 * id. The placeholder view is handed to EmptySearchPlaceholderBinding.bind, and the resulting
 * nested binding, not the raw view, is kept in a field. Any missing child stops binding with a
 * NullPointerException naming its id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentGlobalSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a view, so the placeholder's own children are reached through it.
   */
  @NonNull
  public final EmptySearchPlaceholderBinding notFoundPlaceholder;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RecyclerView resultList;

  /**
   * Private; only bind creates instances, after every required child is found.
   */
  private FragmentGlobalSearchBinding(@NonNull FrameLayout rootView,
      @NonNull EmptySearchPlaceholderBinding notFoundPlaceholder,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull RecyclerView resultList) {
    this.rootView = rootView;
    this.notFoundPlaceholder = notFoundPlaceholder;
    this.progressBar = progressBar;
    this.resultList = resultList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGlobalSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGlobalSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes LayoutParams only; attaching requires it non-null.
    View root = inflater.inflate(R.layout.fragment_global_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGlobalSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // The placeholder is looked up first, and any failure inside the nested bind happens before
      // progressBar and resultList are checked.
      id = com.vipnet.connect.R.id.notFoundPlaceholder;
      View notFoundPlaceholder = rootView.findViewById(id);
      if (notFoundPlaceholder == null) {
        break missingId;
      }
      // Delegates the placeholder's children to its own binding class, so what is required inside
      // it is decided there.
      EmptySearchPlaceholderBinding binding_notFoundPlaceholder = EmptySearchPlaceholderBinding.bind(notFoundPlaceholder);

      id = com.vipnet.connect.R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.resultList;
      RecyclerView resultList = rootView.findViewById(id);
      if (resultList == null) {
        break missingId;
      }

      // Stores the nested binding; the root must be a FrameLayout, or the cast throws.
      return new FragmentGlobalSearchBinding((FrameLayout) rootView, binding_notFoundPlaceholder,
          progressBar, resultList);
    }
    // id holds the constant of the outer child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
