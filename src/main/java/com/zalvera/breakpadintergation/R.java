package com.zalvera.breakpadintergation;

public final class R {
	public static final class string {
		public static final int app_name = 2131230751;

		public static final int hello_world = 2131230933;
		public static final int menu_settings = 2131230934;
		public static final int promt_message = 2131230936;
		public static final int promt_title = 2131230935;
		public static final int button_send = 2131230937;
		public static final int sending_crash_report = 2131230938;
	}
}
