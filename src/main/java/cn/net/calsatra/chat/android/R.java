package cn.net.calsatra.chat.android;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int fade_entry = 2130772026;
        public static final int fade_exit = 2130772027;
        // aapt 1 always gives resource type 0x01 to attr, so the rotation tween lives in type 0x02.
        public static final int rotation = 2130837584;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034840;
        public static final int purple_500 = 2131034841;
        public static final int purple_700 = 2131034842;
        public static final int teal_200 = 2131034855;
        public static final int teal_700 = 2131034856;
        public static final int white = 2131034875;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back = 2131165310;
        public static final int baoxianxiang = 2131165311;
        public static final int biankuang = 2131165313;
        public static final int biankuang_narro = 2131165314;
        public static final int biankuang_narro_left = 2131165315;
        public static final int biankuang_narro_right = 2131165316;
        public static final int biankuang_narro_toast = 2131165317;
        public static final int biankuang_shape = 2131165318;
        public static final int biaoqing = 2131165319;
        public static final int button_shape_down = 2131165328;
        public static final int button_shape_top = 2131165329;
        public static final int custom_progress_bar = 2131165335;
        public static final int default_button = 2131165336;
        public static final int e = 2131165342;
        public static final int error = 2131165344;
        public static final int file_error = 2131165345;
        public static final int find = 2131165346;
        public static final int gengduo = 2131165347;
        public static final int ic_launcher_background = 2131165352;
        public static final int ic_launcher_foreground = 2131165353;
        public static final int image_error = 2131165363;
        public static final int loading_file = 2131165369;
        public static final int ripple_effect = 2131165445;
        public static final int ripple_effect_zong = 2131165446;
        public static final int rounded_corner = 2131165447;
        public static final int wenjian = 2131165512;
        public static final int xiangce = 2131165513;
        public static final int xiangji = 2131165514;
        public static final int yuanxing_button = 2131165515;
        public static final int yuanxing_null = 2131165516;
        public static final int yuyin_button = 2131165517;
        public static final int yuying_play = 2131165518;
        public static final int yuying_play1 = 2131165519;
        public static final int yuying_play2 = 2131165520;
        public static final int yuying_play3 = 2131165521;
        public static final int yuyingshuru = 2131165522;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activity_chat_list = 2131230789;
        public static final int activity_user_list = 2131230791;
        public static final int back = 2131230835;
        public static final int biaoqing = 2131230847;
        public static final int bottomSheetView = 2131230851;
        public static final int btn_wx_voice = 2131230860;
        public static final int button = 2131230861;
        public static final int buttonMore = 2131230862;
        public static final int buttonSend = 2131230864;
        public static final int buttonSendPwd = 2131230865;
        public static final int button_yuyin = 2131230866;
        public static final int circularProgressBar = 2131230890;
        public static final int constraintLayout = 2131230905;
        public static final int divider = 2131230944;
        public static final int divider_right = 2131230945;
        public static final int dizhi = 2131230946;
        public static final int dizhiedit = 2131230947;
        public static final int editText = 2131230963;
        public static final int editTextMessage = 2131230964;
        public static final int editTextTextPassword = 2131230965;
        public static final int editTextTextPassword2 = 2131230966;
        public static final int gengduo = 2131230997;
        public static final int imageView = 2131231024;
        public static final int imageView2 = 2131231025;
        public static final int imageView_bottom_1 = 2131231026;
        public static final int imageView_bottom_2 = 2131231027;
        public static final int imageView_bottom_3 = 2131231028;
        public static final int imageView_bottom_4 = 2131231029;
        public static final int imageView_bottom_8 = 2131231030;
        public static final int in = 2131231032;
        public static final int iv_back = 2131231045;
        public static final int leixing = 2131231067;
        public static final int linearLayout = 2131231072;
        public static final int ll_left = 2131231077;
        public static final int ll_right = 2131231078;
        public static final int main_select = 2131231082;
        public static final int main_vp = 2131231083;
        public static final int menu_item1 = 2131231110;
        public static final int menu_item2 = 2131231111;
        public static final int menu_item3 = 2131231112;
        public static final int messageInputLayout = 2131231114;
        public static final int mima = 2131231117;
        public static final int mingcheng = 2131231118;
        public static final int miyaoedit = 2131231120;
        public static final int mobile_navigation = 2131231121;
        public static final int msg = 2131231130;
        public static final int msg_right = 2131231131;
        public static final int navigation_dashboard = 2131231164;
        public static final int navigation_home = 2131231168;
        public static final int navigation_notifications = 2131231169;
        public static final int nicheng = 2131231174;
        public static final int nicheng_right = 2131231175;
        public static final int out = 2131231193;
        public static final int querenmima = 2131231224;
        public static final int radioButton = 2131231226;
        public static final int radioButton2 = 2131231227;
        public static final int radioGroup = 2131231228;
        public static final int rc_audio_state_text = 2131231239;
        public static final int recyclerView = 2131231241;
        public static final int shengcheng = 2131231318;
        public static final int shijian = 2131231319;
        public static final int shijian_right = 2131231320;
        public static final int shuomingedit = 2131231325;
        public static final int swipe_refresh_layout = 2131231369;
        public static final int textView = 2131231392;
        public static final int textView2 = 2131231393;
        public static final int textView3 = 2131231394;
        public static final int textView4 = 2131231395;
        public static final int textView5 = 2131231396;
        public static final int textView6 = 2131231397;
        public static final int textView7 = 2131231398;
        public static final int textView8 = 2131231399;
        public static final int textView_bottom_1 = 2131231400;
        public static final int textView_bottom_2 = 2131231401;
        public static final int textView_bottom_3 = 2131231402;
        public static final int textView_bottom_4 = 2131231403;
        public static final int textView_bottom_8 = 2131231404;
        public static final int textView_yuyin = 2131231405;
        public static final int textView_yuyin_sj_long = 2131231406;
        public static final int title = 2131231417;
        public static final int toast_text = 2131231423;
        public static final int tupian_layout = 2131231451;
        public static final int tupian_layout_right = 2131231452;
        public static final int userlist = 2131231473;
        public static final int web_view = 2131231488;
        public static final int wenjian = 2131231489;
        public static final int xiangce = 2131231499;
        public static final int xiangji = 2131231500;
        public static final int yuyin = 2131231501;
        public static final int yuyin_right = 2131231502;
        public static final int yuyingshuru = 2131231503;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_chat = 2131427356;
        public static final int activity_chat_item = 2131427357;
        public static final int activity_chat_list = 2131427358;
        public static final int activity_chat_list_item = 2131427359;
        public static final int activity_chat_room_info = 2131427360;
        public static final int activity_chat_room_info_item = 2131427361;
        public static final int activity_create_chat = 2131427362;
        public static final int activity_find_chat_room = 2131427364;
        public static final int activity_find_chat_room_item = 2131427365;
        public static final int activity_login = 2131427366;
        public static final int activity_main = 2131427367;
        public static final int activity_reg = 2131427368;
        public static final int activity_user_list = 2131427372;
        public static final int activity_web = 2131427373;
        public static final int activity_yinsi_web = 2131427374;
        public static final int bottom_sheet_menu = 2131427375;
        public static final int dialog_image_preview = 2131427395;
        public static final int toast_dialog = 2131427471;

        private layout() {
        }
    }

    public static final class menu {
        public static final int popup_chat = 2131558400;
        public static final int popup_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int icon = 2131623937;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int mobile_navigation = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886108;
        public static final int title_dashboard = 2131886249;
        public static final int title_home = 2131886250;
        public static final int title_notifications = 2131886251;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_MyApplication = 2131952255;
        public static final int like_toast_dialog_style = 2131952749;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
        public static final int network_security_config = 2132082690;

        private xml() {
        }
    }
}
