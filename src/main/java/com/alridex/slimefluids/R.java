package com.alridex.slimefluids;

public final class R {
    private R() {
    }

    public static final class font {
        public static final int tenada = 2131296256;
        public static final int tenada_old = 2131296257;

        private font() {
        }
    }

    public static final class attr {
        public static final int author = 2130968638;
        public static final int buttonColor = 2130968718;
        public static final int cornerRadius = 2130968915;
        public static final int description = 2130968952;
        public static final int glowColor = 2130969101;
        public static final int pressedGlowSize = 2130969475;
        public static final int switcher_checked = 2130969612;
        public static final int switcher_height = 2130969613;
        public static final int switcher_icon_color = 2130969614;
        public static final int switcher_off_color = 2130969615;
        public static final int switcher_on_color = 2130969616;
        public static final int switcher_width = 2130969617;
        public static final int unpressedGlowSize = 2130969791;

        private attr() {
        }
    }

    public static final class id {
        public static final int animation_line = 2131361872;
        public static final int animation_text = 2131361873;
        public static final int animation_text_cb = 2131361874;
        public static final int animation_text_next = 2131361875;
        public static final int animation_text_prev = 2131361876;
        public static final int autoplay_lwp_text = 2131361886;
        public static final int autoplay_speed = 2131361887;
        public static final int autoplay_speed_line = 2131361888;
        public static final int autoplay_speed_text = 2131361889;
        public static final int autoplay_speed_view_number = 2131361890;
        public static final int background_alpha = 2131361891;
        public static final int background_alpha_line = 2131361892;
        public static final int background_alpha_text = 2131361893;
        public static final int background_alpha_view_number = 2131361894;
        public static final int background_depth = 2131361895;
        public static final int background_depth_line = 2131361896;
        public static final int background_depth_text = 2131361897;
        public static final int background_depth_view_number = 2131361898;
        public static final int background_force = 2131361899;
        public static final int background_force_line = 2131361900;
        public static final int background_force_text = 2131361901;
        public static final int background_force_view_number = 2131361902;
        public static final int background_light = 2131361903;
        public static final int background_light_line = 2131361904;
        public static final int background_light_text = 2131361905;
        public static final int background_light_view_number = 2131361906;
        public static final int bloom_intensity_size = 2131361913;
        public static final int bloom_intensity_size_line = 2131361914;
        public static final int bloom_intensity_size_text = 2131361915;
        public static final int bloom_intensity_size_view_number = 2131361916;
        public static final int bloom_soft_size = 2131361917;
        public static final int bloom_soft_size_line = 2131361918;
        public static final int bloom_soft_size_text = 2131361919;
        public static final int bloom_soft_size_view_number = 2131361920;
        public static final int bloom_threshold_size = 2131361921;
        public static final int bloom_threshold_size_line = 2131361922;
        public static final int bloom_threshold_size_text = 2131361923;
        public static final int bloom_threshold_size_view_number = 2131361924;
        public static final int bottom_sheet_presets = 2131361926;
        public static final int bottom_sheet_title_bar = 2131361927;
        public static final int brightness = 2131361932;
        public static final int brightness_text = 2131361933;
        public static final int brightness_view_number = 2131361934;
        public static final int button_cancel = 2131361941;
        public static final int button_extra = 2131361942;
        public static final int button_extra2 = 2131361943;
        public static final int button_ok = 2131361944;
        public static final int buttons_layout = 2131361945;
        public static final int cardView = 2131361949;
        public static final int card_animation_view = 2131361950;
        public static final int card_animation_view_all = 2131361951;
        public static final int card_animation_view_default = 2131361952;
        public static final int card_image = 2131361953;
        public static final int card_view = 2131361954;
        public static final int cartoon_size = 2131361956;
        public static final int cartoon_size_line = 2131361957;
        public static final int cartoon_size_text = 2131361958;
        public static final int cartoon_size_view_number = 2131361959;
        public static final int clear_button = 2131361972;
        public static final int close_2 = 2131361977;
        public static final int close_custom_preset = 2131361978;
        public static final int close_side_menu = 2131361979;
        public static final int color = 2131361982;
        public static final int color_mode_text_cb = 2131361983;
        public static final int color_mode_text_next = 2131361984;
        public static final int color_mode_text_prev = 2131361985;
        public static final int color_palette = 2131361986;
        public static final int color_picker_box_1 = 2131361987;
        public static final int color_picker_box_2 = 2131361988;
        public static final int color_picker_box_3 = 2131361989;
        public static final int color_picker_box_4 = 2131361990;
        public static final int colorpicker_base = 2131361991;
        public static final int community_preset_recycler_view = 2131361992;
        public static final int community_preset_tab = 2131361993;
        public static final int community_preset_tab_new = 2131361994;
        public static final int constraintLayout2 = 2131361999;
        public static final int container_native = 2131362001;
        public static final int contrast_size = 2131362006;
        public static final int contrast_size_line = 2131362007;
        public static final int contrast_size_text = 2131362008;
        public static final int contrast_size_view_number = 2131362009;
        public static final int custom_preset_tab = 2131362017;
        public static final int custom_web_view = 2131362018;
        public static final int debug_id_display = 2131362022;
        public static final int debug_options = 2131362023;
        public static final int debug_options_seekbar_1 = 2131362024;
        public static final int debug_options_seekbar_1_text = 2131362025;
        public static final int debug_options_seekbar_2 = 2131362026;
        public static final int debug_options_seekbar_2_text = 2131362027;
        public static final int debug_options_seekbar_3 = 2131362028;
        public static final int debug_options_seekbar_3_text = 2131362029;
        public static final int debug_options_seekbar_4 = 2131362030;
        public static final int debug_options_seekbar_4_text = 2131362031;
        public static final int density_dissipation = 2131362037;
        public static final int density_dissipation_text = 2131362038;
        public static final int density_dissipation_view_number = 2131362039;
        public static final int devider = 2131362046;
        public static final int devider_1 = 2131362047;
        public static final int dialog_message_title = 2131362049;
        public static final int dots_size = 2131362057;
        public static final int dots_size_line = 2131362058;
        public static final int dots_size_text = 2131362059;
        public static final int dots_size_view_number = 2131362060;
        public static final int enable_air_pointer = 2131362078;
        public static final int fast_manage_presets = 2131362087;
        public static final int fast_set_wallpaper = 2131362088;
        public static final int gravity_force = 2131362118;
        public static final int gravity_force_line = 2131362119;
        public static final int gravity_force_text = 2131362120;
        public static final int gravity_force_view_number = 2131362121;
        public static final int guideline = 2131362125;
        public static final int guideline2 = 2131362126;
        public static final int guideline_2 = 2131362127;
        public static final int guideline_3 = 2131362128;
        public static final int handLandmarksView = 2131362129;
        public static final int like = 2131362160;
        public static final int likes_tv = 2131362161;
        public static final int linearLayout = 2131362165;
        public static final int lwp = 2131362168;
        public static final int main_coorinator = 2131362170;
        public static final int manage_custom_preset = 2131362171;
        public static final int message_dialog_text = 2131362198;
        public static final int mirror_text = 2131362201;
        public static final int mirror_text_cb = 2131362202;
        public static final int mirror_text_cb_next = 2131362203;
        public static final int mirror_text_cb_prev = 2131362204;
        public static final int native_build_fps = 2131362236;
        public static final int negative = 2131362244;
        public static final int next_preset = 2131362248;
        public static final int no_hand = 2131362251;
        public static final int particle_size = 2131362273;
        public static final int particle_size_line = 2131362274;
        public static final int particle_size_text = 2131362275;
        public static final int particle_size_view_number = 2131362276;
        public static final int pause_button = 2131362280;
        public static final int positive = 2131362287;
        public static final int presetCover = 2131362289;
        public static final int preset_blur_viewer = 2131362290;
        public static final int preset_frame = 2131362291;
        public static final int preset_recycler_view = 2131362292;
        public static final int privacy_options = 2131362294;
        public static final int privacy_policy = 2131362295;
        public static final int privacy_policy_webview = 2131362296;
        public static final int progressBarAd = 2131362297;
        public static final int progressBarCommunityPreset = 2131362298;
        public static final int quality_text = 2131362301;
        public static final int quality_text_cb = 2131362302;
        public static final int quality_text_next = 2131362303;
        public static final int quality_text_prev = 2131362304;
        public static final int random_splats = 2131362306;
        public static final int recycle_dots_layout = 2131362309;
        public static final int recycle_dots_layout_textures = 2131362310;
        public static final int recycle_viewer_textures = 2131362311;
        public static final int remove_preset = 2131362312;
        public static final int saturate_size = 2131362320;
        public static final int saturate_size_line = 2131362321;
        public static final int saturate_size_text = 2131362322;
        public static final int saturate_size_view_number = 2131362323;
        public static final int scan_show = 2131362328;
        public static final int settings = 2131362362;
        public static final int settings_frame = 2131362363;
        public static final int shading_mix_line = 2131362364;
        public static final int shading_mix_text = 2131362365;
        public static final int shading_mix_text_cb = 2131362366;
        public static final int shading_mix_text_next = 2131362367;
        public static final int shading_mix_text_prev = 2131362368;
        public static final int side_recycle_viewer = 2131362375;
        public static final int small_message = 2131362380;
        public static final int splat_size = 2131362389;
        public static final int splat_size_text = 2131362390;
        public static final int splat_size_view_number = 2131362391;
        public static final int sunrays_weight_size = 2131362412;
        public static final int sunrays_weight_size_line = 2131362413;
        public static final int sunrays_weight_size_text = 2131362414;
        public static final int sunrays_weight_size_view_number = 2131362415;
        public static final int switcher_background = 2131362417;
        public static final int switcher_background_color = 2131362418;
        public static final int switcher_background_color_line = 2131362419;
        public static final int switcher_background_color_text = 2131362420;
        public static final int switcher_background_half = 2131362421;
        public static final int switcher_background_half_line = 2131362422;
        public static final int switcher_background_half_text = 2131362423;
        public static final int switcher_background_hd = 2131362424;
        public static final int switcher_background_hd_line = 2131362425;
        public static final int switcher_background_hd_text = 2131362426;
        public static final int switcher_background_multiply = 2131362427;
        public static final int switcher_background_multiply_line = 2131362428;
        public static final int switcher_background_multiply_text = 2131362429;
        public static final int switcher_background_reverse = 2131362430;
        public static final int switcher_background_reverse_line = 2131362431;
        public static final int switcher_background_reverse_text = 2131362432;
        public static final int switcher_background_seamless = 2131362433;
        public static final int switcher_background_seamless_line = 2131362434;
        public static final int switcher_background_seamless_text = 2131362435;
        public static final int switcher_background_text = 2131362436;
        public static final int switcher_black = 2131362437;
        public static final int switcher_black_text = 2131362438;
        public static final int switcher_bloom = 2131362439;
        public static final int switcher_bloom_text = 2131362440;
        public static final int switcher_cartoon = 2131362441;
        public static final int switcher_cartoon_text = 2131362442;
        public static final int switcher_cb = 2131362443;
        public static final int switcher_cb_text = 2131362444;
        public static final int switcher_chromatic = 2131362445;
        public static final int switcher_chromatic_text = 2131362446;
        public static final int switcher_colorfull = 2131362447;
        public static final int switcher_colorfull_text = 2131362448;
        public static final int switcher_contrast = 2131362449;
        public static final int switcher_contrast_text = 2131362450;
        public static final int switcher_dots = 2131362451;
        public static final int switcher_dots_text = 2131362452;
        public static final int switcher_embos = 2131362453;
        public static final int switcher_embos_line = 2131362454;
        public static final int switcher_embos_text = 2131362455;
        public static final int switcher_invert = 2131362456;
        public static final int switcher_invert_text = 2131362457;
        public static final int switcher_kaleido = 2131362458;
        public static final int switcher_kaleido_text = 2131362459;
        public static final int switcher_low_ilumination = 2131362460;
        public static final int switcher_low_ilumination_text = 2131362461;
        public static final int switcher_metalic = 2131362462;
        public static final int switcher_metalic_line = 2131362463;
        public static final int switcher_metalic_text = 2131362464;
        public static final int switcher_particle = 2131362465;
        public static final int switcher_particle_text = 2131362466;
        public static final int switcher_pixelate = 2131362467;
        public static final int switcher_pixelate_text = 2131362468;
        public static final int switcher_posterize = 2131362469;
        public static final int switcher_posterize_text = 2131362470;
        public static final int switcher_psych = 2131362471;
        public static final int switcher_psych_text = 2131362472;
        public static final int switcher_reflection = 2131362473;
        public static final int switcher_reflection_line = 2131362474;
        public static final int switcher_reflection_text = 2131362475;
        public static final int switcher_saturate = 2131362476;
        public static final int switcher_saturate_text = 2131362477;
        public static final int switcher_shading = 2131362478;
        public static final int switcher_shading_default = 2131362479;
        public static final int switcher_shading_default_line = 2131362480;
        public static final int switcher_shading_default_text = 2131362481;
        public static final int switcher_shading_text = 2131362482;
        public static final int switcher_spaces = 2131362483;
        public static final int switcher_spaces_line = 2131362484;
        public static final int switcher_spaces_text = 2131362485;
        public static final int switcher_specular = 2131362486;
        public static final int switcher_specular_line = 2131362487;
        public static final int switcher_specular_text = 2131362488;
        public static final int switcher_splat_gravity = 2131362489;
        public static final int switcher_splat_gravity_text = 2131362490;
        public static final int switcher_subsurface = 2131362491;
        public static final int switcher_subsurface_line = 2131362492;
        public static final int switcher_subsurface_text = 2131362493;
        public static final int switcher_sunrays = 2131362494;
        public static final int switcher_sunrays_text = 2131362495;
        public static final int switcher_transparent = 2131362496;
        public static final int switcher_transparent_text = 2131362497;
        public static final int switcher_vignette = 2131362498;
        public static final int switcher_vignette_text = 2131362499;
        public static final int text_advanced = 2131362521;
        public static final int text_debug_options = 2131362522;
        public static final int text_options = 2131362526;
        public static final int title = 2131362534;
        public static final int toggleTabFastSettings = 2131362538;
        public static final int toggleTabGroup = 2131362539;
        public static final int ui_curtain = 2131362551;
        public static final int upload_preset = 2131362556;
        public static final int vector_main_settings = 2131362558;
        public static final int velocity_dissipation = 2131362559;
        public static final int velocity_dissipation_text = 2131362560;
        public static final int velocity_dissipation_view_number = 2131362561;
        public static final int vorticity = 2131362571;
        public static final int vorticity_text = 2131362572;
        public static final int vorticity_view_number = 2131362573;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886108;
        public static final int author = 2131886110;
        public static final int cancel = 2131886117;
        public static final int close = 2131886122;
        public static final int colorpicker_dialog_cancel = 2131886123;
        public static final int colorpicker_dialog_ok = 2131886124;
        public static final int colorpicker_dialog_title = 2131886125;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131886126;
        public static final int default_web_client_id = 2131886146;
        public static final int description = 2131886147;
        public static final int gcm_defaultSenderId = 2131886156;
        public static final int google_api_key = 2131886157;
        public static final int google_app_id = 2131886158;
        public static final int google_crash_reporting_api_key = 2131886159;
        public static final int google_storage_bucket = 2131886160;
        public static final int if_you_enjoy = 2131886163;
        public static final int pleas_take_a_moment_to_rate = 2131886283;
        public static final int project_id = 2131886284;
        public static final int showing_ads = 2131886296;
        public static final int upload = 2131886300;
        public static final int upload_preset = 2131886301;

