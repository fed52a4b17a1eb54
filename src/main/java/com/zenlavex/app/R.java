package com.zenlavex.app;

public final class R {
	private R() {
		super();
	}

	public static final class anim {

		public static int fade_in = 2130771996;

		public static int slide_in_right = 2130772013;

		public static int slide_in_up = 2130772014;

		public static int slide_out_left = 2130772015;

		private anim() {
			super();
		}
	}

	public static final class color {
		public static int backgroundColor = 2131099677;

		public static int bottom_nav_color = 2131099682;

		public static int colorAccent = 2131099697;

		public static int colorPrimary = 2131099698;

		public static int colorPrimaryDark = 2131099699;

		public static int launcherIconBackground = 2131099767;

		public static int surfaceColor = 2131100436;

		public static int textPrimary = 2131100443;

		public static int textSecondary = 2131100444;

		private color() {
			super();
		}
	}

	public static final class drawable {
		public static int bg_btn_primary = 2131230841;

		public static int bg_btn_secondary = 2131230842;

		public static int bg_card_dark = 2131230843;

		public static int bg_cast_placeholder = 2131230844;

		public static int bg_details_action_btn = 2131230845;

		public static int bg_details_card = 2131230846;

		public static int bg_details_genre_pill = 2131230847;

		public static int bg_details_hero_scrim = 2131230848;

		public static int bg_details_pill_active = 2131230849;

		public static int bg_details_pill_inactive = 2131230850;

		public static int bg_details_play_btn = 2131230851;

		public static int bg_details_play_now = 2131230852;

		public static int bg_file_play_circle = 2131230853;

		public static int bg_file_row_card = 2131230854;

		public static int bg_file_size_badge = 2131230855;

		public static int bg_notif_badge_audio = 2131230856;

		public static int bg_notif_badge_quality = 2131230857;

		public static int bg_notif_badge_status = 2131230858;

		public static int bg_offline_icon = 2131230859;

		public static int bg_option_card = 2131230860;

		public static int bg_player_bottom_scrim = 2131230861;

		public static int bg_player_btn_focus = 2131230862;

		public static int bg_player_center_btn = 2131230863;

		public static int bg_player_hud = 2131230864;

		public static int bg_player_pill = 2131230865;

		public static int bg_player_pill_accent = 2131230866;

		public static int bg_player_pill_focus = 2131230867;

		public static int bg_player_play_btn = 2131230868;

		public static int bg_player_top_scrim = 2131230869;

		public static int bg_tv_focus = 2131230870;

		public static int brand_logo_background = 2131230871;

		public static int dot_circle = 2131230904;

		public static int ic_battery_bolt = 2131230987;

		public static int ic_bell = 2131230988;

		public static int ic_brand_play = 2131230989;

		public static int ic_download_circle = 2131230998;

		public static int ic_history_clock = 2131230999;

		public static int ic_history_remove = 2131231000;

		public static int ic_launcher_foreground = 2131231002;

		public static int ic_nav_all = 2131231010;

		public static int ic_nav_anime = 2131231011;

		public static int ic_nav_downloads = 2131231012;

		public static int ic_nav_profile = 2131231013;

		public static int ic_nav_series = 2131231014;

		public static int ic_player_audio = 2131231015;

		public static int ic_player_back = 2131231016;

		public static int ic_player_brightness = 2131231017;

		public static int ic_player_fullscreen = 2131231018;

		public static int ic_player_fullscreen_exit = 2131231019;

		public static int ic_player_fwd10 = 2131231020;

		public static int ic_player_lock = 2131231021;

		public static int ic_player_pause = 2131231022;

		public static int ic_player_play = 2131231023;

		public static int ic_player_rew10 = 2131231024;

		public static int ic_player_subtitle = 2131231025;

		public static int ic_player_unlock = 2131231026;

		public static int ic_player_volume = 2131231027;

		public static int ic_wifi_off = 2131231029;

		public static int logo_launcher_fg = 2131231030;

		public static int logo_rajflix = 2131231031;

		public static int splash_icon_bg = 2131231104;

		private drawable() {
			super();
		}
	}

	public static final class id {
		public static int batteryOptBanner = 2131361884;

		public static int bottomNav = 2131361890;

		public static int btnAllowBatteryOpt = 2131361895;

