/*
 * Binds the views of the activity_details layout to typed, final fields so callers can reach each
 * one without their own lookups or casts. Control runs from either inflate overload, which
 * inflates the layout and can add it to a parent, into bind, which looks up every required child
 * by resource id and hands them all to the private constructor. bind stops at the first id it
 * cannot find and throws a NullPointerException naming that id, so a returned binding always has
 * every field set. The root FrameLayout is held twice, as rootView for getRoot and as detailsRoot.
 */
package com.zenlavex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zenlavex.app.R;

/**
 * Implements ViewBinding, whose getRoot contract is met by the root FrameLayout. Instances come
 * only from bind, since the constructor is private, and every field is final, so the references
 * never change after construction.
 */
public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * Private because callers reach it through getRoot; bind stores this same object here and in
   * detailsRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is a direct reference into the inflated view tree, set once in the
   * constructor. The NonNull marks hold because bind refuses to build a binding when any lookup
   * returns null.
   */
  @NonNull
  public final ImageButton btnBack;

  /**
   * Typed as TextView while btnBack and btnFsBack are ImageButton. bind assigns the generic lookup
   * result to this type, so the view with this id in the layout must be a TextView or a subclass,
   * or that assignment throws ClassCastException.
   */
  @NonNull
  public final TextView btnFolderBack;

  @NonNull
  public final ImageButton btnFsBack;

  @NonNull
  public final ImageButton btnFsLock;

  @NonNull
  public final TextView btnFsResize;

  @NonNull
  public final TextView btnFsSpeed;

  /**
   * ExtendedFloatingActionButton comes from the Material Components library; the view with this id
   * in the layout must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final ExtendedFloatingActionButton btnHistoryPopup;

  @NonNull
  public final TextView btnPlayerDownload;

  @NonNull
  public final ImageButton btnUnlockOverlay;

  @NonNull
  public final TextView btnWatchlist;

  @NonNull
  public final ProgressBar bufferingSpinner;

  @NonNull
  public final LinearLayout cardPlayer;

  @NonNull
  public final LinearLayout cardSelector;

  @NonNull
  public final BottomNavigationView detailsBottomNav;

  /**
   * The same object as rootView, not a separately found child: bind casts the root view and passes
   * it to both constructor parameters.
   */
  @NonNull
  public final FrameLayout detailsRoot;

  /**
   * NestedScrollView from AndroidX core; scrollFilesList below is a second one, found by its own
   * id and held as a separate view.
   */
  @NonNull
  public final NestedScrollView detailsScrollView;

  @NonNull
  public final FrameLayout fullscreenContainer;

  @NonNull
  public final LinearLayout fullscreenTopControls;

  @NonNull
  public final LinearLayout gestureHudCard;

  @NonNull
  public final ImageView imgBackdrop;

  @NonNull
  public final ImageView imgGestureHud;

  @NonNull
  public final ImageView imgPlayerThumb;

  @NonNull
  public final ImageView imgPoster;

  @NonNull
  public final LinearLayout layoutCastSection;

  @NonNull
  public final LinearLayout layoutFilesList;

  @NonNull
  public final LinearLayout layoutFolderHeader;

  @NonNull
  public final LinearLayout layoutGenres;

  @NonNull
  public final LinearLayout layoutMetaRow;

  @NonNull
  public final LinearLayout layoutMoreLikeSection;

  @NonNull
  public final LinearLayout layoutQualityCol;

  @NonNull
  public final LinearLayout layoutQualityPills;

  @NonNull
  public final LinearLayout layoutScreenshotFrames;

  @NonNull
  public final LinearLayout layoutScreenshots;

  @NonNull
  public final LinearLayout layoutSeasonPills;

  @NonNull
  public final LinearLayout layoutSeriesCol;

  @NonNull
  public final LinearLayout layoutStoryline;

  @NonNull
  public final FrameLayout overlayLock;

  @NonNull
  public final FrameLayout playerFrameContainer;

  @NonNull
  public final FrameLayout playerPlaceholderOverlay;

  @NonNull
  public final FrameLayout playerPlaceholderPlayButton;

  @NonNull
  public final FrameLayout playerStage;

  /**
   * Held only as a view reference from the Media3 UI library; the binding creates no player and
   * attaches none to it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progressDetailsLoading;

  @NonNull
  public final ProgressBar progressGestureHud;

  @NonNull
  public final RecyclerView rvCast;

  @NonNull
  public final RecyclerView rvMoreLikeThis;

  @NonNull
  public final NestedScrollView scrollFilesList;

  /**
   * The framework HorizontalScrollView, not an AndroidX class, so the view with this id must be
   * that class or a subclass.
   */
  @NonNull
  public final HorizontalScrollView scrollGenres;

  @NonNull
  public final TextView txtFlyDownloadBadge;

  @NonNull
  public final TextView txtFolderTitle;

  @NonNull
  public final TextView txtFsTitle;

  @NonNull
  public final TextView txtGestureHud;

  @NonNull
  public final TextView txtMetaDivider;

  @NonNull
  public final TextView txtMoreLikeHeader;

  @NonNull
  public final TextView txtPlayerHeader;

  @NonNull
  public final TextView txtRating;

  @NonNull
  public final TextView txtScreenshotStatus;

  @NonNull
  public final TextView txtSeekHud;

  @NonNull
  public final TextView txtStoryline;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtYear;

  /**
   * Private and reached only from bind, which has already checked every argument against null; the
   * constructor does no checks and only copies references. Its parameter order must match the
   * argument order in bind exactly, since many parameters share a type (TextView, LinearLayout,
   * FrameLayout), and a swap would still compile but store the wrong view in a field.
   */
  private ActivityDetailsBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnFolderBack, @NonNull ImageButton btnFsBack,
      @NonNull ImageButton btnFsLock, @NonNull TextView btnFsResize, @NonNull TextView btnFsSpeed,
      @NonNull ExtendedFloatingActionButton btnHistoryPopup,
      @NonNull TextView btnPlayerDownload, @NonNull ImageButton btnUnlockOverlay,
      @NonNull TextView btnWatchlist, @NonNull ProgressBar bufferingSpinner,
      @NonNull LinearLayout cardPlayer, @NonNull LinearLayout cardSelector,
      @NonNull BottomNavigationView detailsBottomNav, @NonNull FrameLayout detailsRoot,
      @NonNull NestedScrollView detailsScrollView, @NonNull FrameLayout fullscreenContainer,
      @NonNull LinearLayout fullscreenTopControls, @NonNull LinearLayout gestureHudCard,
      @NonNull ImageView imgBackdrop, @NonNull ImageView imgGestureHud,
      @NonNull ImageView imgPlayerThumb, @NonNull ImageView imgPoster,
      @NonNull LinearLayout layoutCastSection, @NonNull LinearLayout layoutFilesList,
      @NonNull LinearLayout layoutFolderHeader, @NonNull LinearLayout layoutGenres,
      @NonNull LinearLayout layoutMetaRow, @NonNull LinearLayout layoutMoreLikeSection,
      @NonNull LinearLayout layoutQualityCol, @NonNull LinearLayout layoutQualityPills,
      @NonNull LinearLayout layoutScreenshotFrames, @NonNull LinearLayout layoutScreenshots,
      @NonNull LinearLayout layoutSeasonPills, @NonNull LinearLayout layoutSeriesCol,
      @NonNull LinearLayout layoutStoryline, @NonNull FrameLayout overlayLock,
      @NonNull FrameLayout playerFrameContainer, @NonNull FrameLayout playerPlaceholderOverlay,
      @NonNull FrameLayout playerPlaceholderPlayButton, @NonNull FrameLayout playerStage,
      @NonNull PlayerView playerView, @NonNull ProgressBar progressDetailsLoading,
      @NonNull ProgressBar progressGestureHud, @NonNull RecyclerView rvCast,
      @NonNull RecyclerView rvMoreLikeThis, @NonNull NestedScrollView scrollFilesList,
      @NonNull HorizontalScrollView scrollGenres, @NonNull TextView txtFlyDownloadBadge,
      @NonNull TextView txtFolderTitle, @NonNull TextView txtFsTitle,
      @NonNull TextView txtGestureHud, @NonNull TextView txtMetaDivider,
      @NonNull TextView txtMoreLikeHeader, @NonNull TextView txtPlayerHeader,
      @NonNull TextView txtRating, @NonNull TextView txtScreenshotStatus,
      @NonNull TextView txtSeekHud, @NonNull TextView txtStoryline, @NonNull TextView txtTitle,
      @NonNull TextView txtYear) {
    // Plain field stores: no view is changed or configured, so building the binding has no effect
    // on the layout itself.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFolderBack = btnFolderBack;
    this.btnFsBack = btnFsBack;
    this.btnFsLock = btnFsLock;
    this.btnFsResize = btnFsResize;
    this.btnFsSpeed = btnFsSpeed;
    this.btnHistoryPopup = btnHistoryPopup;
    this.btnPlayerDownload = btnPlayerDownload;
    this.btnUnlockOverlay = btnUnlockOverlay;
    this.btnWatchlist = btnWatchlist;
    this.bufferingSpinner = bufferingSpinner;
    this.cardPlayer = cardPlayer;
    this.cardSelector = cardSelector;
    this.detailsBottomNav = detailsBottomNav;
    this.detailsRoot = detailsRoot;
    this.detailsScrollView = detailsScrollView;
    this.fullscreenContainer = fullscreenContainer;
    this.fullscreenTopControls = fullscreenTopControls;
    this.gestureHudCard = gestureHudCard;
    this.imgBackdrop = imgBackdrop;
    this.imgGestureHud = imgGestureHud;
    this.imgPlayerThumb = imgPlayerThumb;
    this.imgPoster = imgPoster;
    this.layoutCastSection = layoutCastSection;
    this.layoutFilesList = layoutFilesList;
    this.layoutFolderHeader = layoutFolderHeader;
    this.layoutGenres = layoutGenres;
    this.layoutMetaRow = layoutMetaRow;
    this.layoutMoreLikeSection = layoutMoreLikeSection;
    this.layoutQualityCol = layoutQualityCol;
    this.layoutQualityPills = layoutQualityPills;
    this.layoutScreenshotFrames = layoutScreenshotFrames;
    this.layoutScreenshots = layoutScreenshots;
    this.layoutSeasonPills = layoutSeasonPills;
    this.layoutSeriesCol = layoutSeriesCol;
    this.layoutStoryline = layoutStoryline;
    this.overlayLock = overlayLock;
    this.playerFrameContainer = playerFrameContainer;
    this.playerPlaceholderOverlay = playerPlaceholderOverlay;
    this.playerPlaceholderPlayButton = playerPlaceholderPlayButton;
    this.playerStage = playerStage;
    this.playerView = playerView;
    this.progressDetailsLoading = progressDetailsLoading;
    this.progressGestureHud = progressGestureHud;
    this.rvCast = rvCast;
    this.rvMoreLikeThis = rvMoreLikeThis;
    this.scrollFilesList = scrollFilesList;
    this.scrollGenres = scrollGenres;
    this.txtFlyDownloadBadge = txtFlyDownloadBadge;
    this.txtFolderTitle = txtFolderTitle;
    this.txtFsTitle = txtFsTitle;
    this.txtGestureHud = txtGestureHud;
    this.txtMetaDivider = txtMetaDivider;
    this.txtMoreLikeHeader = txtMoreLikeHeader;
    this.txtPlayerHeader = txtPlayerHeader;
    this.txtRating = txtRating;
    this.txtScreenshotStatus = txtScreenshotStatus;
    this.txtSeekHud = txtSeekHud;
    this.txtStoryline = txtStoryline;
    this.txtTitle = txtTitle;
    this.txtYear = txtYear;
  }

  /**
   * Required by ViewBinding; returns the FrameLayout that bind received, so the return type is
   * narrowed from View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Form for when there is no parent: it passes a null parent and false, so the root gets no
   * layout params from a parent and is not attached anywhere.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one call. When attachToParent is true, parent must be
   * non-null, because the root is then added with parent.addView.
   */
  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when attaching, so that inflate returns the layout's own
    // root rather than the parent. With a non-null parent, that parent still supplies matching
    // layout params for the root, and bind needs the root itself because it casts it to
    // FrameLayout.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    // Adding the root by hand after inflation places it in parent the same way inflating with
    // attach set to true would, while keeping the root reference that bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing, bind throws here, and with attachToParent true the root has
    // already been added to parent by then.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated root, such as the one inflate produces. Each
   * required id is looked up in turn; a null result breaks out of the labeled block to the error
   * path, and only when all lookups succeed does the block return. The root must be a FrameLayout,
   * since it is cast twice, or a ClassCastException is thrown instead of the NullPointerException
   * below.
   */
  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the id of the lookup that
    // failed and can be named in the message.
    int id;
    // Labeled block used as a single failure exit: every break jumps past the return to the
    // message code, so no binding with a null field can leave this method.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById returns null when no view with this id is found under rootView; its
      // return type is generic, so the cast to ImageButton happens in this assignment.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first failure. For example, if btnBack exists
      // but btnFolderBack does not, id is R.id.btnFolderBack at the break, the message names
      // btnFolderBack, and none of the later ids are checked, so a second missing view is reported
      // only once the first is present.
      id = R.id.btnFolderBack;
      TextView btnFolderBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderBack == null) {
        break missingId;
      }

      id = R.id.btnFsBack;
      ImageButton btnFsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFsBack == null) {
        break missingId;
      }

      id = R.id.btnFsLock;
      ImageButton btnFsLock = ViewBindings.findChildViewById(rootView, id);
      if (btnFsLock == null) {
        break missingId;
      }

      id = R.id.btnFsResize;
      TextView btnFsResize = ViewBindings.findChildViewById(rootView, id);
      if (btnFsResize == null) {
        break missingId;
      }

      id = R.id.btnFsSpeed;
      TextView btnFsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnFsSpeed == null) {
        break missingId;
      }

      id = R.id.btnHistoryPopup;
      ExtendedFloatingActionButton btnHistoryPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryPopup == null) {
        break missingId;
      }

      id = R.id.btnPlayerDownload;
      TextView btnPlayerDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerDownload == null) {
        break missingId;
      }

      id = R.id.btnUnlockOverlay;
      ImageButton btnUnlockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlockOverlay == null) {
        break missingId;
      }

      id = R.id.btnWatchlist;
      TextView btnWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchlist == null) {
        break missingId;
      }

      id = R.id.bufferingSpinner;
      ProgressBar bufferingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (bufferingSpinner == null) {
        break missingId;
      }

      id = R.id.cardPlayer;
      LinearLayout cardPlayer = ViewBindings.findChildViewById(rootView, id);
      if (cardPlayer == null) {
        break missingId;
      }

      id = R.id.cardSelector;
      LinearLayout cardSelector = ViewBindings.findChildViewById(rootView, id);
      if (cardSelector == null) {
        break missingId;
      }

      id = R.id.detailsBottomNav;
      BottomNavigationView detailsBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (detailsBottomNav == null) {
        break missingId;
      }

      // No lookup for this field: the root itself is used, so it cannot be missing. A root that is
      // not a FrameLayout throws ClassCastException here, before any later lookup runs.
      FrameLayout detailsRoot = (FrameLayout) rootView;

      id = R.id.detailsScrollView;
      NestedScrollView detailsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (detailsScrollView == null) {
        break missingId;
      }

      id = R.id.fullscreenContainer;
      FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      id = R.id.fullscreenTopControls;
      LinearLayout fullscreenTopControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenTopControls == null) {
        break missingId;
      }

      id = R.id.gestureHudCard;
      LinearLayout gestureHudCard = ViewBindings.findChildViewById(rootView, id);
      if (gestureHudCard == null) {
        break missingId;
      }

      id = R.id.imgBackdrop;
      ImageView imgBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (imgBackdrop == null) {
        break missingId;
      }

      id = R.id.imgGestureHud;
      ImageView imgGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (imgGestureHud == null) {
        break missingId;
      }

      id = R.id.imgPlayerThumb;
      ImageView imgPlayerThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayerThumb == null) {
        break missingId;
      }

      id = R.id.imgPoster;
      ImageView imgPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgPoster == null) {
        break missingId;
      }

      id = R.id.layoutCastSection;
      LinearLayout layoutCastSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutCastSection == null) {
        break missingId;
      }

      id = R.id.layoutFilesList;
      LinearLayout layoutFilesList = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilesList == null) {
        break missingId;
      }

      id = R.id.layoutFolderHeader;
      LinearLayout layoutFolderHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutFolderHeader == null) {
        break missingId;
      }

      id = R.id.layoutGenres;
      LinearLayout layoutGenres = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenres == null) {
        break missingId;
      }

      id = R.id.layoutMetaRow;
      LinearLayout layoutMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMetaRow == null) {
        break missingId;
      }

      id = R.id.layoutMoreLikeSection;
      LinearLayout layoutMoreLikeSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreLikeSection == null) {
        break missingId;
      }

      id = R.id.layoutQualityCol;
      LinearLayout layoutQualityCol = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityCol == null) {
        break missingId;
      }

      id = R.id.layoutQualityPills;
      LinearLayout layoutQualityPills = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityPills == null) {
        break missingId;
      }

      id = R.id.layoutScreenshotFrames;
      LinearLayout layoutScreenshotFrames = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenshotFrames == null) {
        break missingId;
      }

      id = R.id.layoutScreenshots;
      LinearLayout layoutScreenshots = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenshots == null) {
        break missingId;
      }

      id = R.id.layoutSeasonPills;
      LinearLayout layoutSeasonPills = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeasonPills == null) {
        break missingId;
      }

      id = R.id.layoutSeriesCol;
      LinearLayout layoutSeriesCol = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeriesCol == null) {
        break missingId;
      }

      id = R.id.layoutStoryline;
      LinearLayout layoutStoryline = ViewBindings.findChildViewById(rootView, id);
      if (layoutStoryline == null) {
        break missingId;
      }

      id = R.id.overlayLock;
      FrameLayout overlayLock = ViewBindings.findChildViewById(rootView, id);
      if (overlayLock == null) {
        break missingId;
      }

      id = R.id.playerFrameContainer;
      FrameLayout playerFrameContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerFrameContainer == null) {
        break missingId;
      }

      id = R.id.playerPlaceholderOverlay;
      FrameLayout playerPlaceholderOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerPlaceholderOverlay == null) {
        break missingId;
      }

      id = R.id.playerPlaceholderPlayButton;
      FrameLayout playerPlaceholderPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (playerPlaceholderPlayButton == null) {
        break missingId;
      }

      id = R.id.playerStage;
      FrameLayout playerStage = ViewBindings.findChildViewById(rootView, id);
      if (playerStage == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressDetailsLoading;
      ProgressBar progressDetailsLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressDetailsLoading == null) {
        break missingId;
      }

      id = R.id.progressGestureHud;
      ProgressBar progressGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (progressGestureHud == null) {
        break missingId;
      }

      // Both RecyclerViews are returned without an adapter or layout manager; bind only finds
      // them.
      id = R.id.rvCast;
      RecyclerView rvCast = ViewBindings.findChildViewById(rootView, id);
      if (rvCast == null) {
        break missingId;
      }

      id = R.id.rvMoreLikeThis;
      RecyclerView rvMoreLikeThis = ViewBindings.findChildViewById(rootView, id);
      if (rvMoreLikeThis == null) {
        break missingId;
      }

      id = R.id.scrollFilesList;
      NestedScrollView scrollFilesList = ViewBindings.findChildViewById(rootView, id);
      if (scrollFilesList == null) {
        break missingId;
      }

      id = R.id.scrollGenres;
      HorizontalScrollView scrollGenres = ViewBindings.findChildViewById(rootView, id);
      if (scrollGenres == null) {
        break missingId;
      }

      id = R.id.txtFlyDownloadBadge;
      TextView txtFlyDownloadBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtFlyDownloadBadge == null) {
        break missingId;
      }

      id = R.id.txtFolderTitle;
      TextView txtFolderTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFolderTitle == null) {
        break missingId;
      }

      id = R.id.txtFsTitle;
      TextView txtFsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFsTitle == null) {
        break missingId;
      }

      id = R.id.txtGestureHud;
      TextView txtGestureHud = ViewBindings.findChildViewById(rootView, id);
      if (txtGestureHud == null) {
        break missingId;
      }

      id = R.id.txtMetaDivider;
      TextView txtMetaDivider = ViewBindings.findChildViewById(rootView, id);
      if (txtMetaDivider == null) {
        break missingId;
      }

      id = R.id.txtMoreLikeHeader;
      TextView txtMoreLikeHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtMoreLikeHeader == null) {
        break missingId;
      }

      id = R.id.txtPlayerHeader;
      TextView txtPlayerHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerHeader == null) {
        break missingId;
      }

      id = R.id.txtRating;
      TextView txtRating = ViewBindings.findChildViewById(rootView, id);
      if (txtRating == null) {
        break missingId;
      }

      id = R.id.txtScreenshotStatus;
      TextView txtScreenshotStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtScreenshotStatus == null) {
        break missingId;
      }

      id = R.id.txtSeekHud;
      TextView txtSeekHud = ViewBindings.findChildViewById(rootView, id);
      if (txtSeekHud == null) {
        break missingId;
      }

      id = R.id.txtStoryline;
      TextView txtStoryline = ViewBindings.findChildViewById(rootView, id);
      if (txtStoryline == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtYear;
      TextView txtYear = ViewBindings.findChildViewById(rootView, id);
      if (txtYear == null) {
        break missingId;
      }

      // Reached only when every lookup found a view. The root is cast again for the rootView
      // parameter, and detailsRoot, already that same root, fills its own parameter, so both
      // fields point to one object.
      return new ActivityDetailsBinding((FrameLayout) rootView, btnBack, btnFolderBack, btnFsBack,
          btnFsLock, btnFsResize, btnFsSpeed, btnHistoryPopup, btnPlayerDownload, btnUnlockOverlay,
          btnWatchlist, bufferingSpinner, cardPlayer, cardSelector, detailsBottomNav, detailsRoot,
          detailsScrollView, fullscreenContainer, fullscreenTopControls, gestureHudCard,
          imgBackdrop, imgGestureHud, imgPlayerThumb, imgPoster, layoutCastSection, layoutFilesList,
          layoutFolderHeader, layoutGenres, layoutMetaRow, layoutMoreLikeSection, layoutQualityCol,
          layoutQualityPills, layoutScreenshotFrames, layoutScreenshots, layoutSeasonPills,
          layoutSeriesCol, layoutStoryline, overlayLock, playerFrameContainer,
          playerPlaceholderOverlay, playerPlaceholderPlayButton, playerStage, playerView,
          progressDetailsLoading, progressGestureHud, rvCast, rvMoreLikeThis, scrollFilesList,
          scrollGenres, txtFlyDownloadBadge, txtFolderTitle, txtFsTitle, txtGestureHud,
          txtMetaDivider, txtMoreLikeHeader, txtPlayerHeader, txtRating, txtScreenshotStatus,
          txtSeekHud, txtStoryline, txtTitle, txtYear);
    }
    // This turns the numeric id into its full resource name for the message. For example, a
    // missing btnBack would read "Missing required view with ID: com.zenlavex.app:id/btnBack".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a caller gets either a complete binding or an
    // exception, never a partly filled object; concat joins the fixed prefix with the resource
    // name built above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
