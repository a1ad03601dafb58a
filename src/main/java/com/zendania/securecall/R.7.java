package com.zendania.securecall;

/**
 * This file is an excerpt of the resource class R. It shows the nested string, style
 * and styleable classes, with their resource ids and styleable index and array constants.
 */
public final class R {

    public static final class string {
        public static final int time_second		=	0x7f07026b;
        public static final int timeline 		=	0x7f070198;
        public static final int title_Serve_dialog 		=	0x7f0700b8;
        public static final int title_community 		=	0x7f07009c;
        public static final int title_countryCode 		=	0x7f0700b5;
        public static final int title_PassInter 		=	0x7f0700b4;
        public static final int title_retrievePass 		=	0x7f0700b6;
        public static final int title_select_favorate 		=	0x7f07017c;
        public static final int title_about_us 		=	0x7f07018b;
        public static final int title_help 		=	0x7f070185;
        public static final int title_pri_share_clo_frd 		=	0x7f070336;
        public static final int title_pri_share_zoon 		=	0x7f070337;
        public static final int title_term 		=	0x7f070186;
        public static final int title_user_info 		=	0x7f07017b;

        public static final int title_bind_mail 		=	0x7f070233;
        public static final int title_userinfo_setting 		=	0x7f07022d;
        public static final int title_enter_password 		=	0x7f07023d;
        public static final int title_enter_tel 		=	0x7f070170;
        public static final int title_verify_pincode 		=	0x7f070171;
        public static final int toast_cm 		=	0x7f0701ea;
        public static final int toast_doing 		=	0x7f0700f6;
        public static final int toast_load_picture_failure 		=	0x7f070371;
        public static final int toast_no_network 		=	0x7f07036f;
        public static final int toast_open_url 		=	0x7f0701ee;
        public static final int toast_record_small 		=	0x7f0701ed;
        public static final int toast_search_no_phonenum 		=	0x7f0701ec;
        public static final int toast_video_larger 		=	0x7f0701eb;
        public static final int today 		=	0x7f070325;
        public static final int today_date_format 		=	0x7f070260;
        public static final int tryFirst 		=	0x7f070449;
        public static final int try_button 		=	0x7f0703eb;
        public static final int tunnel_host 		=	0x7f070268;
        public static final int tunnel_mode_entry_value_3G_only 		=	0x7f07005d;
        public static final int tunnel_mode_entry_value_always 		=	0x7f07005e;
        public static final int tunnel_mode_entry_value_auto 		=	0x7f07005f;
        public static final int tunnel_mode_entry_value_disabled 		=	0x7f07005c;
        public static final int tutorials_four_first		=	0x7f07043e;
        public static final int tutorials_four_second 		=	0x7f07043f;
        public static final int tutorials_four_third 		=	0x7f070440;
        public static final int tutorials_one_first 		=	0x7f070435;
        public static final int tutorials_one_second 		=	0x7f070436;
        public static final int tutorials_one_third 		=	0x7f070437;
        public static final int tutorials_page_delete 		=	0x7f070434;
        public static final int tutorials_three_first 		=	0x7f07043b;
        public static final int tutorials_three_second 		=	0x7f07043c;
        public static final int tutorials_three_three 		=	0x7f07043d;
        public static final int tutorials_two_first 		=	0x7f070438;
        public static final int tutorials_two_second 		=	0x7f070439;
        public static final int tutorials_two_third 		=	0x7f07043a;
        public static final int tv_network_status_good 		=	0x7f0700c7;
        public static final int tv_network_status_kind 		=	0x7f0700c8;
        public static final int two_dimension_code_search 		=	0x7f070144;
        public static final int twoquarter 		=	0x7f07008d;
        public static final int umeng_common_action_cancel 		=	0x7f0704f4;
        public static final int umeng_common_action_cancel2 		=	0x7f07024d;
        public static final int umeng_common_action_continue 		=	0x7f07024c;
        public static final int umeng_common_action_info_exist 		=	0x7f070249;
        public static final int umeng_common_action_pause 		=	0x7f07024b;
        public static final int umeng_common_download_failed 		=	0x7f070250;
        public static final int umeng_common_download_notification_prefix 		=	0x7f07024e;
        public static final int umeng_common_info_interrupt 		=	0x7f07024a;
        public static final int umeng_common_network_break_alert 		=	0x7f07024f;
        public static final int umeng_example_home_btn_plus 		=	0x7f070526;
        public static final int umeng_socialize_back		=	0x7f0704f9;
        public static final int umeng_socialize_cancel_btn_str 		=	0x7f070529;
        public static final int umeng_socialize_comment 		=	0x7f0704f7;
        public static final int umeng_socialize_comment_detail 		=	0x7f0704f8;
        public static final int umeng_socialize_content_hint 		=	0x7f070528;
        public static final int umeng_socialize_friends 		=	0x7f0704fb;
        public static final int umeng_socialize_img_des 		=	0x7f07052b;
        public static final int umeng_socialize_login 		=	0x7f070506;
        public static final int umeng_socialize_login_qq 		=	0x7f070505;
        public static final int umeng_socialize_msg_hor 		=	0x7f070501;
        public static final int umeng_socialize_msg_min 		=	0x7f070500;
        public static final int umeng_socialize_msg_sec 		=	0x7f0704ff;
        public static final int umeng_socialize_near_At 		=	0x7f0704fa;
        public static final int umeng_socialize_network_break_alert 		=	0x7f0704f6;
        public static final int umeng_socialize_send 		=	0x7f0704fc;
        public static final int umeng_socialize_send_btn_str 		=	0x7f07052a;
        public static final int umeng_socialize_share 		=	0x7f07052c;
        public static final int umeng_socialize_share_content 		=	0x7f070504;
        public static final int umeng_socialize_text_add_custom_platform 		=	0x7f070525;
        public static final int umeng_socialize_text_authorize 		=	0x7f070508;
        public static final int umeng_socialize_text_choose_account 		=	0x7f070507;
        public static final int umeng_socialize_text_comment_hint 		=	0x7f07050c;
        public static final int umeng_socialize_text_douban_key 		=	0x7f070522;
        public static final int umeng_socialize_text_friend_list 		=	0x7f07050d;
        public static final int umeng_socialize_text_loading_message 		=	0x7f07051c;
        public static final int umeng_socialize_text_login_fail 		=	0x7f07050b;
        public static final int umeng_socialize_text_qq_key 		=	0x7f07051f;
        public static final int umeng_socialize_text_qq_zone_key 		=	0x7f070520;
        public static final int umeng_socialize_text_renren_key 		=	0x7f070521;
        public static final int umeng_socialize_text_sina_key 		=	0x7f07051e;
        public static final int umeng_socialize_text_tencent_key 		=	0x7f07051d;
        public static final int umeng_socialize_text_tencent_no_connection 		=	0x7f07050f;
        public static final int umeng_socialize_text_tencent_no_install 		=	0x7f070512;
        public static final int umeng_socialize_text_tencent_oauth_login_fail 		=	0x7f070510;
        public static final int umeng_socialize_text_tencent_version_no_match 		=	0x7f070511;
        public static final int umeng_socialize_text_ucenter 		=	0x7f07050a;
        public static final int umeng_socialize_text_unauthorize 		=	0x7f070509;
        public static final int umeng_socialize_text_visitor 		=	0x7f07050e;
        public static final int umeng_socialize_text_waitting 		=	0x7f070513;
        public static final int umeng_socialize_text_waitting_message 		=	0x7f07051b;
        public static final int umeng_socialize_text_waitting_qq 		=	0x7f070518;
        public static final int umeng_socialize_text_waitting_qzone 		=	0x7f070519;
        public static final int umeng_socialize_text_waitting_redirect 		=	0x7f07051a;
        public static final int umeng_socialize_text_waitting_share 		=	0x7f070527;
        public static final int umeng_socialize_text_waitting_weixin 		=	0x7f070514;
        public static final int umeng_socialize_text_waitting_weixin_circle 		=	0x7f070515;
        public static final int umeng_socialize_text_waitting_yixin 		=	0x7f070516;
        public static final int umeng_socialize_text_waitting_yixin_circle 		=	0x7f070517;
        public static final int umeng_socialize_text_weixin_circle_key 		=	0x7f070524;
        public static final int umeng_socialize_text_weixin_key 		=	0x7f070523;
        public static final int umeng_socialize_tip_blacklist 		=	0x7f0704fd;
        public static final int umeng_socialize_tip_loginfailed 		=	0x7f0704fe;
        public static final int umeng_socialize_ucenter_login_title_guide 		=	0x7f070502;
        public static final int umeng_socialize_ucenter_login_title_platform 		=	0x7f070503;
        public static final int un_receive_call 		=	0x7f070317;
        public static final int unbind_email_text 		=	0x7f070161;
        public static final int unbind_failed 		=	0x7f070493;
        public static final int unbind_phone_number 		=	0x7f07048d;
        public static final int unbind_phone_number_point 		=	0x7f070490;
        public static final int update_to_vip_alert 		=	0x7f070499;
        public static final int updated_at 		=	0x7f0700de;
        public static final int updated_just_now 		=	0x7f0700df;
        public static final int upload_userheader 		=	0x7f070460;
        public static final int use_the_browser_to_open 		=	0x7f070465;
        public static final int user_detail_email 		=	0x7f070276;
        public static final int user_detail_location 		=	0x7f070273;
        public static final int user_detail_phone 		=	0x7f070274;
        public static final int user_detail_update 		=	0x7f070275;
        public static final int user_head 		=	0x7f0702b7;
        public static final int user_id_not_empty 		=	0x7f07026a;
        public static final int user_info_location 		=	0x7f070270;
        public static final int user_info_name 		=	0x7f07026f;
        public static final int user_info_nick_name 		=	0x7f07026d;
        public static final int user_info_settings 		=	0x7f07026c;
        public static final int user_setting_about_us 		=	0x7f0701e1;
        public static final int user_setting_add_friend 		=	0x7f070277;
        public static final int user_setting_allow_add_friend 		=	0x7f0701e4;
        public static final int user_setting_auto_add_friend 		=	0x7f0701e5;
        public static final int user_setting_city 		=	0x7f070444;
        public static final int user_setting_function_setting 		=	0x7f0701e6;
        public static final int user_setting_help 		=	0x7f0701e3;
        public static final int user_setting_myhomepage 		=	0x7f0701e7;
        public static final int user_setting_myhomepage_city 		=	0x7f0701e9;
        public static final int user_setting_myhomepage_name 		=	0x7f0701e8;
        public static final int user_setting_recommend 		=	0x7f070331;
        public static final int user_setting_recommendations 		=	0x7f0701e0;
        public static final int user_setting_update_version 		=	0x7f0701e2;
        public static final int username 		=	0x7f07014d;
        public static final int username_contain_special_character 		=	0x7f070497;
        public static final int ver_code_error 		=	0x7f0701a3;
        public static final int verify_account_et_pwd_hint 		=	0x7f070381;
        public static final int verify_email 		=	0x7f0702b9;
        public static final int verify_et_account_hint 		=	0x7f070380;
        public static final int verify_pincode_tips 		=	0x7f070172;
        public static final int verify_your_vic_account 		=	0x7f07037f;
        public static final int version 		=	0x7f0703b5;
        public static final int version_OK 		=	0x7f0703b6;
        public static final int vic 		=	0x7f0702f0;
        public static final int vicBegin_Tv_ONE 		=	0x7f07039a;
        public static final int vicBegin_Tv_Two 		=	0x7f07039b;
        public static final int view_frd		=	0x7f07031e;
        public static final int view_group_action_label 		=	0x7f0703c2;
        public static final int view_profile		=	0x7f07006a;
        public static final int voice		=	0x7f07037c;
        public static final int waitText		=	0x7f070101;
        public static final int wait_dialog_text		=	0x7f070264;
        public static final int wait_verify_email		=	0x7f0702b2;
        public static final int waiting 		=	0x7f0701a2;
        public static final int webview_copied_to_clipboard 		=	0x7f0704c0;
        public static final int webview_copy_url		=	0x7f0704bd;
        public static final int webview_open_with_browser 		=	0x7f0704be;
        public static final int webview_refresh 		=	0x7f0704bf;
        public static final int weibosdk_login 		=	0x7f0703fa;
        public static final int weibosdk_toast_auth_canceled 		=	0x7f0703fb;
        public static final int weibosdk_toast_auth_failed 		=	0x7f0703f9;
        public static final int width		=	0x7f07006c;
        public static final int xlistview_footer_hint_normal 		=	0x7f0700a4;
        public static final int xlistview_footer_hint_ready 		=	0x7f0700a5;
        public static final int xlistview_header_hint_loading 		=	0x7f0700a2;
        public static final int xlistview_header_hint_normal 		=	0x7f0700a0;
        public static final int xlistview_header_hint_ready 		=	0x7f0700a1;
        public static final int xlistview_header_last 		=	0x7f07027a;
        public static final int xlistview_header_last_time 		=	0x7f0700a3;
        public static final int xlistview_header_recent_update 		=	0x7f07027d;
        public static final int xmpp_add_friend_and_call 		=	0x7f0701ad;
        public static final int xmpp_add_friend_by_zxing		=	0x7f07029b;
        public static final int xmpp_add_friend_my_zxing		=	0x7f07029c;
        public static final int xmpp_application_location_false 		=	0x7f070279;
        public static final int xmpp_application_no_net		=	0x7f070278;
        public static final int xmpp_camera		=	0x7f0701c0;
        public static final int xmpp_card_message		=	0x7f0701b2;
        public static final int xmpp_chat		=	0x7f0701c2;
        public static final int xmpp_chat_select_friend		=	0x7f0701cf;
        public static final int xmpp_chat_setup_add		=	0x7f0701cd;
        public static final int xmpp_chat_setup_addfriend 		=	0x7f0701ca;
        public static final int xmpp_chat_setup_delete_chathistory		=	0x7f0701ce;
        public static final int xmpp_chat_setup_favorites		=	0x7f0701cc;
        public static final int xmpp_chat_setup_updatename 		=	0x7f0701cb;
        public static final int xmpp_favorite_input_password 		=	0x7f0701c7;
        public static final int xmpp_favorite_input_password_again 		=	0x7f0701c8;
        public static final int xmpp_favorite_set_password 		=	0x7f0701c9;
        public static final int xmpp_input_psw		=	0x7f0701c3;
        public static final int xmpp_input_psw_again 		=	0x7f0701c5;
        public static final int xmpp_input_wrong_psw 		=	0x7f0701c4;
        public static final int xmpp_input_wrong_psw_two 		=	0x7f0701c6;
        public static final int xmpp_location_message 		=	0x7f0701b3;
        public static final int xmpp_new_chat_card		=	0x7f0701d2;
        public static final int xmpp_new_chat_clear_chathistory 		=	0x7f0701d5;
        public static final int xmpp_new_chat_contant_nofriend 		=	0x7f0701d3;
        public static final int xmpp_new_chat_day		=	0x7f0701d7;
        public static final int xmpp_new_chat_dialed_call		=	0x7f0701dc;
        public static final int xmpp_new_chat_missed_call		=	0x7f0701de;
        public static final int xmpp_new_chat_month		=	0x7f0701d6;
        public static final int xmpp_new_chat_no_location 		=	0x7f0701d9;
        public static final int xmpp_new_chat_no_network 		=	0x7f0701da;
        public static final int xmpp_new_chat_nofriend		=	0x7f0701d0;
        public static final int xmpp_new_chat_received_call		=	0x7f0701dd;
        public static final int xmpp_new_chat_recording_message		=	0x7f0701db;
        public static final int xmpp_new_chat_say_something 		=	0x7f0701d8;
        public static final int xmpp_new_chat_send_nothing 		=	0x7f0701d4;
        public static final int xmpp_new_chat_share_friend		=	0x7f0701d1;
        public static final int xmpp_no_call		=	0x7f0701ac;
        public static final int xmpp_no_other		=	0x7f0701ab;
        public static final int xmpp_not_open		=	0x7f0701c1;
        public static final int xmpp_not_open_now		=	0x7f0701b5;
        public static final int xmpp_picture		=	0x7f0701bf;
        public static final int xmpp_picture_message 		=	0x7f0701b0;
        public static final int xmpp_picture_select 		=	0x7f0701be;
        public static final int xmpp_recording_begin		=	0x7f0701b4;
        public static final int xmpp_recording_message 		=	0x7f0701af;
        public static final int xmpp_recording_time_cancel 		=	0x7f0701b8;
        public static final int xmpp_recording_time_card		=	0x7f0701bc;
        public static final int xmpp_recording_time_loaction 		=	0x7f0701bb;
        public static final int xmpp_recording_time_map 		=	0x7f0701bd;
        public static final int xmpp_recording_time_picture 		=	0x7f0701b9;
        public static final int xmpp_recording_time_present 		=	0x7f0704b3;
        public static final int xmpp_recording_time_send 		=	0x7f0701b7;
        public static final int xmpp_recording_time_video 		=	0x7f0701ba;
        public static final int xmpp_recording_time_zero 		=	0x7f0701b6;
        public static final int xmpp_text_message		=	0x7f0701ae;
        public static final int xmpp_video_message		=	0x7f0701b1;
        public static final int year		=	0x7f070309;
        public static final int yesterday		=	0x7f07027f;
        public static final int yourComment		=	0x7f07041d;
        public static final int your_order_information 		=	0x7f07049b;
    }


