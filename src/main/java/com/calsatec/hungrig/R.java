package com.calsatec.hungrig;

public final class R {
    public static final class array {
        public static final int venue_more=0x7f040000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int debug_mode=0x7f060000;
    }
    public static final class color {
        public static final int gradient_disabled_end=0x7f050005;
        public static final int gradient_disabled_start=0x7f050004;
        public static final int gradient_end=0x7f050003;
        public static final int gradient_start=0x7f050002;
        public static final int highlight=0x7f050000;
        public static final int highlight_transparent=0x7f050001;
    }
    public static final class drawable {
        public static final int bubble=0x7f020000;
        public static final int h_line=0x7f020001;
        public static final int header=0x7f020002;
        public static final int header_copy=0x7f020003;
        public static final int hungrig_icon=0x7f020004;
        public static final int ic_btn_search=0x7f020005;
        public static final int ic_menu_blocked_user=0x7f020006;
        public static final int ic_menu_goto=0x7f020007;
        public static final int ic_menu_info_details=0x7f020008;
        public static final int ic_menu_mapmode=0x7f020009;
        public static final int ic_menu_mylocation=0x7f02000a;
        public static final int ic_menu_view=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int icon_call=0x7f02000d;
        public static final int icon_camera=0x7f02000e;
        public static final int icon_camera_dark=0x7f02000f;
        public static final int icon_gallery=0x7f020010;
        public static final int icon_map=0x7f020011;
        public static final int icon_more=0x7f020012;
        public static final int icon_review=0x7f020013;
        public static final int icon_review_dark=0x7f020014;
        public static final int imageviewer_button_left=0x7f020015;
        public static final int imageviewer_button_right=0x7f020016;
        public static final int imageviewer_left=0x7f020017;
        public static final int imageviewer_left_down=0x7f020018;
        public static final int imageviewer_right=0x7f020019;
        public static final int imageviewer_right_down=0x7f02001a;
        public static final int mapmarker=0x7f02001b;
        public static final int rounded_button=0x7f02001c;
        public static final int roundrect=0x7f02001d;
        public static final int topbarbg=0x7f02001e;
        public static final int topbutton=0x7f02001f;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f090010;
        public static final int addressText=0x7f09002a;
        public static final int btn_call=0x7f09002d;
        public static final int btn_map=0x7f09002e;
        public static final int btn_more=0x7f09002f;
        public static final int bubbleText=0x7f090000;
        public static final int cityInput=0x7f090005;
        public static final int cityText=0x7f090004;
        public static final int createUserButton=0x7f09001d;
        public static final int date=0x7f090026;
        public static final int description=0x7f090025;
        public static final int descriptionInput=0x7f090009;
        public static final int descriptionText=0x7f090008;
        public static final int distanceText=0x7f090031;
        public static final int errorText=0x7f090011;
        public static final int headerLayout=0x7f090027;
        public static final int icon=0x7f090023;
        public static final int image=0x7f090013;
        public static final int imagesText=0x7f090028;
        public static final int leftButton=0x7f090017;
        public static final int listButton=0x7f090035;
        public static final int loginButton=0x7f09001c;
        public static final int loginLayout=0x7f09001a;
        public static final int loginText=0x7f09001b;
        public static final int mainlayout=0x7f09001e;
        public static final int mapButton=0x7f090034;
        public static final int nameText=0x7f090030;
        public static final int passwordAgainInput=0x7f09000f;
        public static final int passwordAgainText=0x7f09000e;
        public static final int passwordInput=0x7f09000d;
        public static final int passwordText=0x7f09000c;
        public static final int phoneText=0x7f09002b;
        public static final int photoPreview=0x7f090039;
        public static final int pickPhotoButton=0x7f090038;
        public static final int progressBar=0x7f090014;
        public static final int ratingBar=0x7f090001;
        public static final int ratingText=0x7f090022;
        public static final int reviewInput=0x7f090021;
        public static final int reviewText=0x7f090020;
        public static final int rightButton=0x7f090018;
        public static final int searchButton=0x7f090033;
        public static final int searchText=0x7f090032;
        public static final int sendButton=0x7f090012;
        public static final int takePhotoButton=0x7f090037;
        public static final int text=0x7f090016;
        public static final int topBar=0x7f09001f;
        public static final int topLayout=0x7f090015;
        public static final int topRow=0x7f09002c;
        public static final int uploadButton=0x7f090036;
        public static final int user=0x7f090024;
        public static final int userEmailInput=0x7f09000b;
        public static final int userEmailText=0x7f09000a;
        public static final int userNameInput=0x7f090003;
        public static final int userNameText=0x7f090002;
        public static final int userText=0x7f090019;
        public static final int venueText=0x7f090029;
        public static final int zipInput=0x7f090007;
        public static final int zipText=0x7f090006;
    }
    public static final class layout {
        public static final int bubble=0x7f030000;
        public static final int createuser=0x7f030001;
        public static final int imageviewer=0x7f030002;
        public static final int login=0x7f030003;
        public static final int loginbox=0x7f030004;
        public static final int mapview=0x7f030005;
        public static final int review=0x7f030006;
        public static final int row_header=0x7f030007;
        public static final int row_icon=0x7f030008;
        public static final int row_review=0x7f030009;
        public static final int row_text=0x7f03000a;
        public static final int row_venue_detail=0x7f03000b;
        public static final int row_venue_result=0x7f03000c;
        public static final int searchview=0x7f03000d;
        public static final int topbar=0x7f03000e;
        public static final int upload_photo=0x7f03000f;
        public static final int venue=0x7f030010;
        public static final int venuelist=0x7f030011;
    }
    public static final class string {
        public static final int about=0x7f07000e;
        public static final int app_name=0x7f070001;
        public static final int ga_code=0x7f070002;
        public static final int hello=0x7f070000;
        public static final int map_key_debug=0x7f070003;
        public static final int map_key_release=0x7f070004;
        public static final int photo_not_logged_in=0x7f070017;
        public static final int photo_uploaded=0x7f070018;
        public static final int progress_createuser=0x7f07000d;
        public static final int progress_getting_location=0x7f070007;
        public static final int progress_getting_venue=0x7f07000a;
        public static final int progress_getting_venues=0x7f070008;
        public static final int progress_loading_generic=0x7f070006;
        public static final int progress_login=0x7f07000c;
        public static final int progress_sending_image=0x7f07000b;
        public static final int progress_sending_review=0x7f070009;
        public static final int progress_title=0x7f070005;
        public static final int rate_empty=0x7f07000f;
        public static final int rate_five=0x7f070014;
        public static final int rate_four=0x7f070013;
        public static final int rate_logged_in=0x7f070016;
        public static final int rate_not_logged_in=0x7f070015;
        public static final int rate_one=0x7f070010;
        public static final int rate_three=0x7f070012;
        public static final int rate_two=0x7f070011;
    }
    public static final class style {
        public static final int HungrigTheme=0x7f080000;
    }
}
