package hram.recipe;

public final class R {
    public static final class anim {
        public static final int side_navigation_fade_in=0x7f040000;
        public static final int side_navigation_fade_out=0x7f040001;
        public static final int side_navigation_in_from_left=0x7f040002;
        public static final int side_navigation_out_to_left=0x7f040003;
        public static final int slide_in_from_bottom=0x7f040004;
        public static final int slide_in_from_top=0x7f040005;
        public static final int slide_out_to_bottom=0x7f040006;
        public static final int slide_out_to_top=0x7f040007;
    }
    public static final class array {
        public static final int db_urls_array1=0x7f0e0000;
        public static final int food_additive_titles=0x7f0e0003;
        public static final int tools_descriptions=0x7f0e0002;
        public static final int tools_titles=0x7f0e0001;
    }
    public static final class attr {
        public static final int centered=0x7f01000d;
        public static final int circlePageIndicatorStyle=0x7f01000b;
        public static final int clipPadding=0x7f010014;
        public static final int fillColor=0x7f01000e;
        public static final int footerColor=0x7f010015;
        public static final int footerIndicatorHeight=0x7f010018;
        public static final int footerIndicatorStyle=0x7f010017;
        public static final int footerIndicatorUnderlinePadding=0x7f010019;
        public static final int footerLineHeight=0x7f010016;
        public static final int footerPadding=0x7f01001a;
        public static final int orientation=0x7f01000f;
        public static final int ptrAdapterViewBackground=0x7f010000;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextAppearance=0x7f010008;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrMode=0x7f010004;
        public static final int ptrOverScroll=0x7f010007;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrSubHeaderTextAppearance=0x7f010009;
        public static final int radius=0x7f010010;
        public static final int selectedBold=0x7f01001c;
        public static final int selectedColor=0x7f01001b;
        public static final int snap=0x7f010011;
        public static final int strokeColor=0x7f010012;
        public static final int strokeWidth=0x7f010013;
        public static final int textColor=0x7f01001d;
        public static final int textSize=0x7f01001e;
        public static final int title=0x7f01000a;
        public static final int titlePadding=0x7f01001f;
        public static final int titlePageIndicatorStyle=0x7f01000c;
        public static final int topPadding=0x7f010020;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f0b0000;
        public static final int default_circle_indicator_snap=0x7f0b0001;
        public static final int default_title_indicator_selected_bold=0x7f0b0002;
    }
    public static final class color {
        public static final int accent_1=0x7f0a0006;
        public static final int actionbar_background_end=0x7f0a0003;
        public static final int actionbar_background_item_pressed_end=0x7f0a0005;
        public static final int actionbar_background_item_pressed_start=0x7f0a0004;
        public static final int actionbar_background_start=0x7f0a0002;
        public static final int actionbar_separator=0x7f0a0000;
        public static final int actionbar_title=0x7f0a0001;
        public static final int background_1=0x7f0a0008;
        public static final int default_circle_indicator_fill_color=0x7f0a0011;
        public static final int default_circle_indicator_stroke_color=0x7f0a0012;
        public static final int default_title_indicator_footer_color=0x7f0a0013;
        public static final int default_title_indicator_selected_color=0x7f0a0014;
        public static final int default_title_indicator_text_color=0x7f0a0015;
        public static final int help_button_view=0x7f0a000b;
        public static final int help_view=0x7f0a000a;
        public static final int hyperlink=0x7f0a0007;
        public static final int login_header_text=0x7f0a0010;
        public static final int side_navigation_background=0x7f0a000c;
        public static final int side_navigation_item_text_color=0x7f0a000f;
        public static final int side_navigation_list_divider_color=0x7f0a000e;
        public static final int side_navigation_outside_background=0x7f0a000d;
        public static final int transparent=0x7f0a0009;
    }
    public static final class dimen {
        public static final int actionbar_compat_height=0x7f080014;
        public static final int actionbar_height=0x7f080010;
        public static final int actionbar_item_height=0x7f080011;
        public static final int actionbar_item_width=0x7f080012;
        public static final int body_padding_large=0x7f080022;
        public static final int body_padding_medium=0x7f080021;
        public static final int colorstrip_height=0x7f080013;
        public static final int default_circle_indicator_radius=0x7f080006;
        public static final int default_circle_indicator_stroke_width=0x7f080007;
        public static final int default_title_indicator_clip_padding=0x7f080008;
        public static final int default_title_indicator_footer_indicator_height=0x7f08000a;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f08000b;
        public static final int default_title_indicator_footer_line_height=0x7f080009;
        public static final int default_title_indicator_footer_padding=0x7f08000c;
        public static final int default_title_indicator_text_size=0x7f08000d;
        public static final int default_title_indicator_title_padding=0x7f08000e;
        public static final int default_title_indicator_top_padding=0x7f08000f;
        public static final int header_footer_internal_padding=0x7f080005;
        public static final int header_footer_left_right_padding=0x7f080003;
        public static final int header_footer_top_bottom_padding=0x7f080004;
        public static final int indicator_corner_radius=0x7f080001;
        public static final int indicator_internal_padding=0x7f080002;
        public static final int indicator_right_padding=0x7f080000;
        public static final int schedule_header_padding=0x7f080018;
        public static final int schedule_hour_height=0x7f080019;
        public static final int schedule_label_header_width=0x7f08001a;
        public static final int schedule_label_padding=0x7f08001b;
        public static final int side_navigation_item_image_height=0x7f08002d;
        public static final int side_navigation_item_image_padding=0x7f08002f;
        public static final int side_navigation_item_image_width=0x7f08002e;
        public static final int side_navigation_item_padding_leftright=0x7f08002c;
        public static final int side_navigation_item_padding_topbottom=0x7f08002b;
        public static final int side_navigation_item_text_padding_left=0x7f080031;
        public static final int side_navigation_item_text_size=0x7f080030;
        public static final int side_navigation_width=0x7f08002a;
        public static final int speaker_image_padding=0x7f080028;
        public static final int speaker_image_size=0x7f080027;
        public static final int star_button_padding=0x7f08001c;
        public static final int tab_height=0x7f08001d;
        public static final int tab_side_padding=0x7f08001e;
        public static final int text_size_large=0x7f080025;
        public static final int text_size_medium=0x7f080024;
        public static final int text_size_small=0x7f080023;
        public static final int text_size_xlarge=0x7f080026;
        public static final int track_icon_padding=0x7f080020;
        public static final int track_icon_width=0x7f08001f;
        public static final int vendor_image_size=0x7f080029;
        public static final int whats_on_button_right_padding=0x7f080017;
        public static final int whats_on_height=0x7f080015;
        public static final int whats_on_item_padding=0x7f080016;
    }
    public static final class drawable {
        public static final int abs__tab_indicator_holo=0x7f020000;
        public static final int abs__tab_selected_focused_holo=0x7f020001;
        public static final int abs__tab_selected_holo=0x7f020002;
        public static final int abs__tab_selected_pressed_holo=0x7f020003;
        public static final int abs__tab_unselected_focused_holo=0x7f020004;
        public static final int abs__tab_unselected_holo=0x7f020005;
        public static final int abs__tab_unselected_pressed_holo=0x7f020006;
        public static final int act_delete=0x7f020007;
        public static final int actionbar_back_indicator=0x7f020008;
        public static final int actionbar_background=0x7f020009;
        public static final int actionbar_btn=0x7f02000a;
        public static final int actionbar_btn_normal=0x7f02000b;
        public static final int actionbar_btn_pressed=0x7f02000c;
        public static final int appwidget_bg=0x7f02000d;
        public static final int arrow_down=0x7f02000e;
        public static final int arrow_up=0x7f02000f;
        public static final int background_noise=0x7f020010;
        public static final int background_noise_tile=0x7f020011;
        public static final int background_white=0x7f020012;
        public static final int background_white_tile=0x7f020013;
        public static final int border_default=0x7f020014;
        public static final int course_folder=0x7f020015;
        public static final int course_item=0x7f020016;
        public static final int ctt_ic=0x7f020017;
        public static final int ctt_null=0x7f020018;
        public static final int default_ptr_drawable=0x7f020019;
        public static final int divider_vertical_dark_opaque=0x7f02001a;
        public static final int document_save=0x7f02001b;
        public static final int favorite_short_off=0x7f02001c;
        public static final int favorite_short_on=0x7f02001d;
        public static final int floppy=0x7f02001e;
        public static final int gtk_apply=0x7f02001f;
        public static final int gtk_clear=0x7f020020;
        public static final int gtk_edit=0x7f020021;
        public static final int gtk_goto_last_ltr=0x7f020022;
        public static final int home_btn_courses=0x7f020023;
        public static final int home_btn_courses_default=0x7f020024;
        public static final int home_btn_courses_pressed=0x7f020025;
        public static final int home_btn_courses_selected=0x7f020026;
        public static final int home_btn_list=0x7f020027;
        public static final int home_btn_recipes_default=0x7f020028;
        public static final int home_btn_recipes_pressed=0x7f020029;
        public static final int home_btn_recipes_selected=0x7f02002a;
        public static final int home_btn_search=0x7f02002b;
        public static final int home_btn_search_default=0x7f02002c;
        public static final int home_btn_search_pressed=0x7f02002d;
        public static final int home_btn_search_selected=0x7f02002e;
        public static final int home_btn_starred=0x7f02002f;
        public static final int home_btn_starred_default=0x7f020030;
        public static final int home_btn_starred_pressed=0x7f020031;
        public static final int home_btn_starred_selected=0x7f020032;
        public static final int home_btn_tools=0x7f020033;
        public static final int home_btn_tools_default=0x7f020034;
        public static final int home_btn_tools_pressed=0x7f020035;
        public static final int home_btn_tools_selected=0x7f020036;
        public static final int ic_menu_preferences=0x7f020037;
        public static final int ic_menu_search=0x7f020038;
        public static final int ic_title_basket=0x7f020039;
        public static final int ic_title_checked=0x7f02003a;
        public static final int ic_title_export_default=0x7f02003b;
        public static final int ic_title_fav_off=0x7f02003c;
        public static final int ic_title_fav_on=0x7f02003d;
        public static final int ic_title_home_default=0x7f02003e;
        public static final int ic_title_search_default=0x7f02003f;
        public static final int ic_title_share_default=0x7f020040;
        public static final int ic_title_unchecked=0x7f020041;
        public static final int icon=0x7f020042;
        public static final int image_bg=0x7f020043;
        public static final int indicator_bg_bottom=0x7f020044;
        public static final int indicator_bg_top=0x7f020045;
        public static final int load=0x7f020046;
        public static final int no_ads=0x7f020047;
        public static final int ps_01=0x7f020048;
        public static final int ps_01g=0x7f020049;
        public static final int ps_02=0x7f02004a;
        public static final int ps_02g=0x7f02004b;
        public static final int ps_03=0x7f02004c;
        public static final int ps_03g=0x7f02004d;
        public static final int ps_04=0x7f02004e;
        public static final int ps_04g=0x7f02004f;
        public static final int ps_05=0x7f020050;
        public static final int ps_05g=0x7f020051;
        public static final int ps_06=0x7f020052;
        public static final int ps_06g=0x7f020053;
        public static final int ps_07=0x7f020054;
        public static final int ps_07g=0x7f020055;
        public static final int ps_08=0x7f020056;
        public static final int ps_08g=0x7f020057;
        public static final int ps_09=0x7f020058;
        public static final int ps_09g=0x7f020059;
        public static final int ps_10=0x7f02005a;
        public static final int ps_10g=0x7f02005b;
        public static final int search_by_ingridient=0x7f02005c;
        public static final int side_navigation_shadow=0x7f02005d;
        public static final int ti_about=0x7f02005e;
        public static final int ti_basket=0x7f02005f;
        public static final int ti_clear=0x7f020060;
        public static final int ti_export=0x7f020061;
        public static final int ti_feedback=0x7f020062;
        public static final int ti_food_additive=0x7f020063;
        public static final int ti_import=0x7f020064;
        public static final int ti_sync=0x7f020065;
        public static final int ti_timer=0x7f020066;
        public static final int widget_icon=0x7f020067;
        public static final int widget_purple=0x7f020068;
        public static final int widget_search=0x7f020069;
        public static final int widget_voice_search=0x7f02006a;
    }
    public static final class id {
        public static final int actionbar=0x7f07001a;
        public static final int actionbar_actions=0x7f070016;
        public static final int actionbar_home=0x7f070011;
        public static final int actionbar_home_bg=0x7f070013;
        public static final int actionbar_home_btn=0x7f070014;
        public static final int actionbar_home_is_back=0x7f070015;
        public static final int actionbar_home_logo=0x7f070012;
        public static final int actionbar_item=0x7f070019;
        public static final int actionbar_progress=0x7f070017;
        public static final int actionbar_title=0x7f070018;
        public static final int autocomplete_ingridient=0x7f070043;
        public static final int back_button=0x7f07006f;
        public static final int both=0x7f070003;
        public static final int btAddIngridient=0x7f070044;
        public static final int btAddToBasket=0x7f07001c;
        public static final int btGoBy=0x7f07003a;
        public static final int btGoToSite=0x7f070059;
        public static final int btImagesDelete=0x7f070023;
        public static final int btImagesRefresh=0x7f070022;
        public static final int btLogin=0x7f070041;
        public static final int btOk=0x7f07006d;
        public static final int btOpenBrowser=0x7f07005a;
        public static final int btRecipesDelete=0x7f07002b;
        public static final int btRecipesRefresh=0x7f07002a;
        public static final int btReload=0x7f07004b;
        public static final int btRunExportImport=0x7f07002d;
        public static final int btSave=0x7f070050;
        public static final int btSendFeedback=0x7f070034;
        public static final int btStartSync=0x7f07004c;
        public static final int btTryAgen=0x7f07004f;
        public static final int cbChecked=0x7f070078;
        public static final int count=0x7f07007f;
        public static final int definition=0x7f070085;
        public static final int description=0x7f07006c;
        public static final int detail_info=0x7f070057;
        public static final int disabled=0x7f070000;
        public static final int done_button=0x7f070070;
        public static final int etDescription=0x7f070031;
        public static final int etEmail=0x7f070033;
        public static final int etTitle=0x7f07002f;
        public static final int faDscr=0x7f070065;
        public static final int faID=0x7f070063;
        public static final int faName=0x7f070064;
        public static final int fragment_dashboard=0x7f07003c;
        public static final int goByTitle=0x7f070037;
        public static final int gridview=0x7f070004;
        public static final int help_contents=0x7f07006e;
        public static final int home_btn_courses=0x7f070068;
        public static final int home_btn_ingridients=0x7f07006b;
        public static final int home_btn_list=0x7f070069;
        public static final int home_btn_search=0x7f07006a;
        public static final int home_btn_starred=0x7f070067;
        public static final int home_btn_tools=0x7f070066;
        public static final int home_root=0x7f07003b;
        public static final int horizontal=0x7f070007;
        public static final int imDelete=0x7f07007d;
        public static final int imDeleteLayout=0x7f07007c;
        public static final int image=0x7f070055;
        public static final int imageButton=0x7f070053;
        public static final int imageExist=0x7f070079;
        public static final int imageFav=0x7f070076;
        public static final int imageSaved=0x7f070077;
        public static final int imageSbS=0x7f070075;
        public static final int imageView=0x7f07005b;
        public static final int image_ps01=0x7f07008c;
        public static final int image_ps02=0x7f07008d;
        public static final int image_ps03=0x7f07008e;
        public static final int image_ps04=0x7f07008f;
        public static final int image_ps05=0x7f070090;
        public static final int image_ps06=0x7f070091;
        public static final int image_ps07=0x7f070092;
        public static final int image_ps08=0x7f070093;
        public static final int image_ps09=0x7f070094;
        public static final int image_ps10=0x7f070095;
        public static final int indicator=0x7f070035;
        public static final int info=0x7f07005d;
        public static final int infoName=0x7f070062;
        public static final int infoTitle=0x7f07005c;
        public static final int ingredientsTitle=0x7f07005e;
        public static final int ingredientsValue=0x7f07005f;
        public static final int ingridient=0x7f07007e;
        public static final int itemClear=0x7f07000d;
        public static final int itemDisableLock=0x7f07000e;
        public static final int itemOptions=0x7f07009b;
        public static final int ivDelete=0x7f070072;
        public static final int ivToolImage=0x7f070098;
        public static final int layoutIngridients=0x7f070045;
        public static final int layout_main=0x7f070042;
        public static final int liIngridients=0x7f070073;
        public static final int linearLayout1=0x7f070024;
        public static final int linearLayout2=0x7f070074;
        public static final int link_to_register=0x7f07003e;
        public static final int list=0x7f070080;
        public static final int listDIs=0x7f070058;
        public static final int listView=0x7f07002c;
        public static final int login=0x7f07003f;
        public static final int loginLayout=0x7f07003d;
        public static final int lvIngridients=0x7f07001b;
        public static final int lwTools=0x7f07004d;
        public static final int none=0x7f070009;
        public static final int panel=0x7f070056;
        public static final int password=0x7f070040;
        public static final int progressBar1=0x7f070049;
        public static final int pullDownFromTop=0x7f070001;
        public static final int pullUpFromBottom=0x7f070002;
        public static final int pull_to_refresh_image=0x7f070081;
        public static final int pull_to_refresh_listview=0x7f070046;
        public static final int pull_to_refresh_sub_text=0x7f070083;
        public static final int pull_to_refresh_text=0x7f070082;
        public static final int recipeID=0x7f07000c;
        public static final int recipeInfo=0x7f07000f;
        public static final int recipeTitle=0x7f070025;
        public static final int relativeLayout1=0x7f07001d;
        public static final int rlLoad=0x7f070047;
        public static final int rlReload=0x7f07004a;
        public static final int screen=0x7f070010;
        public static final int scrollview=0x7f070006;
        public static final int search=0x7f070052;
        public static final int shadow=0x7f070089;
        public static final int side_navigation_item_icon=0x7f07008a;
        public static final int side_navigation_item_text=0x7f07008b;
        public static final int side_navigation_listview=0x7f070088;
        public static final int side_navigation_menu=0x7f070087;
        public static final int side_navigation_outside_view=0x7f070086;
        public static final int stepsTitle=0x7f070060;
        public static final int stepsValue=0x7f070061;
        public static final int tabsLayout=0x7f070096;
        public static final int tabsText=0x7f070097;
        public static final int text=0x7f070054;
        public static final int textView1=0x7f070048;
        public static final int triangle=0x7f07000a;
        public static final int tvBasket=0x7f070038;
        public static final int tvDescription=0x7f070030;
        public static final int tvEmail=0x7f070032;
        public static final int tvImagesCount=0x7f07001e;
        public static final int tvImagesCountValue=0x7f07001f;
        public static final int tvImagesSize=0x7f070020;
        public static final int tvImagesSizeValue=0x7f070021;
        public static final int tvIngridient=0x7f070071;
        public static final int tvIngridientValue=0x7f07007a;
        public static final int tvRecipe=0x7f07007b;
        public static final int tvRecipesCount=0x7f070026;
        public static final int tvRecipesCountValue=0x7f070027;
        public static final int tvRecipesSize=0x7f070028;
        public static final int tvRecipesSizeValue=0x7f070029;
        public static final int tvSearche=0x7f070039;
        public static final int tvTitle=0x7f07002e;
        public static final int tvToolDescription=0x7f07009a;
        public static final int tvToolTitle=0x7f070099;
        public static final int underline=0x7f07000b;
        public static final int vertical=0x7f070008;
        public static final int viewpager=0x7f070036;
        public static final int voice_search=0x7f070051;
        public static final int webView1=0x7f07004e;
        public static final int webview=0x7f070005;
        public static final int word=0x7f070084;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0c0000;
        public static final int default_title_indicator_footer_indicator_style=0x7f0c0001;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_item=0x7f030001;
        public static final int activity_add_to_basket=0x7f030002;
        public static final int activity_basket=0x7f030003;
        public static final int activity_basket_by_recipes=0x7f030004;
        public static final int activity_basket_planar=0x7f030005;
        public static final int activity_clear=0x7f030006;
        public static final int activity_export_import=0x7f030007;
        public static final int activity_feedback=0x7f030008;
        public static final int activity_food_additive=0x7f030009;
        public static final int activity_go_by_pro=0x7f03000a;
        public static final int activity_home=0x7f03000b;
        public static final int activity_login=0x7f03000c;
        public static final int activity_search_by_ingridients=0x7f03000d;
        public static final int activity_sync=0x7f03000e;
        public static final int activity_tools=0x7f03000f;
        public static final int activity_viewpager=0x7f030010;
        public static final int activity_webview=0x7f030011;
        public static final int appwidget=0x7f030012;
        public static final int course_item=0x7f030013;
        public static final int course_panel=0x7f030014;
        public static final int detail_info=0x7f030015;
        public static final int di_ad=0x7f030016;
        public static final int di_go_to_site=0x7f030017;
        public static final int di_image=0x7f030018;
        public static final int di_info=0x7f030019;
        public static final int di_ingredients=0x7f03001a;
        public static final int di_steps=0x7f03001b;
        public static final int di_title=0x7f03001c;
        public static final int food_additive_item=0x7f03001d;
        public static final int fragment_dashboard=0x7f03001e;
        public static final int go_to_by_dialog=0x7f03001f;
        public static final int help=0x7f030020;
        public static final int ingridient_list_item=0x7f030021;
        public static final int item_basket_by_recipes=0x7f030022;
        public static final int item_book=0x7f030023;
        public static final int item_ingridient_to_basket=0x7f030024;
        public static final int item_loaded=0x7f030025;
        public static final int list_item=0x7f030026;
        public static final int main=0x7f030027;
        public static final int pull_to_refresh_header=0x7f030028;
        public static final int recipes_list_item=0x7f030029;
        public static final int recipes_list_item_image_only=0x7f03002a;
        public static final int result=0x7f03002b;
        public static final int side_navigation=0x7f03002c;
        public static final int side_navigation_item=0x7f03002d;
        public static final int splash=0x7f03002e;
        public static final int tabs_bg=0x7f03002f;
        public static final int tools_item=0x7f030030;
    }
    public static final class menu {
        public static final int options_menu=0x7f100000;
        public static final int preferences=0x7f100001;
        public static final int side_navigation_menu=0x7f100002;
        public static final int web_view_activity=0x7f100003;
    }
    public static final class plurals {
        public static final int search_results=0x7f0d0000;
    }
    public static final class raw {
        public static final int courses=0x7f060000;
        public static final int e100=0x7f060001;
        public static final int e200=0x7f060002;
        public static final int e300=0x7f060003;
        public static final int e400=0x7f060004;
        public static final int e500=0x7f060005;
        public static final int e600=0x7f060006;
        public static final int e900=0x7f060007;
        public static final int ingridients=0x7f060008;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f090016;
        public static final int adViewID=0x7f09004d;
        public static final int app_name=0x7f090006;
        public static final int bt_cancel=0x7f090045;
        public static final int bt_export=0x7f090043;
        public static final int bt_import=0x7f090044;
        public static final int btn_courses=0x7f09001a;
        public static final int btn_list=0x7f09001b;
        public static final int btn_news=0x7f090018;
        public static final int btn_search=0x7f09001d;
        public static final int btn_search_by_ingridients=0x7f09001e;
        public static final int btn_starred=0x7f090019;
        public static final int btn_tools=0x7f09001c;
        public static final int button_back=0x7f090058;
        public static final int button_done=0x7f090059;
        public static final int cache_delete=0x7f09005d;
        public static final int cache_images_count=0x7f09005e;
        public static final int cache_images_size=0x7f09005f;
        public static final int cache_recipes_count=0x7f090060;
        public static final int cache_recipes_size=0x7f090061;
        public static final int cache_refresh=0x7f09005c;
        public static final int cache_title_images=0x7f09005a;
        public static final int cache_title_recipes=0x7f09005b;
        public static final int db_error=0x7f09002d;
        public static final int di_share=0x7f090024;
        public static final int exp_file_no_found=0x7f09004a;
        public static final int exp_in_progress=0x7f09004b;
        public static final int exp_res_err=0x7f090047;
        public static final int exp_res_ok=0x7f090046;
        public static final int feedbackComment=0x7f09004f;
        public static final int feedbackCommentIsRequired=0x7f090053;
        public static final int feedbackEmail=0x7f090050;
        public static final int feedbackError=0x7f090054;
        public static final int feedbackSend=0x7f090051;
        public static final int feedbackSended=0x7f090052;
        public static final int feedbackTitle=0x7f09004e;
        public static final int format_expired=0x7f09006b;
        public static final int go_to_buy=0x7f090035;
        public static final int go_to_by_description=0x7f090034;
        public static final int go_to_by_title=0x7f090033;
        public static final int hint_ingridient=0x7f090017;
        public static final int imp_in_progress=0x7f09004c;
        public static final int imp_res_err=0x7f090049;
        public static final int imp_res_ok=0x7f090048;
        public static final int load_bd=0x7f09002a;
        public static final int load_page_progress=0x7f09003a;
        public static final int login_button_login=0x7f09006a;
        public static final int login_header_login=0x7f090067;
        public static final int login_header_password=0x7f090068;
        public static final int login_header_warning=0x7f090066;
        public static final int login_warning=0x7f090069;
        public static final int menu_clear=0x7f09003c;
        public static final int menu_disable_lock=0x7f09003d;
        public static final int menu_enable_lock=0x7f09003e;
        public static final int menu_preferences=0x7f09003b;
        public static final int menu_search=0x7f090009;
        public static final int no_results=0x7f09000c;
        public static final int no_sd=0x7f09002c;
        public static final int no_thanks=0x7f090030;
        public static final int package_name=0x7f090032;
        public static final int pr_category_memory=0x7f09003f;
        public static final int pr_db_on_sd=0x7f090040;
        public static final int pr_db_on_sd_summary=0x7f090042;
        public static final int pr_db_on_sd_title=0x7f090041;
        public static final int pro_ads=0x7f090038;
        public static final int pro_basket=0x7f090037;
        public static final int pro_search=0x7f090036;
        public static final int pro_sync=0x7f090039;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f090003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f090005;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f090004;
        public static final int pull_to_refresh_pull_label=0x7f090000;
        public static final int pull_to_refresh_refreshing_label=0x7f090002;
        public static final int pull_to_refresh_release_label=0x7f090001;
        public static final int rate=0x7f09002e;
        public static final int remind=0x7f09002f;
        public static final int saveToBasket=0x7f090055;
        public static final int saveToBasketError=0x7f090056;
        public static final int saveToBasketOK=0x7f090057;
        public static final int search_hint=0x7f090008;
        public static final int search_instructions=0x7f09000b;
        public static final int search_label=0x7f090007;
        public static final int settings_description=0x7f09000a;
        public static final int start_programm=0x7f090028;
        public static final int start_programm_from_sd=0x7f090029;
        public static final int sync_load=0x7f090063;
        public static final int sync_load_error=0x7f090064;
        public static final int sync_reload=0x7f090065;
        public static final int sync_start=0x7f090062;
        public static final int take_a_moment=0x7f090031;
        public static final int title_basket=0x7f090012;
        public static final int title_cync=0x7f090014;
        public static final int title_export=0x7f090010;
        public static final int title_import=0x7f090011;
        public static final int title_login=0x7f090015;
        public static final int title_memory=0x7f090013;
        public static final int title_recipes=0x7f09000d;
        public static final int title_search_by_ingridients=0x7f09000e;
        public static final int title_tools=0x7f09000f;
        public static final int tv_go_to=0x7f090022;
        public static final int tv_info=0x7f09001f;
        public static final int tv_ingredients=0x7f090020;
        public static final int tv_open=0x7f090023;
        public static final int tv_steps=0x7f090021;
        public static final int update_bd=0x7f09002b;
        public static final int vp_courses=0x7f090025;
        public static final int vp_favorites=0x7f090027;
        public static final int vp_recipes=0x7f090026;
    }
    public static final class style {
        public static final int ActionBar=0x7f0f0004;
        public static final int ActionBarHomeItem=0x7f0f0006;
        public static final int ActionBarHomeLogo=0x7f0f0007;
        public static final int ActionBarItem=0x7f0f0005;
        public static final int ActionBarProgressBar=0x7f0f0008;
        public static final int DashboardButton=0x7f0f0000;
        public static final int Theme_IOSched=0x7f0f0001;
        public static final int Theme_IOSched_Home=0x7f0f0002;
        public static final int Theme_IOSched_White=0x7f0f0003;
        public static final int Theme_PageIndicatorDefaults=0x7f0f0009;
        public static final int Widget_CirclePageIndicator=0x7f0f000a;
        public static final int Widget_TitlePageIndicator=0x7f0f000b;
        public static final int SetFeedbackTitles=0x7f0f000c;
    }
    public static final class styleable {
        public static final int[] ActionBar=new int[]{
            0x7f01000a
        };
        public static final int ActionBar_title=0;
        public static final int[] CirclePageIndicator=new int[]{
            0x7f01000d,
            0x7f01000e,
            0x7f01000f,
            0x7f010010,
            0x7f010011,
            0x7f010012,
            0x7f010013
        };
        public static final int CirclePageIndicator_centered=0;
        public static final int CirclePageIndicator_fillColor=1;
        public static final int CirclePageIndicator_orientation=2;
        public static final int CirclePageIndicator_radius=3;
        public static final int CirclePageIndicator_snap=4;
        public static final int CirclePageIndicator_strokeColor=5;
        public static final int CirclePageIndicator_strokeWidth=6;
        public static final int[] PullToRefresh=new int[]{
            0x7f010000,
            0x7f010001,
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009
        };
        public static final int PullToRefresh_ptrAdapterViewBackground=0;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=8;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=7;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=9;
        public static final int[] TitlePageIndicator=new int[]{
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017,
            0x7f010018,
            0x7f010019,
            0x7f01001a,
            0x7f01001b,
            0x7f01001c,
            0x7f01001d,
            0x7f01001e,
            0x7f01001f,
            0x7f010020
        };
        public static final int TitlePageIndicator_clipPadding=0;
        public static final int TitlePageIndicator_footerColor=1;
        public static final int TitlePageIndicator_footerIndicatorHeight=4;
        public static final int TitlePageIndicator_footerIndicatorStyle=3;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=5;
        public static final int TitlePageIndicator_footerLineHeight=2;
        public static final int TitlePageIndicator_footerPadding=6;
        public static final int TitlePageIndicator_selectedBold=8;
        public static final int TitlePageIndicator_selectedColor=7;
        public static final int TitlePageIndicator_textColor=9;
        public static final int TitlePageIndicator_textSize=10;
        public static final int TitlePageIndicator_titlePadding=11;
        public static final int TitlePageIndicator_topPadding=12;
        public static final int[] ViewPagerIndicator=new int[]{
            0x7f01000b,
            0x7f01000c
        };
        public static final int ViewPagerIndicator_circlePageIndicatorStyle=0;
        public static final int ViewPagerIndicator_titlePageIndicatorStyle=1;
    }
    public static final class xml {
        public static final int appwidget_info=0x7f050000;
        public static final int preferences=0x7f050001;
        public static final int searchable=0x7f050002;
    }
}
