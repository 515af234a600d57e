package com.meldalor.sdk;

public final class R {
	public static final class integer {
		public static final int auth_min_interval = 0x7f0e0004;
	}

	public static final class string {
		public static final int app_name = 0x7f080034;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b000f;
		public static final int AppTheme = 0x7f0b00a1;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f0200fa;
	}
}