		public static int btnAudioTrack = 2131361896;

		public static int btnBack = 2131361897;

		public static int btnBatteryAllow = 2131361898;

		public static int btnBatteryBack = 2131361899;

		public static int btnClearCompleted = 2131361900;

		public static int btnDlAction = 2131361901;

		public static int btnDlCancel = 2131361902;

		public static int btnFilterActive = 2131361903;

		public static int btnFilterAll = 2131361904;

		public static int btnFilterCancelled = 2131361905;

		public static int btnFilterDone = 2131361906;

		public static int btnFilterFailed = 2131361907;

		public static int btnFolderBack = 2131361908;

		public static int btnForward10 = 2131361909;

		public static int btnFsBack = 2131361910;

		public static int btnFsLock = 2131361911;

		public static int btnFsResize = 2131361912;

		public static int btnFsSpeed = 2131361913;

		public static int btnFullscreen = 2131361914;

		public static int btnHistoryPopup = 2131361915;

		public static int btnInlineAudioTrack = 2131361916;

		public static int btnInlineCloseOrBack = 2131361917;

		public static int btnInlineLock = 2131361918;

		public static int btnInlineResize = 2131361919;

		public static int btnInlineSpeed = 2131361920;

		public static int btnInlineSubtitle = 2131361921;

		public static int btnInlineUnlockOverlay = 2131361922;

		public static int btnItemDownload = 2131361923;

		public static int btnItemPlay = 2131361924;

		public static int btnLock = 2131361925;

		public static int btnNotifConfirm = 2131361926;

		public static int btnNotifDisable = 2131361927;

		public static int btnPlayerDownload = 2131361928;

		public static int btnProfileClose = 2131361929;

		public static int btnResize = 2131361930;

		public static int btnRetryConnection = 2131361931;

		public static int btnRewind10 = 2131361932;

		public static int btnSpeed = 2131361933;

		public static int btnSubtitle = 2131361934;

		public static int btnSubtitles = 2131361935;

		public static int btnUnlockOverlay = 2131361936;

		public static int btnWatchlist = 2131361937;

		public static int bufferingSpinner = 2131361938;

		public static int cardPlayer = 2131361944;

		public static int cardSelector = 2131361945;

		public static int detailsBottomNav = 2131361994;

		public static int detailsRoot = 2131361995;

		public static int detailsScrollView = 2131361996;

		public static int dlPercent = 2131362005;

		public static int dlProgress = 2131362006;

		public static int dlStatus = 2131362007;

		public static int dlTitle = 2131362008;

		public static int downloadManagerContainer = 2131362009;

		public static int fullscreenContainer = 2131362104;

		public static int fullscreenTopControls = 2131362105;

		public static int gestureHudCard = 2131362107;

		public static int imgBackdrop = 2131362130;

		public static int imgCastAvatar = 2131362131;

		public static int imgGestureHud = 2131362132;

		public static int imgInlineGestureHud = 2131362133;

		public static int imgMorePoster = 2131362134;

		public static int imgPlayerThumb = 2131362135;

		public static int imgPoster = 2131362136;

		public static int inlineBufferingSpinner = 2131362141;

		public static int inlineGestureHudCard = 2131362142;

		public static int inlineOverlayLock = 2131362143;

		public static int inlinePlayerContainer = 2131362144;

		public static int inlinePlayerView = 2131362145;

		public static int inlineTopControls = 2131362146;

		public static int layoutCastSection = 2131362156;

		public static int layoutFilesList = 2131362157;

		public static int layoutFolderHeader = 2131362158;

		public static int layoutGenres = 2131362159;

		public static int layoutMetaRow = 2131362160;

		public static int layoutMoreLikeSection = 2131362161;

		public static int layoutQualityCol = 2131362162;

		public static int layoutQualityPills = 2131362163;

		public static int layoutScreenshotFrames = 2131362164;

		public static int layoutScreenshots = 2131362165;

		public static int layoutSeasonPills = 2131362166;

		public static int layoutSeriesCol = 2131362167;

		public static int layoutStoryline = 2131362168;

		public static int logoIconWrap = 2131362178;

		public static int mainContentFrame = 2131362180;

		public static int nav_all = 2131362242;

		public static int nav_anime = 2131362243;

