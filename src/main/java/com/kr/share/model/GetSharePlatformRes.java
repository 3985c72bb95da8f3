package com.kr.share.model;

/**
 * The share-platform answer of the SDK server (Gson): a body code (0 is success) and, per
 * platform, whether it is enabled and its icon.
 */
public class GetSharePlatformRes {
    private Integer code;
    private String msg;
    private Data data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private X x;
        private Facebook facebook;
        private Ins ins;
        private Tiktok tiktok;
        private Kakaostory kakaostory;

        public X getX() {
            return x;
        }

        public Facebook getFacebook() {
            return facebook;
        }

        public Ins getIns() {
            return ins;
        }

        public Tiktok getTiktok() {
            return tiktok;
        }

        public Kakaostory getKakaostory() {
            return kakaostory;
        }

        /**
         * One platform's entry: enabled and its icon URL.
         */
        public static class Platform {
            private boolean enabled;
            private String iconUrl;

            public boolean getEnabled() {
                return enabled;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }

        public static class X extends Platform {
        }

        public static class Facebook extends Platform {
        }

        public static class Ins extends Platform {
        }

        public static class Tiktok extends Platform {
        }

        public static class Kakaostory extends Platform {
        }
    }
}
