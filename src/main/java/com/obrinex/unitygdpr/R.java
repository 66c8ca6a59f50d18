package com.obrinex.unitygdpr;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int SCROLLER_ID = 2131165184;
        public static final int activity_start = 2131165192;
        public static final int back_policy_button = 2131165195;
        public static final int gdpr_activity_text = 2131165217;
        public static final int gdpr_webview = 2131165218;
    }

    public static final class string {
        private string() {
        }

        public static final int agree_policy_button = 2131492864;
        public static final int back_policy_button = 2131492866;
        public static final int cancel_policy_button = 2131492867;
        public static final int gdpr_activity_text = 2131492870;
        public static final int ok_policy_button = 2131492871;
    }
}
