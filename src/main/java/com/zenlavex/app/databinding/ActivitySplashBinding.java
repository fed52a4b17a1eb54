/*
 * Binds the four named views of the activity_splash layout under a RelativeLayout root. inflate
 * creates the tree and hands it to bind, which looks up logoIconWrap, splashContainer,
 * txtSplashSlogan and txtSplashTitle in that order and returns a holder only if all four exist;
 * otherwise it throws naming the first absent id.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlavex.app.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout logoIconWrap;

  @NonNull
  public final LinearLayout splashContainer;

  @NonNull
  public final TextView txtSplashSlogan;

  @NonNull
  public final TextView txtSplashTitle;

  /**
   * Private, so instances come only from bind after all four lookups succeed.
   */
  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout logoIconWrap, @NonNull LinearLayout splashContainer,
      @NonNull TextView txtSplashSlogan, @NonNull TextView txtSplashTitle) {
    this.rootView = rootView;
    this.logoIconWrap = logoIconWrap;
    this.splashContainer = splashContainer;
    this.txtSplashSlogan = txtSplashSlogan;
    this.txtSplashTitle = txtSplashTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root typed as RelativeLayout, the type bind casts it to.
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done by the addView below when asked.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      // Needs a non-null parent, since it is dereferenced whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.logoIconWrap;
      FrameLayout logoIconWrap = ViewBindings.findChildViewById(rootView, id);
      if (logoIconWrap == null) {
        break missingId;
      }

      id = R.id.splashContainer;
      LinearLayout splashContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashContainer == null) {
        break missingId;
      }

      id = R.id.txtSplashSlogan;
      TextView txtSplashSlogan = ViewBindings.findChildViewById(rootView, id);
      if (txtSplashSlogan == null) {
        break missingId;
      }

      id = R.id.txtSplashTitle;
      TextView txtSplashTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSplashTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, for example if the layout's
      // top element changes type.
      return new ActivitySplashBinding((RelativeLayout) rootView, logoIconWrap, splashContainer,
          txtSplashSlogan, txtSplashTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With only txtSplashSlogan absent, the first two lookups pass and the message ends with that
    // id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