        private string() {
        }
    }

    public static final class drawable {
        public static final int baseline_close_24 = 2131230845;
        public static final int baseline_delete_24 = 2131230846;
        public static final int baseline_ios_share_24 = 2131230847;
        public static final int baseline_keyboard_arrow_left_24 = 2131230848;
        public static final int baseline_keyboard_arrow_right_24 = 2131230849;
        public static final int bg_button_normal = 2131230850;
        public static final int bg_button_pressed = 2131230851;
        public static final int button = 2131230860;
        public static final int button_gradient = 2131230861;
        public static final int button_gradient_all = 2131230862;
        public static final int button_gradient_textures = 2131230863;
        public static final int default_p0 = 2131230885;
        public static final int dlike = 2131230891;
        public static final int ic_add = 2131230894;
        public static final int ic_launcher_background = 2131230899;
        public static final int ic_launcher_foreground = 2131230900;
        public static final int like = 2131230910;
        public static final int loading = 2131230911;
        public static final int logo_null = 2131230912;
        public static final int more = 2131230934;
        public static final int no_hand = 2131230973;
        public static final int p1 = 2131230988;
        public static final int p10 = 2131230989;
        public static final int p11 = 2131230990;
        public static final int p12 = 2131230991;
        public static final int p13 = 2131230992;
        public static final int p14 = 2131230993;
        public static final int p15 = 2131230994;
        public static final int p16 = 2131230995;
        public static final int p17 = 2131230996;
        public static final int p18 = 2131230997;
        public static final int p19 = 2131230998;
        public static final int p2 = 2131230999;
        public static final int p20 = 2131231000;
        public static final int p21 = 2131231001;
        public static final int p22 = 2131231002;
        public static final int p23 = 2131231003;
        public static final int p24 = 2131231004;
        public static final int p25 = 2131231005;
        public static final int p3 = 2131231006;
        public static final int p4 = 2131231007;
        public static final int p5 = 2131231008;
        public static final int p6 = 2131231009;
        public static final int p7 = 2131231010;
        public static final int p8 = 2131231011;
        public static final int p9 = 2131231012;
        public static final int round_button = 2131231013;
        public static final int rounded_corner_dialog = 2131231014;
        public static final int rounded_corners = 2131231015;
        public static final int seekbar_progress = 2131231016;
        public static final int seekbar_thumb = 2131231017;
        public static final int temp_logo = 2131231019;
        public static final int vector_main_settings = 2131231023;
        public static final int vector_main_settings_black = 2131231024;
        public static final int vector_main_settings_white = 2131231025;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
        public static final int network_security_config = 2132082693;
        public static final int remote_config_defaults = 2132082694;
        public static final int wallpaper = 2132082695;

