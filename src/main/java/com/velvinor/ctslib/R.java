package com.velvinor.ctslib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fadein = 0x7f040000;
        public static final int fadeout = 0x7f040001;
        public static final int scale_from_corner = 0x7f040002;
        public static final int scale_to_corner = 0x7f040003;
        public static final int slidein = 0x7f040004;
        public static final int slideout = 0x7f040005;
    }
    public static final class attr {
        public static final int dividerWidth = 0x7f010000;
    }
    public static final class color {
        public static final int black = 0x7f08000c;
        public static final int black_alpha = 0x7f080009;
        public static final int blue_alpha = 0x7f08000a;
        public static final int focused = 0x7f080006;
        public static final int selected = 0x7f080008;
        public static final int white = 0x7f080007;
        public static final int video_seekbar_bg_color = 0x7f080000;
        public static final int video_seekbar_border_color = 0x7f080001;
        public static final int video_seekbar_progress_color = 0x7f080002;
        public static final int volume_seekbar_bg_color = 0x7f080003;
        public static final int volume_seekbar_border_color = 0x7f080004;
        public static final int volume_seekbar_progress_color = 0x7f080005;
        public static final int yellow = 0x7f08000d;
        public static final int android_green = 0x7f08000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int epub_book_height = 0x7f090002;
        public static final int epub_book_width = 0x7f090003;
        public static final int epub_book_margin_left = 0x7f090004;
        public static final int epub_book_margin_top = 0x7f090005;
        public static final int epub_book_detail_divider_width = 0x7f090006;
        public static final int epub_book_description_margin = 0x7f090007;
        public static final int epub_video_image_height = 0x7f090008;
        public static final int epub_video_image_width = 0x7f090009;
        public static final int epub_image_padding = 0x7f09000a;
        public static final int epub_play_image_height = 0x7f09000b;
        public static final int epub_play_image_width = 0x7f09000c;
        public static final int epub_back_image_width = 0x7f09000d;
        public static final int epub_back_image_height = 0x7f09000e;
        public static final int epub_back_image_left_margin = 0x7f09000f;
        public static final int epub_book_pannel_height = 0x7f090010;
        public static final int epub_video_pannel_height = 0x7f090011;
        public static final int epub_video_details_width = 0x7f090012;
        public static final int epub_book_duration_top_margin = 0x7f090013;
        public static final int epub_book_height_sw480dp = 0x7f090014;
        public static final int epub_book_pannel_height_sw480dp = 0x7f090015;
        public static final int epub_book_width_sw480dp = 0x7f090016;
    }
    public static final class drawable {
        public static final int agree = 0x7f020000;
        public static final int agree_btn_selector = 0x7f020001;
        public static final int arrow = 0x7f020002;
        public static final int backgroundimage = 0x7f020003;
        public static final int continue_btn = 0x7f020004;
        public static final int continue_btn_pressed = 0x7f020005;
        public static final int countinue_btn_selector = 0x7f020006;
        public static final int cover_icon = 0x7f020007;
        public static final int velvinor_logo = 0x7f020009;
        public static final int help = 0x7f02000a;
        public static final int home_button_selector = 0x7f02000b;
        public static final int home_page_verticle_1 = 0x7f02000c;
        public static final int ic_launcher = 0x7f02000d;
        public static final int launcher = 0x7f02000e;
        public static final int launcher1 = 0x7f02000f;
        public static final int list_item_selector = 0x7f020011;
        public static final int logo = 0x7f020012;
        public static final int notes = 0x7f020013;
        public static final int notes_hover = 0x7f020014;
        public static final int player_divider = 0x7f020015;
        public static final int playimage = 0x7f020016;
        public static final int res_toolbar_close_selector = 0x7f020017;
        public static final int res_toolbar_full_screen_off_selector = 0x7f020018;
        public static final int res_toolbar_full_screen_on_selector = 0x7f020019;
        public static final int res_toolbar_minus = 0x7f02001a;
        public static final int res_toolbar_next_clip_selector = 0x7f02001b;
        public static final int res_toolbar_next_resource_selector = 0x7f02001c;
        public static final int res_toolbar_pausebutton_selector = 0x7f02001d;
        public static final int res_toolbar_play_selector = 0x7f02001e;
        public static final int res_toolbar_plus = 0x7f02001f;
        public static final int res_toolbar_prev_clip_selector = 0x7f020020;
        public static final int res_toolbar_previous_set_selector = 0x7f020021;
        public static final int res_toolbar_slider_player = 0x7f020022;
        public static final int res_toolbar_slider_volume = 0x7f020023;
        public static final int seakbar_volume_bg = 0x7f020024;
        public static final int seakbarbg = 0x7f020025;
        public static final int shelf_tilever = 0x7f020026;
        public static final int splash = 0x7f020027;
        public static final int toolbar_close = 0x7f020029;
        public static final int toolbar_close_hover = 0x7f02002a;
        public static final int toolbar_full_screen_off = 0x7f02002b;
        public static final int toolbar_full_screen_off_hover = 0x7f02002c;
        public static final int toolbar_full_screen_on = 0x7f02002d;
        public static final int toolbar_full_screen_on_hover = 0x7f02002e;
        public static final int toolbar_next_clip = 0x7f02002f;
        public static final int toolbar_next_clip_hover = 0x7f020030;
        public static final int toolbar_next_resource = 0x7f020031;
        public static final int toolbar_next_resource_hover = 0x7f020032;
        public static final int toolbar_pause = 0x7f020033;
        public static final int toolbar_pause_hover = 0x7f020034;
        public static final int toolbar_play = 0x7f020035;
        public static final int toolbar_play_hover = 0x7f020036;
        public static final int toolbar_prev_clip = 0x7f020037;
        public static final int toolbar_prev_cliphover = 0x7f020038;
        public static final int toolbar_prev_resource = 0x7f020039;
        public static final int toolbar_prev_resource_hover = 0x7f02003a;
        public static final int top_bar_home_icon = 0x7f02003b;
        public static final int top_bar_home_icon_hover = 0x7f02003c;
    }
    public static final class id {
        public static final int activity_root_relative = 0x7f0b0013;
        public static final int surface = 0x7f0b0015;
        public static final int progressArea = 0x7f0b0016;
        public static final int progressBar1 = 0x7f0b0017;
        public static final int rootHomeView = 0x7f0b0018;
        public static final int textViewAppTitle = 0x7f0b001c;
        public static final int CoverIconContainer = 0x7f0b001a;
        public static final int imageCoverIcon = 0x7f0b001b;
        public static final int imgBookIcon = 0x7f0b0034;
        public static final int tvBookSubTitleHeading = 0x7f0b0020;
        public static final int tvBookSubTitle = 0x7f0b0021;
        public static final int video_area_relative = 0x7f0b0014;
        public static final int tvDescription = 0x7f0b0024;
        public static final int iconVideoLarge = 0x7f0b001f;
        public static final int bookname = 0x7f0b0008;
        public static final int tvbookname = 0x7f0b0035;
        public static final int tvbookclass = 0x7f0b0036;
        public static final int InnerRelativeLayout = 0x7f0b000c;
        public static final int list_Icon = 0x7f0b0037;
        public static final int title_Book = 0x7f0b0039;
        public static final int iconBook = 0x7f0b0038;
        public static final int tvDurationValue = 0x7f0b0033;
        public static final int grid_view_bookshelf = 0x7f0b003a;
        public static final int grid_view_bookshelfepub = 0x7f0b003b;
        public static final int res_toolbar_root_layout = 0x7f0b003c;
        public static final int res_toolbar_play_home_dvdr = 0x7f0b0041;
        public static final int res_toolbar_play_pause_btn = 0x7f0b0040;
        public static final int res_toolbar_full_screen_play_dvdr = 0x7f0b003f;
        public static final int res_toolbar_full_screen_btn = 0x7f0b003e;
        public static final int res_toolbar_main_layout = 0x7f0b003d;
        public static final int res_toolbar_close_btn = 0x7f0b004b;
        public static final int res_toolbar_next_resource_btn = 0x7f0b0049;
        public static final int res_toolbar_next_clip_btn = 0x7f0b0048;
        public static final int next_close_divider = 0x7f0b004a;
        public static final int res_toolbar_clips_txv = 0x7f0b0047;
        public static final int res_toolbar_prev_clip_btn = 0x7f0b0046;
        public static final int res_toolbar_prev_resource_btn = 0x7f0b0045;
        public static final int prev_check_answer_divider = 0x7f0b0044;
        public static final int res_toolbar_video_seekbar = 0x7f0b0043;
        public static final int res_toolbar_seekbar_layout = 0x7f0b0042;
        public static final int res_toolbar_volume_layout = 0x7f0b004c;
        public static final int res_toolbar_volume_seekbar = 0x7f0b004d;
        public static final int res_toolbar_volume_minus_btn = 0x7f0b004e;
        public static final int res_toolbar_volume_plus_btn = 0x7f0b004f;
        public static final int action_settings = 0x7f0b0060;
        public static final int menu_settings = 0x7f0b0061;
        public static final int button1 = 0x7f0b005f;
        public static final int btnOK = 0x7f0b005e;
        public static final int desc_video = 0x7f0b005c;
        public static final int txtInvalidLicense = 0x7f0b005d;
        public static final int videoDetailScroll = 0x7f0b0058;
        public static final int title_video = 0x7f0b0059;
        public static final int iconVideo = 0x7f0b0057;
        public static final int tvTitleDuration = 0x7f0b005a;
        public static final int tvValueDuration = 0x7f0b005b;
        public static final int ePubVideoScrollView = 0x7f0b002f;
        public static final int linearLayout = 0x7f0b002d;
        public static final int iconVideoLarge1 = 0x7f0b0031;
        public static final int tvDuration = 0x7f0b0032;
        public static final int tvContentName = 0x7f0b0030;
        public static final int linearLayout5 = 0x7f0b0029;
        public static final int linearLayout4 = 0x7f0b0027;
        public static final int linearLayoutVideo = 0x7f0b0023;
        public static final int scrollview = 0x7f0b0022;
        public static final int tvBookDuration = 0x7f0b0026;
        public static final int linearLayout3 = 0x7f0b0006;
        public static final int imagebook = 0x7f0b0028;
        public static final int tvTags = 0x7f0b002a;
        public static final int tvTagsValue = 0x7f0b002b;
        public static final int tvCategoreyValue = 0x7f0b002c;
        public static final int tvDescriptionValue = 0x7f0b0025;
        public static final int hlistview = 0x7f0b002e;
        public static final int list = 0x7f0b0003;
        public static final int shelf = 0x7f0b0005;
        public static final int layoutBookShelf = 0x7f0b0004;
        public static final int topBar = 0x7f0b0002;
        public static final int btnAgree = 0x7f0b0001;
        public static final int agreementView = 0x7f0b0000;
        public static final int invalidLicense = 0x7f0b0019;
        public static final int btnAddEditAnnotation = 0x7f0b0054;
        public static final int btnHome = 0x7f0b0053;
        public static final int headerVideoTextView = 0x7f0b0052;
        public static final int headerTextView = 0x7f0b0051;
        public static final int velvinorLogoImg = 0x7f0b0050;
        public static final int btnSwitchViewTOC = 0x7f0b0056;
        public static final int btnHelp = 0x7f0b0055;
        public static final int imageback = 0x7f0b0007;
        public static final int playerView = 0x7f0b0009;
        public static final int buttonContinue = 0x7f0b001d;
        public static final int relativeLayout2 = 0x7f0b001e;
        public static final int message = 0x7f0b000b;
        public static final int errorTopRelativeLayout = 0x7f0b000a;
        public static final int buttonclose = 0x7f0b000d;
    }
    public static final class layout {
        public static final int activity_agreement = 0x7f030000;
        public static final int activity_book_list = 0x7f030001;
        public static final int activity_book_listepub = 0x7f030002;
        public static final int activity_ebook_player = 0x7f030003;
        public static final int activity_error = 0x7f030004;
        public static final int activity_player = 0x7f030006;
        public static final int activity_terms_conditions = 0x7f030007;
        public static final int activity_video__details = 0x7f030008;
        public static final int activity_video_list = 0x7f030009;
        public static final int activity_video_list_epub1 = 0x7f03000a;
        public static final int activity_video_listepub = 0x7f03000b;
        public static final int book_icon = 0x7f03000c;
        public static final int book_iconepub = 0x7f03000d;
        public static final int book_list_item = 0x7f03000e;
        public static final int books_shelf = 0x7f03000f;
        public static final int books_shelfepub = 0x7f030010;
        public static final int common_resource_top_navigation_bar = 0x7f030012;
        public static final int common_resource_toolbar = 0x7f030011;
        public static final int horizontal_list_item_epub = 0x7f030013;
        public static final int invalidlicense_comp = 0x7f030014;
        public static final int list_item = 0x7f030015;
        public static final int list_itemepub = 0x7f030016;
        public static final int term_condition_popup = 0x7f030017;
    }

    public static final class menu {
        public static final int activity_agreement = 0x7f0a0000;
        public static final int activity_custom_player = 0x7f0a0001;
        public static final int activity_player = 0x7f0a0002;
        public static final int activity_splash = 0x7f0a0003;
        public static final int activity_terms_conditions = 0x7f0a0004;
        public static final int activity_video_list = 0x7f0a0005;
        public static final int agreement = 0x7f0a0006;
        public static final int error = 0x7f0a0007;
        public static final int license_mode = 0x7f0a0008;
        public static final int offline_main = 0x7f0a000a;
    }

    public static final class raw {
        public static final int agreement = 0x7f050000;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060001;
        public static final int menu_settings = 0x7f060002;
        public static final int title_activity_custom_player = 0x7f060006;
        public static final int switchBtnTOC = 0x7f060016;
        public static final int title_activity_agreement = 0x7f06000f;
        public static final int title_activity_terms_conditions = 0x7f060005;
        public static final int title_activity_video_list = 0x7f060004;
        public static final int aggree_btn = 0x7f060003;
        public static final int term_condtion_text = 0x7f06000d;
        public static final int coverIcon = 0x7f06000c;
        public static final int btn_Continue = 0x7f06000e;
        public static final int title_activity_book_list = 0x7f060010;
        public static final int title_activity_player = 0x7f060012;
        public static final int playerContent = 0x7f060013;
        public static final int iconContent = 0x7f060011;
        public static final int action_settings = 0x7f060017;
        public static final int switchBtnListView = 0x7f060015;
        public static final int switchBtnShelfView = 0x7f060014;
        public static final int btnOk = 0x7f06000b;
        public static final int lblHelp = 0x7f060009;
        public static final int msgMissingLicense = 0x7f06000a;
        public static final int loading = 0x7f060007;
        public static final int helpMissing= 0x7f060008;
        public static final int title_activity_error = 0x7f06001f;
        public static final int msg_error = 0x7f060021;
        public static final int close_button = 0x7f060020;
        public static final int toast_chapter_loading = 0x7f06001e;
        public static final int epub_lbl_video_duration = 0x7f06001b;
        public static final int epub_lbl_book_description = 0x7f06001c;
        public static final int epub_lbl_book_tag = 0x7f06001d;
        public static final int title_activity_terms_conditions2 = 0x7f060019;
        public static final int title_activity_video__details = 0x7f06001a;
        public static final int title_activity_activity_agreement = 0x7f060018;

    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int TermsBackground = 0x7f070002;
        public static final int TermsBackgroundVelvinorBooks = 0x7f070003;
        public static final int VideoListBackground = 0x7f070004;
        public static final int CoverImageStyle = 0x7f070005;
        public static final int ContinueButtonStyle = 0x7f070006;
        public static final int progressBar = 0x7f070007;
        public static final int moduleNameStyle = 0x7f070008;
        public static final int moduleNameStyleEpub1 = 0x7f07000a;
        public static final int moduleNameStyleMetro = 0x7f070009;
        public static final int moduleDescriptionStyleMetro = 0x7f07000b;
        public static final int bookTitleStyle = 0x7f07000d;
        public static final int moduleDescriptionStyle = 0x7f07000c;
        public static final int agreeBtnStyle = 0x7f07000e;
        public static final int helpButtonStyle = 0x7f07000f;
        public static final int headerTextStyle = 0x7f070010;

        public static final int headerBar = 0x7f070011;
        public static final int homeButtonStyle = 0x7f070012;
        public static final int addAnnotationStyle = 0x7f070013;
        public static final int editAnnotationStyle = 0x7f070014;
        public static final int Fade = 0x7f070015;
        public static final int Slide = 0x7f070016;
        public static final int ScaleCorner = 0x7f070017;
        public static final int epubBookDetailHeader = 0x7f070018;
        public static final int epubBookDetailText = 0x7f070019;
        public static final int epubBookDetailDivider = 0x7f07001a;
        public static final int epubBookDetailDividerBlack = 0x7f07001b;
        public static final int epubHorizontalListDivider = 0x7f07001c;
        public static final int epubBookNameText = 0x7f07001d;
        public static final int epubBookDurationText = 0x7f07001e;
        public static final int epubVideoNameText = 0x7f07001f;
        public static final int epubVideoDurationText = 0x7f070020;
        public static final int epubVideoDescriptionText = 0x7f070021;
    }

    public static final class styleable {
        public static final int[] HorizontalListView = { 0x010100e0, 0x01010129, 0x010103a5, 0x7f010000 };

        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
    }
}
