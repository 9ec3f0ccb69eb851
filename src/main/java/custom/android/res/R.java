package custom.android.res;

public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static int com_facebook_picker_search_bar_background = 0x7f050042;
		public static int com_facebook_picker_search_bar_text = 0x7f050043;
		public static int common_action_bar_splitter = 0x7f050044;
		public static int common_signin_btn_dark_text_default = 0x7f050050;
		public static int common_signin_btn_dark_text_disabled = 0x7f050051;
		public static int common_signin_btn_dark_text_focused = 0x7f050052;
		public static int common_signin_btn_dark_text_pressed = 0x7f050053;
		public static int common_signin_btn_default_background = 0x7f050054;
		public static int common_signin_btn_light_text_default = 0x7f050055;
		public static int common_signin_btn_light_text_disabled = 0x7f050056;
		public static int common_signin_btn_light_text_focused = 0x7f050057;
		public static int common_signin_btn_light_text_pressed = 0x7f050058;
	}

	public static final class dimen {
		private dimen() {}

		public static int com_facebook_picker_place_image_size = 0x7f06005b;
	}

	public static final class drawable {
		private drawable() {}

		public static int btn = 0x7f070095;
		public static int custom_progress = 0x7f0700b1;
		public static int error = 0x7f0700b2;
		public static int gauge_color = 0x7f0700b3;
		public static int gauge_waku = 0x7f0700b4;
		public static int ic_launcher = 0x7f0700d4;
		public static int notification_icon = 0x7f070181;
		public static int notify_panel_notification_icon_bg = 0x7f070186;
		public static int num0 = 0x7f070187;
		public static int num1 = 0x7f070188;
		public static int num2 = 0x7f070189;
		public static int num3 = 0x7f07018a;
		public static int num4 = 0x7f07018b;
		public static int num5 = 0x7f07018c;
		public static int num6 = 0x7f07018d;
		public static int num7 = 0x7f07018e;
		public static int num8 = 0x7f07018f;
		public static int num9 = 0x7f070190;
		public static int skip = 0x7f070191;
		public static int txt_update = 0x7f0701eb;
		public static int win_update = 0x7f0701ec;
	}

	public static final class id {
		private id() {}

		public static int appIcon = 0x7f08005a;
		public static int approveCellular = 0x7f08006e;
		public static int buttonRow = 0x7f08008e;
		public static int cancelButton = 0x7f080090;
		public static int description = 0x7f0800ad;
		public static int downloaderDashboard = 0x7f0800b6;
		public static int notificationLayout = 0x7f0801f7;
		public static int pauseButton = 0x7f080204;
		public static int progressAsFraction = 0x7f080209;
		public static int progressAsPercentage = 0x7f08020a;
		public static int progressAverageSpeed = 0x7f08020b;
		public static int progressBar = 0x7f08020c;
		public static int progressTimeRemaining = 0x7f08020d;
		public static int progress_bar = 0x7f08020e;
		public static int progress_bar_frame = 0x7f08020f;
		public static int progress_text = 0x7f080212;
		public static int resumeOverCellular = 0x7f080218;
		public static int splashImage = 0x7f08023e;
		public static int statusText = 0x7f08024e;
		public static int textPausedParagraph1 = 0x7f080264;
		public static int textPausedParagraph2 = 0x7f080265;
		public static int time_remaining = 0x7f08026a;
		public static int title = 0x7f08026b;
		public static int wifiSettingsButton = 0x7f080285;
	}

	public static final class integer {
		private integer() {}

		public static int google_play_services_version = 0x7f090004;
	}

	public static final class layout {
		private layout() {}

		public static int activity_main = 0x7f0b001c;
		public static int main = 0x7f0b0035;
		public static int status_bar_ongoing_event_progress_bar = 0x7f0b0081;
	}

	public static final class string {
		private string() {}

		public static int app_id = 0x7f0f002c;
		public static int app_name = 0x7f0f002d;
		public static int facebook_app_id = 0x7f0f0064;
		public static int gamehelper_app_misconfigured = 0x7f0f006a;
		public static int gamehelper_license_failed = 0x7f0f006b;
		public static int gamehelper_need_sign_in = 0x7f0f006c;
		public static int gamehelper_sign_in_failed = 0x7f0f006d;
		public static int gamehelper_unknown_error = 0x7f0f006e;
		public static int hello_world = 0x7f0f0074;
		public static int kilobytes_per_second = 0x7f0f0080;
		public static int menu_settings = 0x7f0f00b2;
		public static int notification_download_complete = 0x7f0f00b3;
		public static int notification_download_failed = 0x7f0f00b4;
		public static int state_completed = 0x7f0f00c6;
		public static int state_connecting = 0x7f0f00c7;
		public static int state_downloading = 0x7f0f00c8;
		public static int state_failed = 0x7f0f00c9;
		public static int state_failed_cancelled = 0x7f0f00ca;
		public static int state_failed_fetching_url = 0x7f0f00cb;
		public static int state_failed_sdcard_full = 0x7f0f00cc;
		public static int state_failed_unlicensed = 0x7f0f00cd;
		public static int state_fetching_url = 0x7f0f00ce;
		public static int state_idle = 0x7f0f00cf;
		public static int state_paused_by_request = 0x7f0f00d0;
		public static int state_paused_network_setup_failure = 0x7f0f00d1;
		public static int state_paused_network_unavailable = 0x7f0f00d2;
		public static int state_paused_roaming = 0x7f0f00d3;
		public static int state_paused_sdcard_unavailable = 0x7f0f00d4;
		public static int state_paused_wifi_disabled = 0x7f0f00d5;
		public static int state_paused_wifi_unavailable = 0x7f0f00d6;
		public static int state_unknown = 0x7f0f00d7;
		public static int text_button_cancel = 0x7f0f00d9;
		public static int text_button_cancel_verify = 0x7f0f00da;
		public static int text_button_pause = 0x7f0f00db;
		public static int text_button_resume = 0x7f0f00dc;
		public static int text_button_resume_cellular = 0x7f0f00dd;
		public static int text_button_wifi_settings = 0x7f0f00de;
		public static int text_paused_cellular = 0x7f0f00df;
		public static int text_paused_cellular_2 = 0x7f0f00e0;
		public static int text_validation_complete = 0x7f0f00e1;
		public static int text_validation_failed = 0x7f0f00e2;
		public static int text_verifying_download = 0x7f0f00e3;
		public static int time_remaining = 0x7f0f00e4;
		public static int time_remaining_notification = 0x7f0f00e5;
	}

	public static final class style {
		private style() {}

		public static int AppBaseTheme = 0x7f100005;
		public static int AppTheme = 0x7f100006;
		public static int ButtonBackground = 0x7f1000a4;
		public static int NotificationText = 0x7f1000a8;
		public static int NotificationTextShadow = 0x7f1000a9;
		public static int NotificationTitle = 0x7f1000aa;
	}

	public static final class xml {
		private xml() {}

		public static int file_paths = 0x7f120002;
		public static int network_security_config = 0x7f120004;
	}
}