		public static int nav_downloads = 2131362244;

		public static int nav_profile = 2131362245;

		public static int nav_series = 2131362246;

		public static int noInternetOverlay = 2131362257;

		public static int notifAdminAudio = 2131362263;

		public static int notifAdminBadgeRow = 2131362264;

		public static int notifAdminExpandedAudio = 2131362265;

		public static int notifAdminExpandedAudioRow = 2131362266;

		public static int notifAdminExpandedMessage = 2131362267;

		public static int notifAdminExpandedQuality = 2131362268;

		public static int notifAdminExpandedQualityRow = 2131362269;

		public static int notifAdminExpandedTitle = 2131362270;

		public static int notifAdminMessage = 2131362271;

		public static int notifAdminPoster = 2131362272;

		public static int notifAdminQuality = 2131362273;

		public static int notifAdminStatus = 2131362274;

		public static int notifAdminThumb = 2131362275;

		public static int notifAdminTitle = 2131362276;

		public static int notifCollapsedAudio = 2131362277;

		public static int notifCollapsedQuality = 2131362278;

		public static int notifExpandedAudio = 2131362279;

		public static int notifExpandedQuality = 2131362280;

		public static int notifExpandedRating = 2131362281;

		public static int notifExpandedStatus = 2131362282;

		public static int notifExpandedTitle = 2131362283;

		public static int notifPoster = 2131362284;

		public static int notifThumb = 2131362285;

		public static int notifTitle = 2131362286;

		public static int offlineWaitSpinner = 2131362291;

		public static int optAllUploads = 2131362309;

		public static int optProfileAppUpdatePage = 2131362310;

		public static int optProfileBattery = 2131362311;

		public static int optProfileBatteryPage = 2131362312;

		public static int optProfileNotification = 2131362313;

		public static int optProfileNotificationPage = 2131362314;

		public static int optProfileWatchlist = 2131362315;

		public static int optTrendingOnly = 2131362316;

		public static int overlayLock = 2131362319;

		public static int pageLoadDot1 = 2131362322;

		public static int pageLoadDot2 = 2131362323;

		public static int pageLoadDot3 = 2131362324;

		public static int pageLoadDotsContainer = 2131362325;

		public static int pageLoadLogoWrap = 2131362326;

		public static int pageLoadingOverlay = 2131362327;

		public static int playerFrameContainer = 2131362339;

		public static int playerPlaceholderOverlay = 2131362340;

		public static int playerPlaceholderPlayButton = 2131362341;

		public static int playerStage = 2131362342;

		public static int playerView = 2131362343;

		public static int profileContainer = 2131362348;

		public static int progressDetailsLoading = 2131362349;

		public static int progressGestureHud = 2131362350;

		public static int progressInlineGestureHud = 2131362351;

		public static int radioAllUploads = 2131362355;

		public static int radioTrendingOnly = 2131362356;

		public static int rvCast = 2131362367;

		public static int rvDownloads = 2131362368;

		public static int rvMoreLikeThis = 2131362369;

		public static int rvWatchlist = 2131362370;

		public static int scrollFilesList = 2131362377;

		public static int scrollGenres = 2131362378;

		public static int splashContainer = 2131362414;

		public static int splashDot1 = 2131362415;

		public static int splashDot2 = 2131362416;

		public static int splashDot3 = 2131362417;

		public static int splashDotsContainer = 2131362418;

		public static int splashOverlay = 2131362419;

		public static int swipeRefresh = 2131362443;

		public static int topControls = 2131362481;

		public static int txtAudioLabel = 2131362492;

		public static int txtBatteryOptStatus = 2131362493;

		public static int txtCastCharacter = 2131362494;

		public static int txtCastInitials = 2131362495;

		public static int txtCastName = 2131362496;

		public static int txtDoubleTapHud = 2131362497;

		public static int txtEmptyDownloads = 2131362498;

		public static int txtEmptyWatchlist = 2131362499;

		public static int txtFlyDownloadBadge = 2131362500;

		public static int txtFolderTitle = 2131362501;

		public static int txtFsTitle = 2131362502;

		public static int txtGestureHud = 2131362503;

		public static int txtInlineAudioLabel = 2131362504;

		public static int txtInlineDoubleTapHud = 2131362505;

