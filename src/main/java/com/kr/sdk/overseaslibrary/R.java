package com.kr.sdk.overseaslibrary;

public final class R {
    private R() {
    }

    public static final class style {
        public static int TranslucentStyle = 2131820850;

        private style() {
        }
    }
}
