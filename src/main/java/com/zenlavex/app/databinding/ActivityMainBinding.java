/*
 * Looks up the views of the activity_main layout by id and holds them as typed final fields, so
 * callers read fields instead of searching the tree again. A caller either calls inflate, which
 * inflates R.layout.activity_main and hands the new root to bind, or calls bind directly on a tree
 * that is already inflated. bind resolves 71 ids one after another and stops at the first one it
 * cannot find, throwing a NullPointerException that names that id. Only when every lookup succeeds
 * does it call the private constructor, which stores each view as found. The object keeps no other
 * state, and every field is fixed once construction ends.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zenlavex.app.R;
import com.zenlavex.app.SmoothWebSwipeRefreshLayout;

/**
 * Instances come only from bind, because the constructor is private and bind is its only caller,
 * so every binding has passed all of bind's null checks.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind fills it by casting its
   * own argument, so it is the same object passed to bind, not the result of a lookup.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public field below, final and set once in the constructor to the view bind found
   * for the id of the same name; none is null in a constructed binding, since bind throws before
   * construction if any lookup fails.
   */
  @NonNull
  public final LinearLayout batteryOptBanner;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final Button btnAllowBatteryOpt;

  @NonNull
  public final Button btnClearCompleted;

  @NonNull
  public final Button btnFilterActive;

  @NonNull
  public final Button btnFilterAll;

  @NonNull
  public final Button btnFilterCancelled;

  @NonNull
  public final Button btnFilterDone;

  @NonNull
  public final Button btnFilterFailed;

  /**
   * ExtendedFloatingActionButton comes from the material library; the layout element with this id
   * must be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ExtendedFloatingActionButton btnHistoryPopup;

  /**
   * Typed as LinearLayout, so only LinearLayout and View methods are reachable through this field;
   * the element with this id must be a LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout btnInlineAudioTrack;

  @NonNull
  public final ImageButton btnInlineCloseOrBack;

  @NonNull
  public final ImageButton btnInlineLock;

  /**
   * Typed as TextView, so the element with this id may be a TextView or any subclass of it,
   * including Button.
   */
  @NonNull
  public final TextView btnInlineResize;

  @NonNull
  public final TextView btnInlineSpeed;

  @NonNull
  public final LinearLayout btnInlineSubtitle;

  @NonNull
  public final ImageButton btnInlineUnlockOverlay;

  @NonNull
  public final Button btnRetryConnection;

  @NonNull
  public final LinearLayout downloadManagerContainer;

  @NonNull
  public final ImageView imgInlineGestureHud;

  @NonNull
  public final ProgressBar inlineBufferingSpinner;

  @NonNull
  public final LinearLayout inlineGestureHudCard;

  @NonNull
  public final FrameLayout inlineOverlayLock;

  @NonNull
  public final FrameLayout inlinePlayerContainer;

  /**
   * PlayerView is the androidx.media3.ui class; the cast in bind requires the layout to use that
   * class or a subclass for this id.
   */
  @NonNull
  public final PlayerView inlinePlayerView;

  @NonNull
  public final LinearLayout inlineTopControls;

  @NonNull
  public final FrameLayout logoIconWrap;

  @NonNull
  public final FrameLayout mainContentFrame;

  @NonNull
  public final LinearLayout noInternetOverlay;

  @NonNull
  public final ProgressBar offlineWaitSpinner;

  @NonNull
  public final LinearLayout optProfileAppUpdatePage;

  @NonNull
  public final LinearLayout optProfileBatteryPage;

  @NonNull
  public final LinearLayout optProfileNotificationPage;

  @NonNull
  public final LinearLayout optProfileWatchlist;

  /**
   * Typed as plain View, so any element carrying this id satisfies bind; only its absence can make
   * that lookup fail.
   */
  @NonNull
  public final View pageLoadDot1;

  @NonNull
  public final View pageLoadDot2;

  @NonNull
  public final View pageLoadDot3;

  @NonNull
  public final LinearLayout pageLoadDotsContainer;

  @NonNull
  public final FrameLayout pageLoadLogoWrap;

  @NonNull
  public final RelativeLayout pageLoadingOverlay;

  @NonNull
  public final LinearLayout profileContainer;

  @NonNull
  public final ProgressBar progressInlineGestureHud;

  /**
   * RecyclerView here is the androidx class; bind checks only that the view exists and has the
   * right type, so a list with no adapter or no items still binds.
   */
  @NonNull
  public final RecyclerView rvDownloads;

  @NonNull
  public final RecyclerView rvWatchlist;

  @NonNull
  public final View splashDot1;

  @NonNull
  public final View splashDot2;

  @NonNull
  public final View splashDot3;

  @NonNull
  public final LinearLayout splashDotsContainer;

  @NonNull
  public final RelativeLayout splashOverlay;

  /**
   * Typed as the app's own SmoothWebSwipeRefreshLayout, so an element with this id declared as any
   * class that is not this one or a subclass fails the cast in bind.
   */
  @NonNull
  public final SmoothWebSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtBatteryOptStatus;

  @NonNull
  public final TextView txtEmptyDownloads;

  @NonNull
  public final TextView txtEmptyWatchlist;

  @NonNull
  public final TextView txtInlineAudioLabel;

  @NonNull
  public final TextView txtInlineDoubleTapHud;

  @NonNull
  public final TextView txtInlineGestureHud;

  @NonNull
  public final TextView txtInlineSubtitleLabel;

  @NonNull
  public final TextView txtInlineTitle;

  @NonNull
  public final TextView txtOfflineStatus;

  @NonNull
  public final TextView txtPageLoadTitle;

  @NonNull
  public final TextView txtProfileActiveWorker;

  @NonNull
  public final TextView txtProfileBatteryStatusPage;

  @NonNull
  public final TextView txtProfileNotifStatusPage;

  @NonNull
  public final TextView txtProfileUpdateStatus;

  @NonNull
  public final TextView txtProfileVersionBadge;

  @NonNull
  public final TextView txtProfileWatchlistCount;

  @NonNull
  public final TextView txtSplashSlogan;

  @NonNull
  public final TextView txtSplashTitle;

  @NonNull
  public final TextView txtWatchlistCount;

  @NonNull
  public final LinearLayout watchlistContainer;

  /**
   * android.webkit.WebView; the same type rule holds, and this is the last id bind checks.
   */
  @NonNull
  public final WebView webView;

  /**
   * Parameters follow the same order as the lookups in bind; adding a view means adding it to the
   * field list, to this parameter list, to the assignments and to the constructor call at the end
   * of bind, all in matching positions.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout batteryOptBanner, @NonNull BottomNavigationView bottomNav,
      @NonNull Button btnAllowBatteryOpt, @NonNull Button btnClearCompleted,
      @NonNull Button btnFilterActive, @NonNull Button btnFilterAll,
      @NonNull Button btnFilterCancelled, @NonNull Button btnFilterDone,
      @NonNull Button btnFilterFailed, @NonNull ExtendedFloatingActionButton btnHistoryPopup,
      @NonNull LinearLayout btnInlineAudioTrack, @NonNull ImageButton btnInlineCloseOrBack,
      @NonNull ImageButton btnInlineLock, @NonNull TextView btnInlineResize,
      @NonNull TextView btnInlineSpeed, @NonNull LinearLayout btnInlineSubtitle,
      @NonNull ImageButton btnInlineUnlockOverlay, @NonNull Button btnRetryConnection,
      @NonNull LinearLayout downloadManagerContainer, @NonNull ImageView imgInlineGestureHud,
      @NonNull ProgressBar inlineBufferingSpinner, @NonNull LinearLayout inlineGestureHudCard,
      @NonNull FrameLayout inlineOverlayLock, @NonNull FrameLayout inlinePlayerContainer,
      @NonNull PlayerView inlinePlayerView, @NonNull LinearLayout inlineTopControls,
      @NonNull FrameLayout logoIconWrap, @NonNull FrameLayout mainContentFrame,
      @NonNull LinearLayout noInternetOverlay, @NonNull ProgressBar offlineWaitSpinner,
      @NonNull LinearLayout optProfileAppUpdatePage, @NonNull LinearLayout optProfileBatteryPage,
      @NonNull LinearLayout optProfileNotificationPage, @NonNull LinearLayout optProfileWatchlist,
      @NonNull View pageLoadDot1, @NonNull View pageLoadDot2, @NonNull View pageLoadDot3,
      @NonNull LinearLayout pageLoadDotsContainer, @NonNull FrameLayout pageLoadLogoWrap,
      @NonNull RelativeLayout pageLoadingOverlay, @NonNull LinearLayout profileContainer,
      @NonNull ProgressBar progressInlineGestureHud, @NonNull RecyclerView rvDownloads,
      @NonNull RecyclerView rvWatchlist, @NonNull View splashDot1, @NonNull View splashDot2,
      @NonNull View splashDot3, @NonNull LinearLayout splashDotsContainer,
      @NonNull RelativeLayout splashOverlay, @NonNull SmoothWebSwipeRefreshLayout swipeRefresh,
      @NonNull TextView txtBatteryOptStatus, @NonNull TextView txtEmptyDownloads,
      @NonNull TextView txtEmptyWatchlist, @NonNull TextView txtInlineAudioLabel,
      @NonNull TextView txtInlineDoubleTapHud, @NonNull TextView txtInlineGestureHud,
      @NonNull TextView txtInlineSubtitleLabel, @NonNull TextView txtInlineTitle,
      @NonNull TextView txtOfflineStatus, @NonNull TextView txtPageLoadTitle,
      @NonNull TextView txtProfileActiveWorker, @NonNull TextView txtProfileBatteryStatusPage,
      @NonNull TextView txtProfileNotifStatusPage, @NonNull TextView txtProfileUpdateStatus,
      @NonNull TextView txtProfileVersionBadge, @NonNull TextView txtProfileWatchlistCount,
      @NonNull TextView txtSplashSlogan, @NonNull TextView txtSplashTitle,
      @NonNull TextView txtWatchlistCount, @NonNull LinearLayout watchlistContainer,
      @NonNull WebView webView) {
    // Each assignment stores the reference as given, so the fields point at the live views inside
    // the inflated tree, and changes made through them show on screen.
    this.rootView = rootView;
    this.batteryOptBanner = batteryOptBanner;
    this.bottomNav = bottomNav;
    this.btnAllowBatteryOpt = btnAllowBatteryOpt;
    this.btnClearCompleted = btnClearCompleted;
    this.btnFilterActive = btnFilterActive;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterCancelled = btnFilterCancelled;
    this.btnFilterDone = btnFilterDone;
    this.btnFilterFailed = btnFilterFailed;
    this.btnHistoryPopup = btnHistoryPopup;
    this.btnInlineAudioTrack = btnInlineAudioTrack;
    this.btnInlineCloseOrBack = btnInlineCloseOrBack;
    this.btnInlineLock = btnInlineLock;
    this.btnInlineResize = btnInlineResize;
    this.btnInlineSpeed = btnInlineSpeed;
    this.btnInlineSubtitle = btnInlineSubtitle;
    this.btnInlineUnlockOverlay = btnInlineUnlockOverlay;
    this.btnRetryConnection = btnRetryConnection;
    this.downloadManagerContainer = downloadManagerContainer;
    this.imgInlineGestureHud = imgInlineGestureHud;
    this.inlineBufferingSpinner = inlineBufferingSpinner;
    this.inlineGestureHudCard = inlineGestureHudCard;
    this.inlineOverlayLock = inlineOverlayLock;
    this.inlinePlayerContainer = inlinePlayerContainer;
    this.inlinePlayerView = inlinePlayerView;
    this.inlineTopControls = inlineTopControls;
    this.logoIconWrap = logoIconWrap;
    this.mainContentFrame = mainContentFrame;
    this.noInternetOverlay = noInternetOverlay;
    this.offlineWaitSpinner = offlineWaitSpinner;
    this.optProfileAppUpdatePage = optProfileAppUpdatePage;
    this.optProfileBatteryPage = optProfileBatteryPage;
    this.optProfileNotificationPage = optProfileNotificationPage;
    this.optProfileWatchlist = optProfileWatchlist;
    this.pageLoadDot1 = pageLoadDot1;
    this.pageLoadDot2 = pageLoadDot2;
    this.pageLoadDot3 = pageLoadDot3;
    this.pageLoadDotsContainer = pageLoadDotsContainer;
    this.pageLoadLogoWrap = pageLoadLogoWrap;
    this.pageLoadingOverlay = pageLoadingOverlay;
    this.profileContainer = profileContainer;
    this.progressInlineGestureHud = progressInlineGestureHud;
    this.rvDownloads = rvDownloads;
    this.rvWatchlist = rvWatchlist;
    this.splashDot1 = splashDot1;
    this.splashDot2 = splashDot2;
    this.splashDot3 = splashDot3;
    this.splashDotsContainer = splashDotsContainer;
    this.splashOverlay = splashOverlay;
    this.swipeRefresh = swipeRefresh;
    this.txtBatteryOptStatus = txtBatteryOptStatus;
    this.txtEmptyDownloads = txtEmptyDownloads;
    this.txtEmptyWatchlist = txtEmptyWatchlist;
    this.txtInlineAudioLabel = txtInlineAudioLabel;
    this.txtInlineDoubleTapHud = txtInlineDoubleTapHud;
    this.txtInlineGestureHud = txtInlineGestureHud;
    this.txtInlineSubtitleLabel = txtInlineSubtitleLabel;
    this.txtInlineTitle = txtInlineTitle;
    this.txtOfflineStatus = txtOfflineStatus;
    this.txtPageLoadTitle = txtPageLoadTitle;
    this.txtProfileActiveWorker = txtProfileActiveWorker;
    this.txtProfileBatteryStatusPage = txtProfileBatteryStatusPage;
    this.txtProfileNotifStatusPage = txtProfileNotifStatusPage;
    this.txtProfileUpdateStatus = txtProfileUpdateStatus;
    this.txtProfileVersionBadge = txtProfileVersionBadge;
    this.txtProfileWatchlistCount = txtProfileWatchlistCount;
    this.txtSplashSlogan = txtSplashSlogan;
    this.txtSplashTitle = txtSplashTitle;
    this.txtWatchlistCount = txtWatchlistCount;
    this.watchlistContainer = watchlistContainer;
    this.webView = webView;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to FrameLayout, which the cast in bind
   * guarantees for every constructed binding.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a parent and its layout_
   * attributes are not applied until some later caller attaches it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToParent false means the parent.addView branch of the
    // three-argument overload is never taken on this path.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because parent.addView is called on it
   * directly; with false, parent may be null and is used only to build LayoutParams for the root.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching, because LayoutInflater returns the
    // parent instead of the inflated root when it attaches; bind would then cast and search the
    // parent, so attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // addView uses the LayoutParams the inflater already built from parent, so the root is
      // attached with its own layout_ attributes applied.
      parent.addView(root);
    }
    // bind runs after any attach, so when attachToParent is true the binding's root is already a
    // child of parent when it is returned.
    return bind(root);
  }

  /**
   * Works on any tree inflated from activity_main, including one inflated elsewhere; rootView must
   * be a FrameLayout, but that cast runs only after all 71 lookups succeed, so a missing id is
   * reported before a wrong root type.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name below.
    int id;
    // A failed lookup breaks out of this labeled block rather than returning, so control skips the
    // constructor call and lands after the block with id still holding the id that failed; the
    // return at the block's end is the only exit without a break.
    missingId: {
      id = R.id.batteryOptBanner;
      // findChildViewById returns null when no view under rootView carries the id; its return type
      // is generic, so if the view found is not a LinearLayout, the implicit cast on this
      // assignment throws ClassCastException instead of reaching the break.
      LinearLayout batteryOptBanner = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptBanner == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      // Same pattern for the material BottomNavigationView: null means the id is absent, and a
      // view of another class fails the cast on this line.
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnAllowBatteryOpt;
      Button btnAllowBatteryOpt = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowBatteryOpt == null) {
        break missingId;
      }

      id = R.id.btnClearCompleted;
      Button btnClearCompleted = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCompleted == null) {
        break missingId;
      }

      id = R.id.btnFilterActive;
      Button btnFilterActive = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterActive == null) {
        break missingId;
      }

      id = R.id.btnFilterAll;
      Button btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btnFilterCancelled;
      Button btnFilterCancelled = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterCancelled == null) {
        break missingId;
      }

      id = R.id.btnFilterDone;
      Button btnFilterDone = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterDone == null) {
        break missingId;
      }

      id = R.id.btnFilterFailed;
      Button btnFilterFailed = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterFailed == null) {
        break missingId;
      }

      id = R.id.btnHistoryPopup;
      ExtendedFloatingActionButton btnHistoryPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryPopup == null) {
        break missingId;
      }

      id = R.id.btnInlineAudioTrack;
      // Named like a button but looked up as a LinearLayout, so the layout must declare a
      // LinearLayout or a subclass for this id.
      LinearLayout btnInlineAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineAudioTrack == null) {
        break missingId;
      }

      id = R.id.btnInlineCloseOrBack;
      ImageButton btnInlineCloseOrBack = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineCloseOrBack == null) {
        break missingId;
      }

      id = R.id.btnInlineLock;
      ImageButton btnInlineLock = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineLock == null) {
        break missingId;
      }

      id = R.id.btnInlineResize;
      // Looked up as TextView, so a Button or other TextView subclass with this id also passes.
      TextView btnInlineResize = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineResize == null) {
        break missingId;
      }

      id = R.id.btnInlineSpeed;
      TextView btnInlineSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineSpeed == null) {
        break missingId;
      }

      id = R.id.btnInlineSubtitle;
      LinearLayout btnInlineSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineSubtitle == null) {
        break missingId;
      }

      id = R.id.btnInlineUnlockOverlay;
      ImageButton btnInlineUnlockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineUnlockOverlay == null) {
        break missingId;
      }

      id = R.id.btnRetryConnection;
      Button btnRetryConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryConnection == null) {
        break missingId;
      }

      id = R.id.downloadManagerContainer;
      LinearLayout downloadManagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadManagerContainer == null) {
        break missingId;
      }

      id = R.id.imgInlineGestureHud;
      ImageView imgInlineGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (imgInlineGestureHud == null) {
        break missingId;
      }

      id = R.id.inlineBufferingSpinner;
      ProgressBar inlineBufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (inlineBufferingSpinner == null) {
        break missingId;
      }

      id = R.id.inlineGestureHudCard;
      LinearLayout inlineGestureHudCard = ViewBindings.findChildViewById(rootView, id);
      if (inlineGestureHudCard == null) {
        break missingId;
      }

      id = R.id.inlineOverlayLock;
      FrameLayout inlineOverlayLock = ViewBindings.findChildViewById(rootView, id);
      if (inlineOverlayLock == null) {
        break missingId;
      }

      id = R.id.inlinePlayerContainer;
      FrameLayout inlinePlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (inlinePlayerContainer == null) {
        break missingId;
      }

      id = R.id.inlinePlayerView;
      // The element with this id must be the media3 PlayerView class or a subclass for this
      // assignment to pass.
      PlayerView inlinePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (inlinePlayerView == null) {
        break missingId;
      }

      id = R.id.inlineTopControls;
      LinearLayout inlineTopControls = ViewBindings.findChildViewById(rootView, id);
      if (inlineTopControls == null) {
        break missingId;
      }

      id = R.id.logoIconWrap;
      FrameLayout logoIconWrap = ViewBindings.findChildViewById(rootView, id);
      if (logoIconWrap == null) {
        break missingId;
      }

      id = R.id.mainContentFrame;
      FrameLayout mainContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainContentFrame == null) {
        break missingId;
      }

      id = R.id.noInternetOverlay;
      LinearLayout noInternetOverlay = ViewBindings.findChildViewById(rootView, id);
      if (noInternetOverlay == null) {
        break missingId;
      }

      id = R.id.offlineWaitSpinner;
      ProgressBar offlineWaitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (offlineWaitSpinner == null) {
        break missingId;
      }

      id = R.id.optProfileAppUpdatePage;
      LinearLayout optProfileAppUpdatePage = ViewBindings.findChildViewById(rootView, id);
      if (optProfileAppUpdatePage == null) {
        break missingId;
      }

      id = R.id.optProfileBatteryPage;
      LinearLayout optProfileBatteryPage = ViewBindings.findChildViewById(rootView, id);
      if (optProfileBatteryPage == null) {
        break missingId;
      }

      id = R.id.optProfileNotificationPage;
      LinearLayout optProfileNotificationPage = ViewBindings.findChildViewById(rootView, id);
      if (optProfileNotificationPage == null) {
        break missingId;
      }

      id = R.id.optProfileWatchlist;
      LinearLayout optProfileWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (optProfileWatchlist == null) {
        break missingId;
      }

      id = R.id.pageLoadDot1;
      // Declared as View, so this step can fail only by absence, never by type; the same holds for
      // the other two dots after it.
      View pageLoadDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadDot1 == null) {
        break missingId;
      }

      id = R.id.pageLoadDot2;
      View pageLoadDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadDot2 == null) {
        break missingId;
      }

      id = R.id.pageLoadDot3;
      View pageLoadDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadDot3 == null) {
        break missingId;
      }

      id = R.id.pageLoadDotsContainer;
      LinearLayout pageLoadDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadDotsContainer == null) {
        break missingId;
      }

      id = R.id.pageLoadLogoWrap;
      FrameLayout pageLoadLogoWrap = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadLogoWrap == null) {
        break missingId;
      }

      // Lookups run in ASCII order of the id names, so when several views are missing the one
      // reported is the earliest in that order; pageLoadLogoWrap is checked just before this one
      // because uppercase L sorts before lowercase i.
      id = R.id.pageLoadingOverlay;
      RelativeLayout pageLoadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadingOverlay == null) {
        break missingId;
      }

      id = R.id.profileContainer;
      LinearLayout profileContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileContainer == null) {
        break missingId;
      }

      id = R.id.progressInlineGestureHud;
      ProgressBar progressInlineGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (progressInlineGestureHud == null) {
        break missingId;
      }

      id = R.id.rvDownloads;
      RecyclerView rvDownloads = ViewBindings.findChildViewById(rootView, id);
      if (rvDownloads == null) {
        break missingId;
      }

      id = R.id.rvWatchlist;
      // Both RecyclerView ids are required independently; if either is absent, bind throws even
      // when the other is present.
      RecyclerView rvWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (rvWatchlist == null) {
        break missingId;
      }

      id = R.id.splashDot1;
      View splashDot1 = ViewBindings.findChildViewById(rootView, id);
      if (splashDot1 == null) {
        break missingId;
      }

      id = R.id.splashDot2;
      View splashDot2 = ViewBindings.findChildViewById(rootView, id);
      if (splashDot2 == null) {
        break missingId;
      }

      id = R.id.splashDot3;
      View splashDot3 = ViewBindings.findChildViewById(rootView, id);
      if (splashDot3 == null) {
        break missingId;
      }

      id = R.id.splashDotsContainer;
      LinearLayout splashDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashDotsContainer == null) {
        break missingId;
      }

      id = R.id.splashOverlay;
      RelativeLayout splashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (splashOverlay == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      // The required type is SmoothWebSwipeRefreshLayout itself, so declaring the element with
      // this id as another class fails here with ClassCastException rather than with the
      // missing-view error.
      SmoothWebSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.txtBatteryOptStatus;
      TextView txtBatteryOptStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtBatteryOptStatus == null) {
        break missingId;
      }

      id = R.id.txtEmptyDownloads;
      TextView txtEmptyDownloads = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyDownloads == null) {
        break missingId;
      }

      id = R.id.txtEmptyWatchlist;
      TextView txtEmptyWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyWatchlist == null) {
        break missingId;
      }

      id = R.id.txtInlineAudioLabel;
      TextView txtInlineAudioLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtInlineAudioLabel == null) {
        break missingId;
      }

      id = R.id.txtInlineDoubleTapHud;
      TextView txtInlineDoubleTapHud = ViewBindings.findChildViewById(rootView, id);
      if (txtInlineDoubleTapHud == null) {
        break missingId;
      }

      id = R.id.txtInlineGestureHud;
      TextView txtInlineGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (txtInlineGestureHud == null) {
        break missingId;
      }

      id = R.id.txtInlineSubtitleLabel;
      TextView txtInlineSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtInlineSubtitleLabel == null) {
        break missingId;
      }

      id = R.id.txtInlineTitle;
      TextView txtInlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtInlineTitle == null) {
        break missingId;
      }

      id = R.id.txtOfflineStatus;
      TextView txtOfflineStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtOfflineStatus == null) {
        break missingId;
      }

      id = R.id.txtPageLoadTitle;
      TextView txtPageLoadTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPageLoadTitle == null) {
        break missingId;
      }

      id = R.id.txtProfileActiveWorker;
      TextView txtProfileActiveWorker = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileActiveWorker == null) {
        break missingId;
      }

      id = R.id.txtProfileBatteryStatusPage;
      TextView txtProfileBatteryStatusPage = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileBatteryStatusPage == null) {
        break missingId;
      }

      id = R.id.txtProfileNotifStatusPage;
      TextView txtProfileNotifStatusPage = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileNotifStatusPage == null) {
        break missingId;
      }

      id = R.id.txtProfileUpdateStatus;
      TextView txtProfileUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileUpdateStatus == null) {
        break missingId;
      }

      id = R.id.txtProfileVersionBadge;
      TextView txtProfileVersionBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileVersionBadge == null) {
        break missingId;
      }

      id = R.id.txtProfileWatchlistCount;
      TextView txtProfileWatchlistCount = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileWatchlistCount == null) {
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

      id = R.id.txtWatchlistCount;
      TextView txtWatchlistCount = ViewBindings.findChildViewById(rootView, id);
      if (txtWatchlistCount == null) {
        break missingId;
      }

      id = R.id.watchlistContainer;
      // Past this point only one lookup remains; a failure at any earlier step never reaches the
      // lookups after it.
      LinearLayout watchlistContainer = ViewBindings.findChildViewById(rootView, id);
      if (watchlistContainer == null) {
        break missingId;
      }

      id = R.id.webView;
      // Last of the 71 lookups; when it succeeds, every local holds a non-null view of the
      // declared type and the constructor call below is reached.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly: many neighbouring
      // parameters share a type, such as the long run of TextViews, so a swap would still compile
      // but bind each field to the wrong view.
      return new ActivityMainBinding((FrameLayout) rootView, batteryOptBanner, bottomNav,
          btnAllowBatteryOpt, btnClearCompleted, btnFilterActive, btnFilterAll,
          btnFilterCancelled, btnFilterDone, btnFilterFailed, btnHistoryPopup, btnInlineAudioTrack,
          btnInlineCloseOrBack, btnInlineLock, btnInlineResize, btnInlineSpeed, btnInlineSubtitle,
          btnInlineUnlockOverlay, btnRetryConnection, downloadManagerContainer, imgInlineGestureHud,
          inlineBufferingSpinner, inlineGestureHudCard, inlineOverlayLock, inlinePlayerContainer,
          inlinePlayerView, inlineTopControls, logoIconWrap, mainContentFrame, noInternetOverlay,
          offlineWaitSpinner, optProfileAppUpdatePage, optProfileBatteryPage,
          optProfileNotificationPage, optProfileWatchlist, pageLoadDot1, pageLoadDot2,
          pageLoadDot3, pageLoadDotsContainer, pageLoadLogoWrap, pageLoadingOverlay,
          profileContainer, progressInlineGestureHud, rvDownloads, rvWatchlist, splashDot1,
          splashDot2, splashDot3, splashDotsContainer, splashOverlay, swipeRefresh,
          txtBatteryOptStatus, txtEmptyDownloads, txtEmptyWatchlist, txtInlineAudioLabel,
          txtInlineDoubleTapHud, txtInlineGestureHud, txtInlineSubtitleLabel, txtInlineTitle,
          txtOfflineStatus, txtPageLoadTitle, txtProfileActiveWorker, txtProfileBatteryStatusPage,
          txtProfileNotifStatusPage, txtProfileUpdateStatus, txtProfileVersionBadge,
          txtProfileWatchlistCount, txtSplashSlogan, txtSplashTitle, txtWatchlistCount,
          watchlistContainer, webView);
    }
    // Reached only through a break; getResourceName turns the failing id into its full resource
    // name in package:type/entry form, so a missing bottomNav is reported with a name ending in
    // :id/bottomNav.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, with the id named keeps a null out of fields marked @NonNull,
    // where it would otherwise surface later at some unrelated use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
