/*
 * Binds a file entry layout to its download and play image buttons and to five text views for the
 * extension badge, meta line, size, title and source label. inflate creates the
 * LinearLayout-rooted tree and passes it to bind, which resolves all seven views in order. A
 * binding is built only once every view is found, so its public fields are never null for callers.
 * Any gap makes bind throw with the name of the first missing ID.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class ItemDetailsFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnItemDownload;

  @NonNull
  public final ImageView btnItemPlay;

  @NonNull
  public final TextView txtItemExtBadge;

  @NonNull
  public final TextView txtItemFileMeta;

  @NonNull
  public final TextView txtItemFileSize;

  @NonNull
  public final TextView txtItemFileTitle;

  @NonNull
  public final TextView txtSourceFileLabel;

  private ItemDetailsFileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnItemDownload, @NonNull ImageView btnItemPlay,
      @NonNull TextView txtItemExtBadge, @NonNull TextView txtItemFileMeta,
      @NonNull TextView txtItemFileSize, @NonNull TextView txtItemFileTitle,
      @NonNull TextView txtSourceFileLabel) {
    this.rootView = rootView;
    this.btnItemDownload = btnItemDownload;
    this.btnItemPlay = btnItemPlay;
    this.txtItemExtBadge = txtItemExtBadge;
    this.txtItemFileMeta = txtItemFileMeta;
    this.txtItemFileSize = txtItemFileSize;
    this.txtItemFileTitle = txtItemFileTitle;
    this.txtSourceFileLabel = txtSourceFileLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailsFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root that has no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailsFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params here, and attaching waits for the flag check.
    // A null parent with attachToParent true would make addView throw.
    View root = inflater.inflate(R.layout.item_details_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailsFileBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Seven lookups share one failure path, and each assigns id first. If txtItemFileSize comes
    // back null, id is left equal to R.id.txtItemFileSize, and the views found before it are
    // simply dropped.
    missingId: {
      id = R.id.btnItemDownload;
      ImageView btnItemDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnItemDownload == null) {
        break missingId;
      }

      id = R.id.btnItemPlay;
      ImageView btnItemPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnItemPlay == null) {
        break missingId;
      }

      id = R.id.txtItemExtBadge;
      TextView txtItemExtBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtItemExtBadge == null) {
        break missingId;
      }

      id = R.id.txtItemFileMeta;
      TextView txtItemFileMeta = ViewBindings.findChildViewById(rootView, id);
      if (txtItemFileMeta == null) {
        break missingId;
      }

      id = R.id.txtItemFileSize;
      TextView txtItemFileSize = ViewBindings.findChildViewById(rootView, id);
      if (txtItemFileSize == null) {
        break missingId;
      }

      id = R.id.txtItemFileTitle;
      TextView txtItemFileTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtItemFileTitle == null) {
        break missingId;
      }

      id = R.id.txtSourceFileLabel;
      TextView txtSourceFileLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtSourceFileLabel == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, so a root of another type holding the same IDs
      // fails with ClassCastException.
      return new ItemDetailsFileBinding((LinearLayout) rootView, btnItemDownload, btnItemPlay,
          txtItemExtBadge, txtItemFileMeta, txtItemFileSize, txtItemFileTitle, txtSourceFileLabel);
    }
    // Resolves the numeric ID into a readable name such as com.zenlavex.app:id/txtItemFileTitle
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull contract of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
