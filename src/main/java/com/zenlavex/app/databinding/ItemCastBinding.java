/*
 * Binds one cast entry layout, rooted in a LinearLayout, to its avatar image and three text views
 * for name, character and initials. inflate and bind both yield this binding, and bind throws if
 * any of the four views cannot be found beneath the root.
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

public final class ItemCastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCastAvatar;

  @NonNull
  public final TextView txtCastCharacter;

  @NonNull
  public final TextView txtCastInitials;

  @NonNull
  public final TextView txtCastName;

  private ItemCastBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCastAvatar,
      @NonNull TextView txtCastCharacter, @NonNull TextView txtCastInitials,
      @NonNull TextView txtCastName) {
    this.rootView = rootView;
    this.imgCastAvatar = imgCastAvatar;
    this.txtCastCharacter = txtCastCharacter;
    this.txtCastInitials = txtCastInitials;
    this.txtCastName = txtCastName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater) {
    // The root gets no layout params from the inflater here, which suits a view that is attached
    // elsewhere afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding manually gives one path for both flag values. A true flag with
    // a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_cast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // The four lookups run in declaration order and stop at the first null. For instance, a layout
    // lacking only txtCastName passes three checks, leaves id at R.id.txtCastName and reaches the
    // throw.
    missingId: {
      id = R.id.imgCastAvatar;
      ImageView imgCastAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgCastAvatar == null) {
        break missingId;
      }

      id = R.id.txtCastCharacter;
      TextView txtCastCharacter = ViewBindings.findChildViewById(rootView, id);
      if (txtCastCharacter == null) {
        break missingId;
      }

      id = R.id.txtCastInitials;
      TextView txtCastInitials = ViewBindings.findChildViewById(rootView, id);
      if (txtCastInitials == null) {
        break missingId;
      }

      id = R.id.txtCastName;
      TextView txtCastName = ViewBindings.findChildViewById(rootView, id);
      if (txtCastName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, or a ClassCastException is
      // thrown.
      return new ItemCastBinding((LinearLayout) rootView, imgCastAvatar, txtCastCharacter,
          txtCastInitials, txtCastName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