        private xml() {
        }
    }

    public static final class layout {
        public static final int card_model_preset = 2131558431;
        public static final int card_view = 2131558432;
        public static final int card_view_textures = 2131558433;
        public static final int color_palette_layout = 2131558434;
        public static final int dialog_message_fragment_ml = 2131558451;
        public static final int native_main = 2131558504;
        public static final int palette_item = 2131558512;
        public static final int privacy_policy = 2131558513;

        private layout() {
        }
    }

    public static final class array {
        public static final int default_colors = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blackLight = 2131099682;
        public static final int blackLight2 = 2131099683;
        public static final int black_50_transparent = 2131099684;
        public static final int black_de = 2131099685;
        public static final int black_semi_transparent = 2131099686;
        public static final int buble_colorAccent = 2131099697;
        public static final int buble_colorPrimary = 2131099698;
        public static final int buble_colorPrimaryDark = 2131099699;
        public static final int color1 = 2131099706;
        public static final int color10 = 2131099707;
        public static final int color11 = 2131099708;
        public static final int color12 = 2131099709;
        public static final int color13 = 2131099710;
        public static final int color14 = 2131099711;
        public static final int color15 = 2131099712;
        public static final int color16 = 2131099713;
        public static final int color17 = 2131099714;
        public static final int color18 = 2131099715;
        public static final int color19 = 2131099716;
        public static final int color2 = 2131099717;
        public static final int color20 = 2131099718;
        public static final int color21 = 2131099719;
        public static final int color22 = 2131099720;
        public static final int color23 = 2131099721;
        public static final int color24 = 2131099722;
        public static final int color3 = 2131099723;
        public static final int color4 = 2131099724;
        public static final int color5 = 2131099725;
        public static final int color6 = 2131099726;
        public static final int color7 = 2131099727;
        public static final int color8 = 2131099728;
        public static final int color9 = 2131099729;
        public static final int default_background_color = 2131099741;
        public static final int default_glow_color = 2131099742;
        public static final int first = 2131099787;
        public static final int green = 2131099790;
        public static final int green_semi_transparent = 2131099791;
        public static final int grey = 2131099792;
        public static final int grey_semi_transparent = 2131099793;
        public static final int ic_launcher_background = 2131099796;
        public static final int lite_blue = 2131099797;
        public static final int purple_200 = 2131100431;
        public static final int purple_500 = 2131100432;
        public static final int purple_700 = 2131100433;
        public static final int red = 2131100434;
        public static final int red_semi_transparent = 2131100435;
        public static final int second = 2131100438;
        public static final int shimmer_color = 2131100443;
        public static final int switcher_icon_color = 2131100450;
        public static final int switcher_off_color = 2131100451;
        public static final int switcher_on_color = 2131100452;
        public static final int teal_200 = 2131100453;
        public static final int teal_700 = 2131100454;
        public static final int text = 2131100455;
        public static final int third = 2131100456;
        public static final int transparent = 2131100459;
        public static final int white = 2131100460;
        public static final int white_c = 2131100461;
        public static final int white_semi_transparent = 2131100462;
        public static final int window_background = 2131100463;
        public static final int yelow = 2131100464;
        public static final int zero = 2131100465;