    public static final class style {
        public static final int AppBaseTheme		=	0x7f0a0000;
        public static final int AppTheme		=	0x7f0a0001;
        public static final int Default		=	0x7f0a0004;
        public static final int Dialog		=	0x7f0a000e;
        public static final int Dialog_BackgroundTransparent		=	0x7f0a0003;
        public static final int Dialog_Fullscreen		=	0x7f0a000d;
        public static final int FullScreen		=	0x7f0a0006;
        public static final int NetworkHintText		=	0x7f0a000c;
        public static final int NoTitle		=	0x7f0a0005;
        public static final int SelectCountryDlg		=	0x7f0a000b;
        public static final int TextView_chat_bottom		=	0x7f0a000a;
        public static final int TextView_homepage		=	0x7f0a0007;
        public static final int TextView_homepage_name		=	0x7f0a0008;
        public static final int TextView_homepage_namebottm		=	0x7f0a0009;
        public static final int Theme_UMDefault		=	0x7f0a001b;
        public static final int Theme_UMDialog		=	0x7f0a001a;
        public static final int Transparent		=	0x7f0a000f;
        public static final int hwpush_NoActionBar		=	0x7f0a0002;
        public static final int scratchTransparent		=	0x7f0a0010;
        public static final int styleName		=	0x7f0a0011;
        public static final int umeng_socialize_action_bar_item_im		=	0x7f0a0013;
        public static final int umeng_socialize_action_bar_item_tv		=	0x7f0a0014;
        public static final int umeng_socialize_action_bar_itemlayout 		=	0x7f0a0012;
        public static final int umeng_socialize_dialog_anim_fade		=	0x7f0a0018;
        public static final int umeng_socialize_dialog_animations		=	0x7f0a0017;
        public static final int umeng_socialize_divider		=	0x7f0a001c;
        public static final int umeng_socialize_edit_padding		=	0x7f0a001e;
        public static final int umeng_socialize_list_item		=	0x7f0a001d;
        public static final int umeng_socialize_popup_dialog		=	0x7f0a0016;
        public static final int umeng_socialize_popup_dialog_anim		=	0x7f0a0015;
        public static final int umeng_socialize_shareboard_animation		=	0x7f0a0019;
    }

