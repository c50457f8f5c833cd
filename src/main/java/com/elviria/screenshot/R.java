package com.elviria.screenshot;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int gray=0x7f060001;
        public static final int transparent=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int change_down=0x7f020000;
        public static final int change_up=0x7f020001;
        public static final int folder_change_selector=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int off=0x7f020004;
        public static final int shape_gray=0x7f020005;
    }
    public static final class id {
        public static final int action_exit=0x7f09000c;
        public static final int main_colortype=0x7f090000;
        public static final int main_path=0x7f090007;
        public static final int main_path_change=0x7f090006;
        public static final int main_pic=0x7f090003;
        public static final int main_pic_text=0x7f090002;
        public static final int main_staytype=0x7f090001;
        public static final int main_time=0x7f090005;
        public static final int main_time_text=0x7f090004;
        public static final int screenshot_btn=0x7f09000b;
        public static final int screenshot_image=0x7f090009;
        public static final int screenshot_layout=0x7f090008;
        public static final int screenshot_text=0x7f09000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int notification_screenshot=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_exit=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int setting=0x7f050003;
        public static final int setting_colortype=0x7f050004;
        public static final int setting_folder_change=0x7f050009;
        public static final int setting_folder_path=0x7f050008;
        public static final int setting_pic=0x7f050006;
        public static final int setting_staytype=0x7f050005;
        public static final int setting_time=0x7f050007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int MainTheme=0x7f070002;
    }
}
