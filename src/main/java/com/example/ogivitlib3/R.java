package com.example.ogivitlib3;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int btn1 = 2131165282;
        public static final int btn1s = 2131165283;
        public static final int btn2 = 2131165284;
        public static final int btn2s = 2131165285;
        public static final int btn3 = 2131165286;
        public static final int btn3s = 2131165287;
        public static final int btn4 = 2131165288;
        public static final int btn4s = 2131165289;
        public static final int btn5 = 2131165290;
        public static final int btn5s = 2131165291;
        public static final int btn7 = 2131165292;
        public static final int btn7s = 2131165293;
        public static final int color_rect = 2131165331;
    }

    public static final class id {
        private id() {}

        public static final int image_cell = 2131231098;
        public static final int text_cell = 2131231387;
    }

    public static final class layout {
        private layout() {}

        public static final int grid_item = 2131427394;
        public static final int grid_item2 = 2131427395;
    }
}