        private color() {
        }
    }

    public static final class style {
        public static final int ActionButton = 2131951616;
        public static final int AlertDialogCustom = 2131951619;
        public static final int BaseSwitcher = 2131951906;
        public static final int PrimaryButtonStyle = 2131951944;
        public static final int RobotoTextViewStyle = 2131951945;
        public static final int SplatSeekbar = 2131952022;
        public static final int Switcher = 2131952023;
        public static final int ThemeOverlay_App_Snackbar = 2131952253;
        public static final int Theme_SlimeFluids = 2131952248;
        public static final int Theme_Splash = 2131952249;
        public static final int Widget_App_Button_OutlinedButton_IconOnly = 2131952365;
        public static final int Widget_App_Snackbar = 2131952366;
        public static final int Widget_App_SnackbarButton = 2131952367;
        public static final int circle = 2131952742;
        public static final int roundedImageView = 2131952743;
        public static final int roundedImageViewTwo = 2131952744;

        private style() {
        }
    }

    public static final class dimen {
        public static final int action_button_height = 2131165925;
        public static final int action_button_min_width = 2131165926;
        public static final int action_button_padding_horizontal = 2131165927;
        public static final int action_button_text_size = 2131165928;
        public static final int activity_horizontal_margin = 2131165929;
        public static final int activity_vertical_margin = 2131165930;
        public static final int default_corner_radius = 2131165946;
        public static final int default_pressed_glow_size = 2131165947;
        public static final int default_unpressed_glow_size = 2131165948;
        public static final int switcher_elevation = 2131166629;
        public static final int switcher_height = 2131166630;
        public static final int switcher_width = 2131166631;

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int GlowButton_buttonColor = 0;
        public static final int GlowButton_cornerRadius = 1;
        public static final int GlowButton_glowColor = 2;
        public static final int GlowButton_pressedGlowSize = 3;
        public static final int GlowButton_unpressedGlowSize = 4;
        public static final int Switcher_android_elevation = 0;
        public static final int Switcher_switcher_checked = 1;
        public static final int Switcher_switcher_height = 2;
        public static final int Switcher_switcher_icon_color = 3;
        public static final int Switcher_switcher_off_color = 4;
        public static final int Switcher_switcher_on_color = 5;
        public static final int Switcher_switcher_width = 6;
        public static final int ds_author = 0;
        public static final int ds_description = 1;
        public static final int[] GlowButton = {2130968718, 2130968915, 2130969101, 2130969475, 2130969791};
        public static final int[] Switcher = {16843840, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617};
        public static final int[] ds = {2130968638, 2130968952};

        private styleable() {
        }
    }
}