    public static final class styleable {
        public static final int CompoundButton_android_button		=	0x00000000;
        public static final int Gallery_android_galleryItemBackground		=	0x00000000;
        public static final int MultiDirectionSlidingDrawer_allowSingleTap		=	0x00000005;
        public static final int MultiDirectionSlidingDrawer_animateOnClick		=	0x00000006;
        public static final int MultiDirectionSlidingDrawer_bottomOffset		=	0x00000003;
        public static final int MultiDirectionSlidingDrawer_content		=	0x00000002;
        public static final int MultiDirectionSlidingDrawer_direction		=	0x00000000;
        public static final int MultiDirectionSlidingDrawer_handle		=	0x00000001;
        public static final int MultiDirectionSlidingDrawer_topOffset		=	0x00000004;
        public static final int PagerSlidingTabStrip_dividerColor		=	0x00000002;
        public static final int PagerSlidingTabStrip_dividerPadding		=	0x00000005;
        public static final int PagerSlidingTabStrip_indicatorColor		=	0x00000000;
        public static final int PagerSlidingTabStrip_indicatorHeight		=	0x00000003;
        public static final int PagerSlidingTabStrip_scrollOffset		=	0x00000007;
        public static final int PagerSlidingTabStrip_shouldExpand		=	0x00000009;
        public static final int PagerSlidingTabStrip_tabBackground		=	0x00000008;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight		=	0x00000006;
        public static final int PagerSlidingTabStrip_textAllCaps		=	0x0000000a;
        public static final int PagerSlidingTabStrip_underlineColor		=	0x00000001;
        public static final int PagerSlidingTabStrip_underlineHeight		=	0x00000004;
        public static final int PullToRefresh_ptrAdapterViewBackground		=	0x00000010;
        public static final int PullToRefresh_ptrAnimationStyle		=	0x0000000c;
        public static final int PullToRefresh_ptrDrawable		=	0x00000006;
        public static final int PullToRefresh_ptrDrawableBottom		=	0x00000012;
        public static final int PullToRefresh_ptrDrawableEnd		=	0x00000008;
        public static final int PullToRefresh_ptrDrawableStart		=	0x00000007;
        public static final int PullToRefresh_ptrDrawableTop		=	0x00000011;
        public static final int PullToRefresh_ptrHeaderBackground		=	0x00000001;
        public static final int PullToRefresh_ptrHeaderSubTextColor		=	0x00000003;
        public static final int PullToRefresh_ptrHeaderTextAppearance		=	0x0000000a;
        public static final int PullToRefresh_ptrHeaderTextColor		=	0x00000002;
        public static final int PullToRefresh_ptrListViewExtrasEnabled		=	0x0000000e;
        public static final int PullToRefresh_ptrMode		=	0x00000004;
        public static final int PullToRefresh_ptrOverScroll		=	0x00000009;
        public static final int PullToRefresh_ptrRefreshableViewBackground		=	0x00000000;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling		=	0x0000000f;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled		=	0x0000000d;
        public static final int PullToRefresh_ptrShowIndicator		=	0x00000005;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance		=	0x0000000b;
        public static final int SlidingLayer_closeOnTapEnabled		=	0x00000002;
        public static final int SlidingLayer_offsetWidth		=	0x00000004;
        public static final int SlidingLayer_openOnTapEnabled		=	0x00000003;
        public static final int SlidingLayer_shadowDrawable		=	0x00000000;
        public static final int SlidingLayer_shadowWidth		=	0x00000001;
        public static final int SlidingLayer_stickTo		=	0x00000005;
        public static final int StaggeredGridView_column_count		=	0x00000000;
        public static final int StaggeredGridView_column_count_landscape		=	0x00000002;
        public static final int StaggeredGridView_column_count_portrait		=	0x00000001;
        public static final int StaggeredGridView_grid_paddingBottom		=	0x00000007;
        public static final int StaggeredGridView_grid_paddingLeft		=	0x00000004;
        public static final int StaggeredGridView_grid_paddingRight		=	0x00000005;
        public static final int StaggeredGridView_grid_paddingTop		=	0x00000006;
        public static final int StaggeredGridView_item_margin		=	0x00000003;
        public static final int Switch_switchMinHeight		=	0x00000002;
        public static final int Switch_switchMinWidth		=	0x00000009;
        public static final int Switch_switchPadding		=	0x0000000a;
        public static final int Switch_switchTextAppearance		=	0x00000008;
        public static final int Switch_textOff		=	0x00000006;
        public static final int Switch_textOn		=	0x00000005;
        public static final int Switch_thumb		=	0x00000003;
        public static final int Switch_thumbTextPadding		=	0x00000007;
        public static final int Switch_track		=	0x00000004;
        public static final int Switch_trackOff		=	0x00000001;
        public static final int Switch_trackOn		=	0x00000000;
        public static final int TextAppearance_textColor		=	0x00000000;
        public static final int TextAppearance_textColorHighlight		=	0x00000004;
        public static final int TextAppearance_textColorHint		=	0x00000005;
        public static final int TextAppearance_textColorLink		=	0x00000006;
        public static final int TextAppearance_textSize		=	0x00000001;
        public static final int TextAppearance_textStyle		=	0x00000002;
        public static final int TextAppearance_typeface		=	0x00000003;

        public static final int[]                    CompoundButton = {
            0x01010107
        };
        public static final int[]                    Gallery = {
            0x0101004c
        };
        public static final int[]                    MultiDirectionSlidingDrawer = {
                0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
                0x7f01003d, 0x7f01003e, 0x7f01003f
        };
        public static final int[]                    PagerSlidingTabStrip = {
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025
        };
        public static final int[]                    PullToRefresh = {
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
                0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
                0x7f010018, 0x7f010019, 0x7f01001a
        };
        public static final int[]                    SlidingLayer = {
                0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
                0x7f010044, 0x7f010045
        };
        public static final int[]                    StaggeredGridView = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int[]                    Switch = {
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
                0x7f01002f, 0x7f010030, 0x7f010031
        };
        public static final int[]                    TextAppearance = {
                0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
                0x7f010036, 0x7f010037, 0x7f010038
        };
    }
}