		public static int txtInlineGestureHud = 2131362506;

		public static int txtInlineSubtitleLabel = 2131362507;

		public static int txtInlineTitle = 2131362508;

		public static int txtItemExtBadge = 2131362509;

		public static int txtItemFileMeta = 2131362510;

		public static int txtItemFileSize = 2131362511;

		public static int txtItemFileTitle = 2131362512;

		public static int txtMetaDivider = 2131362513;

		public static int txtMoreLikeHeader = 2131362514;

		public static int txtMoreTitle = 2131362515;

		public static int txtOfflineStatus = 2131362516;

		public static int txtPageLoadTitle = 2131362517;

		public static int txtPlayerBadge = 2131362518;

		public static int txtPlayerHeader = 2131362519;

		public static int txtPlayerWatermark = 2131362520;

		public static int txtProfileActiveWorker = 2131362521;

		public static int txtProfileBatteryStatus = 2131362522;

		public static int txtProfileBatteryStatusPage = 2131362523;

		public static int txtProfileNotifStatus = 2131362524;

		public static int txtProfileNotifStatusPage = 2131362525;

		public static int txtProfileUpdateStatus = 2131362526;

		public static int txtProfileVersionBadge = 2131362527;

		public static int txtProfileWatchlistCount = 2131362528;

		public static int txtRating = 2131362529;

		public static int txtScreenshotStatus = 2131362530;

		public static int txtSeekHud = 2131362531;

		public static int txtSourceFileLabel = 2131362532;

		public static int txtSplashSlogan = 2131362533;

		public static int txtSplashTitle = 2131362534;

		public static int txtStoryline = 2131362535;

		public static int txtSubtitleLabel = 2131362536;

		public static int txtTitle = 2131362537;

		public static int txtWatchlistCount = 2131362538;

		public static int txtYear = 2131362539;

		public static int videoIcon = 2131362546;

		public static int videoInfo = 2131362547;

		public static int videoTitle = 2131362548;

		public static int watchlistContainer = 2131362558;

		public static int webView = 2131362559;

		private id() {
			super();
		}
	}

	public static final class layout {

		public static int activity_details = 2131558428;

		public static int activity_main = 2131558429;

		public static int activity_player = 2131558430;

		public static int activity_splash = 2131558431;

		public static int custom_details_player_controls = 2131558432;

		public static int custom_inline_player_controls = 2131558434;

		public static int custom_player_controls = 2131558435;

		public static int dialog_battery_optimization = 2131558451;

		public static int dialog_notification_setup = 2131558452;

		public static int dialog_profile_options = 2131558453;

		public static int item_cast = 2131558466;

		public static int item_details_file = 2131558467;

		public static int item_download = 2131558468;

		public static int item_more_like = 2131558469;

		public static int item_video = 2131558470;

		public static int notification_admin_collapsed = 2131558524;

		public static int notification_admin_expanded = 2131558525;

		public static int notification_upload_collapsed = 2131558539;

		public static int notification_upload_expanded = 2131558540;

		private layout() {
			super();
		}
	}

	public static final class menu {
		public static int bottom_nav_menu = 2131689472;

		private menu() {
			super();
		}
	}

	public static final class mipmap {
		public static int ic_launcher = 2131755008;

		public static int ic_launcher_round = 2131755009;

		private mipmap() {
			super();
		}
	}

	public static final class string {
		public static int action_settings = 2131951643;

		public static int app_name = 2131951645;

		public static int firebase_database_url = 2131951742;

		public static int gcm_defaultSenderId = 2131951743;

		public static int google_api_key = 2131951744;

		public static int google_app_id = 2131951745;

		public static int google_crash_reporting_api_key = 2131951746;

		public static int google_storage_bucket = 2131951747;

		public static int project_id = 2131951856;

		private string() {
			super();
		}
	}

	public static final class style {
		public static int AudioTrackDialog = 2132017163;

		public static int BottomNavTextActive = 2132017440;

		public static int BottomNavTextInactive = 2132017441;

		public static int Theme_VideoPlayer = 2132017817;

		public static int Theme_VideoPlayer_Player = 2132017818;

		private style() {
			super();
		}
	}

	public static final class xml {
		public static int file_paths = 2132148224;

		private xml() {
			super();
		}
	}
}
