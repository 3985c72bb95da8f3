package com.kr.libcommon;

public final class R {
    private R() {
    }

    public static final class style {
        public static int TranslucentStyle = 2131820850;
        public static int kr_captcha_dialog_style = 2131820952;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131951619;

        private xml() {
        }
    }

}
