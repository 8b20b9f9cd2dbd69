package com.xw.repo;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int x_clearDrawable = 0x7f03048d;
        public static final int x_disableClear = 0x7f03048e;
        public static final int x_disableEmoji = 0x7f03048f;
        public static final int x_hidePwdDrawable = 0x7f030490;
        public static final int x_pattern = 0x7f030491;
        public static final int x_separator = 0x7f030492;
        public static final int x_showPwdDrawable = 0x7f030493;
        public static final int x_togglePwdDrawableEnable = 0x7f030494;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int x_et_svg_ic_clear_24dp = 0x7f0700f7;
        public static final int x_et_svg_ic_hide_password_24dp = 0x7f0700f8;
        public static final int x_et_svg_ic_show_password_24dp = 0x7f0700f9;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int[] XEditText = {0x7f03048d, 0x7f03048e, 0x7f03048f, 0x7f030490, 0x7f030491, 0x7f030492, 0x7f030493, 0x7f030494};
        public static final int XEditText_x_clearDrawable = 0;
        public static final int XEditText_x_disableClear = 1;
        public static final int XEditText_x_disableEmoji = 2;
        public static final int XEditText_x_hidePwdDrawable = 3;
        public static final int XEditText_x_pattern = 4;
        public static final int XEditText_x_separator = 5;
        public static final int XEditText_x_showPwdDrawable = 6;
        public static final int XEditText_x_togglePwdDrawableEnable = 7;

        private styleable() {
        }
    }
}
