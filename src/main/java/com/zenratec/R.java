package com.zenratec;

public final class R {
    public static final class color {
        public static final int gray = 0x7f0e004c;
        public static final int image_selected_color = 0x7f0e0058;
        public static final int orange_text = 0x7f0e0086;
        public static final int red = 0x7f0e0094;
        public static final int transparent = 0x7f0e00a6;
        public static final int white = 0x7f0e00aa;
    }
    public static final class drawable {
        public static final int back = 0x7f02004c;
        public static final int bg_top = 0x7f02004e;
        public static final int chose_photo_title = 0x7f020062;
        public static final int default_photo = 0x7f020067;
        public static final int drawable_done = 0x7f020070;
        public static final int empty_icon = 0x7f020075;
        public static final int ic_launcher = 0x7f02007c;
        public static final int image_check_off = 0x7f020096;
        public static final int image_check_on = 0x7f020097;
        public static final int image_chose_selector = 0x7f020098;
        public static final int image_done_active = 0x7f020099;
        public static final int image_done_normal = 0x7f02009a;
        public static final int number_bg = 0x7f0200a2;
        public static final int pic_checked = 0x7f0200a6;
        public static final int pic_unchecked = 0x7f0200a7;
    }
    public static final class id {
        public static final int RelativeLayout1 = 0x7f0f0163;
        public static final int btn_ok = 0x7f0f0123;
        public static final int cb_select_tag = 0x7f0f018f;
        public static final int content = 0x7f0f011e;
        public static final int gridGallery = 0x7f0f0164;
        public static final int imgQueue = 0x7f0f018d;
        public static final int ivLeft = 0x7f0f011b;
        public static final int llBottomContainer = 0x7f0f0120;
        public static final int ll_picture_count = 0x7f0f0122;
        public static final int photo_frame = 0x7f0f018c;
        public static final int pic_content = 0x7f0f011f;
        public static final int pic_preview = 0x7f0f0121;
        public static final int pic_select_cancel = 0x7f0f011d;
        public static final int rl_pic_title = 0x7f0f011a;
        public static final int titleBar = 0x7f0f0119;
        public static final int tvTitle = 0x7f0f011c;
        public static final int tv_preview_image = 0x7f0f0124;
        public static final int tv_send = 0x7f0f0125;
        public static final int v_selected_frame = 0x7f0f018e;
    }
    public static final class layout {
        public static final int activity_pick_images = 0x7f04003a;
        public static final int fragment_image_grid_layout = 0x7f040059;
        public static final int image_grid_item = 0x7f040066;
        public static final int main = 0x7f04007c;
    }
    public static final class string {
        public static final int app_name = 0x7f080067;
        public static final int arrive_limit_count = 0x7f080069;
        public static final int has_chose = 0x7f0800e1;
        public static final int picture_unit = 0x7f08014b;
        public static final int please_choose_pic = 0x7f08014c;
    }
}
