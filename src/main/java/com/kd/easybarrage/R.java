package com.kd.easybarrage;

public final class R {

	private R() {
	}

	public static final class attr {

		public static final int allow_repeat = 0x7f030029;
		public static final int border_color = 0x7f03005a;
		public static final int line_height = 0x7f030220;
		public static final int max_text_size = 0x7f030258;
		public static final int min_text_size = 0x7f030260;
		public static final int random_color = 0x7f0302b4;
		public static final int size = 0x7f0302ed;

		private attr() {
		}
	}

	public static final class color {

		public static final int black = 0x7f050041;

		private color() {
		}
	}

	public static final class string {

		public static final int app_name = 0x7f10001b;

		private string() {
		}
	}

	public static final class styleable {

		public static final int[] BarrageView = new int[]{R.attr.allow_repeat
				, R.attr.border_color, R.attr.line_height, R.attr.max_text_size
				, R.attr.min_text_size, R.attr.random_color, R.attr.size};
		public static final int BarrageView_allow_repeat = 0;
		public static final int BarrageView_border_color = 1;
		public static final int BarrageView_line_height = 2;
		public static final int BarrageView_max_text_size = 3;
		public static final int BarrageView_min_text_size = 4;
		public static final int BarrageView_random_color = 5;
		public static final int BarrageView_size = 6;

		private styleable() {
		}
	}

}
