package com.torvozo;

public final class R {
    public static final class anim {
        public static final int grow=0x7f040000;
        public static final int shrink=0x7f040001;
    }
    public static final class array {
        public static final int colors_array=0x7f080000;
        public static final int colors_floats_array=0x7f080001;
        public static final int days_array=0x7f080002;
        public static final int donations_array=0x7f080003;
        public static final int donations_id_array=0x7f080004;
        public static final int states_array=0x7f080005;
    }
    public static final class attr {
        public static final int ambientEnabled=0x7f010013;
        public static final int backgroundColor=0x7f010017;
        public static final int buttonSize=0x7f010014;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int circleCrop=0x7f010002;
        public static final int colorScheme=0x7f010015;
        public static final int imageAspectRatio=0x7f010001;
        public static final int imageAspectRatioAdjust=0x7f010000;
        public static final int keywords=0x7f01001a;
        public static final int liteMode=0x7f010009;
        public static final int mapType=0x7f010003;
        public static final int primaryTextColor=0x7f010018;
        public static final int refreshInterval=0x7f01001b;
        public static final int scopeUris=0x7f010016;
        public static final int secondaryTextColor=0x7f010019;
        public static final int uiCompass=0x7f01000a;
        public static final int uiMapToolbar=0x7f010012;
        public static final int uiRotateGestures=0x7f01000b;
        public static final int uiScrollGestures=0x7f01000c;
        public static final int uiTiltGestures=0x7f01000d;
        public static final int uiZoomControls=0x7f01000e;
        public static final int uiZoomGestures=0x7f01000f;
        public static final int useViewLifecycle=0x7f010010;
        public static final int zOrderOnTop=0x7f010011;
    }
    public static final class color {
        public static final int button_color=0x7f090010;
        public static final int common_google_signin_btn_text_dark=0x7f090011;
        public static final int common_google_signin_btn_text_dark_default=0x7f090000;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f090001;
        public static final int common_google_signin_btn_text_dark_focused=0x7f090002;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f090003;
        public static final int common_google_signin_btn_text_light=0x7f090012;
        public static final int common_google_signin_btn_text_light_default=0x7f090004;
        public static final int common_google_signin_btn_text_light_disabled=0x7f090005;
        public static final int common_google_signin_btn_text_light_focused=0x7f090006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f090007;
        public static final int common_plus_signin_btn_text_dark=0x7f090013;
        public static final int common_plus_signin_btn_text_dark_default=0x7f090008;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f090009;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f09000a;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f09000b;
        public static final int common_plus_signin_btn_text_light=0x7f090014;
        public static final int common_plus_signin_btn_text_light_default=0x7f09000c;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f09000d;
        public static final int common_plus_signin_btn_text_light_focused=0x7f09000e;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f09000f;
    }
    public static final class drawable {
        public static final int btn_toggle=0x7f020000;
        public static final int btn_toggle_off=0x7f020001;
        public static final int btn_toggle_on=0x7f020002;
        public static final int common_full_open_on_phone=0x7f020003;
        public static final int common_google_signin_btn_icon_dark=0x7f020004;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020005;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020006;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020007;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020008;
        public static final int common_google_signin_btn_icon_light=0x7f020009;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f02000a;
        public static final int common_google_signin_btn_icon_light_focused=0x7f02000b;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02000c;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f02000d;
        public static final int common_google_signin_btn_text_dark=0x7f02000e;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f02000f;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020010;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020011;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020012;
        public static final int common_google_signin_btn_text_light=0x7f020013;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020014;
        public static final int common_google_signin_btn_text_light_focused=0x7f020015;
        public static final int common_google_signin_btn_text_light_normal=0x7f020016;
        public static final int common_google_signin_btn_text_light_pressed=0x7f020017;
        public static final int common_ic_googleplayservices=0x7f020018;
        public static final int common_plus_signin_btn_icon_dark=0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f02001b;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f02001c;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f02001d;
        public static final int common_plus_signin_btn_icon_light=0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f02001f;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f020020;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f020021;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f020022;
        public static final int common_plus_signin_btn_text_dark=0x7f020023;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f020024;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f020025;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f020026;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f020027;
        public static final int common_plus_signin_btn_text_light=0x7f020028;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f020029;
        public static final int common_plus_signin_btn_text_light_focused=0x7f02002a;
        public static final int common_plus_signin_btn_text_light_normal=0x7f02002b;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f02002c;
        public static final int gse_button_state=0x7f02002d;
        public static final int gse_toggle_button=0x7f02002e;
        public static final int ic_action_about_light=0x7f02002f;
        public static final int ic_action_accept=0x7f020030;
        public static final int ic_action_accept_light=0x7f020031;
        public static final int ic_action_directions=0x7f020032;
        public static final int ic_action_discard=0x7f020033;
        public static final int ic_action_discard_light=0x7f020034;
        public static final int ic_action_help=0x7f020035;
        public static final int ic_action_help_light=0x7f020036;
        public static final int ic_action_map=0x7f020037;
        public static final int ic_action_map_light=0x7f020038;
        public static final int ic_action_overflow_light=0x7f020039;
        public static final int ic_action_refresh=0x7f02003a;
        public static final int ic_action_refresh_light=0x7f02003b;
        public static final int ic_action_remove=0x7f02003c;
        public static final int ic_action_remove_light=0x7f02003d;
        public static final int ic_action_search=0x7f02003e;
        public static final int ic_action_search_light=0x7f02003f;
        public static final int ic_action_view_as_list=0x7f020040;
        public static final int launcher=0x7f020041;
    }
    public static final class id {
        public static final int CLChangeColorButton=0x7f0a0013;
        public static final int CLDismissButton=0x7f0a0011;
        public static final int CLLinearLayoutBelow=0x7f0a0010;
        public static final int CLNavButton=0x7f0a0014;
        public static final int CLShareButton=0x7f0a0015;
        public static final int CLsaleListingCheckbox=0x7f0a0012;
        public static final int CLwebview=0x7f0a0016;
        public static final int TOUAcceptButton=0x7f0a0019;
        public static final int TOUCancelButton=0x7f0a001a;
        public static final int TOULinearLayout=0x7f0a0018;
        public static final int TOUprogressBar=0x7f0a001c;
        public static final int TOUwebview=0x7f0a001b;
        public static final int adjust_height=0x7f0a0002;
        public static final int adjust_width=0x7f0a0003;
        public static final int auto=0x7f0a000c;
        public static final int background=0x7f0a003d;
        public static final int buttonPanel=0x7f0a0032;
        public static final int checkAll=0x7f0a0035;
        public static final int click_remove=0x7f0a0000;
        public static final int dark=0x7f0a000d;
        public static final int daySelectButton=0x7f0a002b;
        public static final int divider=0x7f0a0030;
        public static final int drag_handle=0x7f0a0001;
        public static final int frequentylChosenSites=0x7f0a003c;
        public static final int gotoButton=0x7f0a0020;
        public static final int hybrid=0x7f0a0005;
        public static final int icon_only=0x7f0a0009;
        public static final int light=0x7f0a000e;
        public static final int listChangeColorButton=0x7f0a0023;
        public static final int listTextView=0x7f0a001e;
        public static final int listTitle=0x7f0a001d;
        public static final int mainLayout=0x7f0a0024;
        public static final int mainSearchButton=0x7f0a0026;
        public static final int map=0x7f0a0025;
        public static final int menuButton=0x7f0a002a;
        public static final int navButton=0x7f0a0021;
        public static final int none=0x7f0a0004;
        public static final int normal=0x7f0a0006;
        public static final int previousLocationLabel=0x7f0a002e;
        public static final int previousLocationRemoveButton=0x7f0a002d;
        public static final int progressbar_view=0x7f0a002c;
        public static final int routeButton=0x7f0a0028;
        public static final int saleListButton=0x7f0a0027;
        public static final int saleListingMainLayout=0x7f0a000f;
        public static final int saveCheckbox=0x7f0a001f;
        public static final int searchListView=0x7f0a0031;
        public static final int searchOkButton=0x7f0a0033;
        public static final int searchTitle=0x7f0a002f;
        public static final int showAllColorButton=0x7f0a0036;
        public static final int showAllSalesButton=0x7f0a0034;
        public static final int siteChooserButton=0x7f0a003b;
        public static final int siteChooserCity=0x7f0a0039;
        public static final int siteChooserLabel=0x7f0a0037;
        public static final int siteChooserState=0x7f0a0038;
        public static final int siteChooserSubarea=0x7f0a003a;
        public static final int satellite=0x7f0a0007;
        public static final int standard=0x7f0a000a;
        public static final int terrain=0x7f0a0008;
        public static final int toggle=0x7f0a003e;
        public static final int togglebutton=0x7f0a0029;
        public static final int webpageButton=0x7f0a0022;
        public static final int webviewProgress=0x7f0a0017;
        public static final int wide=0x7f0a000b;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0b0000;
    }
    public static final class layout {
        public static final int craigslist_sale_listing=0x7f030000;
        public static final int craigslist_tou=0x7f030001;
        public static final int list_row=0x7f030002;
        public static final int main=0x7f030003;
        public static final int pending=0x7f030004;
        public static final int previous_location_list_item=0x7f030005;
        public static final int search_results=0x7f030006;
        public static final int site_chooser_dialog=0x7f030007;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f07001f;
        public static final int common_google_play_services_api_unavailable_text=0x7f070000;
        public static final int common_google_play_services_enable_button=0x7f070001;
        public static final int common_google_play_services_enable_text=0x7f070002;
        public static final int common_google_play_services_enable_title=0x7f070003;
        public static final int common_google_play_services_install_button=0x7f070004;
        public static final int common_google_play_services_install_text_phone=0x7f070005;
        public static final int common_google_play_services_install_text_tablet=0x7f070006;
        public static final int common_google_play_services_install_title=0x7f070007;
        public static final int common_google_play_services_invalid_account_text=0x7f070008;
        public static final int common_google_play_services_invalid_account_title=0x7f070009;
        public static final int common_google_play_services_network_error_text=0x7f07000a;
        public static final int common_google_play_services_network_error_title=0x7f07000b;
        public static final int common_google_play_services_notification_ticker=0x7f07000c;
        public static final int common_google_play_services_resolution_required_text=0x7f07000d;
        public static final int common_google_play_services_resolution_required_title=0x7f07000e;
        public static final int common_google_play_services_restricted_profile_text=0x7f07000f;
        public static final int common_google_play_services_restricted_profile_title=0x7f070010;
        public static final int common_google_play_services_sign_in_failed_text=0x7f070011;
        public static final int common_google_play_services_sign_in_failed_title=0x7f070012;
        public static final int common_google_play_services_unknown_issue=0x7f070013;
        public static final int common_google_play_services_unsupported_text=0x7f070014;
        public static final int common_google_play_services_unsupported_title=0x7f070015;
        public static final int common_google_play_services_update_button=0x7f070016;
        public static final int common_google_play_services_update_text=0x7f070017;
        public static final int common_google_play_services_update_title=0x7f070018;
        public static final int common_google_play_services_updating_text=0x7f070019;
        public static final int common_google_play_services_updating_title=0x7f07001a;
        public static final int common_google_play_services_wear_update_text=0x7f07001b;
        public static final int common_open_on_phone=0x7f07001c;
        public static final int common_signin_button_text=0x7f07001d;
        public static final int common_signin_button_text_long=0x7f07001e;
        public static final int google_maps_key=0x7f070020;
        public static final int search_hint=0x7f070021;
    }
    public static final class style {
        public static final int GSEButton=0x7f0c0000;
        public static final int GSEButton_Dialog=0x7f0c0001;
        public static final int GSEButton_ImageButton=0x7f0c0002;
        public static final int GSEButton_Map=0x7f0c0003;
        public static final int GSEButton_Map_Toggle=0x7f0c0004;
        public static final int GSEButton_Toggle=0x7f0c0005;
        public static final int GSETheme=0x7f0c0006;
        public static final int GSETheme_Dialog=0x7f0c0007;
        public static final int GSETheme_Dialog_NoTitleBar=0x7f0c0008;
        public static final int dialog_animation=0x7f0c0009;
    }
    public static final class xml {
        public static final int global_analytics=0x7f050000;
        public static final int searchable=0x7f050001;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int LoadingImageView_circleCrop=2;
        public static final int[] MapAttrs={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013
        };
        public static final int MapAttrs_ambientEnabled=16;
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_liteMode=6;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=7;
        public static final int MapAttrs_uiMapToolbar=15;
        public static final int MapAttrs_uiRotateGestures=8;
        public static final int MapAttrs_uiScrollGestures=9;
        public static final int MapAttrs_uiTiltGestures=10;
        public static final int MapAttrs_uiZoomControls=11;
        public static final int MapAttrs_uiZoomGestures=12;
        public static final int MapAttrs_useViewLifecycle=13;
        public static final int MapAttrs_zOrderOnTop=14;
        public static final int[] SignInButton={
            0x7f010014, 0x7f010015, 0x7f010016
        };
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
        public static final int[] com_admob_android_ads_AdView={
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
