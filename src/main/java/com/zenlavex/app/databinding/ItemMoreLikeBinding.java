/*
 * Binds a card item layout, rooted in a CardView, to its poster image and title text. inflate
 * builds the tree, and bind either returns both views or throws naming the one it could not find.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class ItemMoreLikeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imgMorePoster;

  @NonNull
  public final TextView txtMoreTitle;

  private ItemMoreLikeBinding(@NonNull CardView rootView, @NonNull ImageView imgMorePoster,
      @NonNull TextView txtMoreTitle) {
    this.rootView = rootView;
    this.imgMorePoster = imgMorePoster;
    this.txtMoreTitle = txtMoreTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreLikeBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the root detached, without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreLikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Adding it waits for the flag, and a
    // true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_more_like, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreLikeBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // Two lookups give three outcomes: if both are found, the binding is returned. A missing
    // poster reports imgMorePoster even if the title is also missing, and a missing title alone
    // reports txtMoreTitle.
    missingId: {
      id = R.id.imgMorePoster;
      ImageView imgMorePoster = ViewBindings.findChildViewById(rootView, id);
      if (imgMorePoster == null) {
        break missingId;
      }

      id = R.id.txtMoreTitle;
      TextView txtMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMoreTitle == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new ItemMoreLikeBinding((CardView) rootView, imgMorePoster, txtMoreTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
