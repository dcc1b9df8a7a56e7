package daldenix.touchgrid;

public final class R {
    public static final class anim {
        public static final int leftbtn_anim=0x7f040000;
        public static final int logo_anim=0x7f040001;
        public static final int menu_btn_anim=0x7f040002;
        public static final int mission_btn=0x7f040003;
        public static final int mission_btn1=0x7f040004;
        public static final int mission_btn2=0x7f040005;
        public static final int mission_btn3=0x7f040006;
        public static final int mission_btn4=0x7f040007;
        public static final int popup_hide=0x7f040008;
        public static final int popup_show=0x7f040009;
        public static final int rightbtn_anim=0x7f04000a;
        public static final int tut_arrow_anim=0x7f04000b;
        public static final int tut_red_anim=0x7f04000c;
        public static final int tut_yellow_anim=0x7f04000d;
        public static final int welcome_start_anim1=0x7f04000e;
        public static final int welcome_start_anim2=0x7f04000f;
        public static final int welcome_start_hide=0x7f040010;
    }
    public static final class attr {
        /**  AdMob ad view attributes 
         */
        public static final int backgroundColor = 0x7f010000;
        public static final int primaryTextColor = 0x7f010001;
        public static final int secondaryTextColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
    }
    public static final class dimen {
        /**  Default screen margins. 
         */
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int aboutus_facebook0=0x7f020000;
        public static final int aboutus_facebook1=0x7f020001;
        public static final int aboutus_website0=0x7f020002;
        public static final int aboutus_website1=0x7f020003;
        public static final int ad_close=0x7f020004;
        public static final int arrow_anim_l1=0x7f020005;
        public static final int arrow_anim_l2=0x7f020006;
        public static final int arrow_anim_l3=0x7f020007;
        public static final int arrow_anim_l4=0x7f020008;
        public static final int arrow_anim_l5=0x7f020009;
        public static final int arrow_anim_l6=0x7f02000a;
        public static final int arrow_anim_r1=0x7f02000b;
        public static final int arrow_anim_r2=0x7f02000c;
        public static final int arrow_anim_r3=0x7f02000d;
        public static final int arrow_anim_r4=0x7f02000e;
        public static final int arrow_anim_r5=0x7f02000f;
        public static final int arrow_anim_r6=0x7f020010;
        public static final int bc1=0x7f020011;
        public static final int bc10=0x7f020012;
        public static final int bc11=0x7f020013;
        public static final int bc12=0x7f020014;
        public static final int bc13=0x7f020015;
        public static final int bc14=0x7f020016;
        public static final int bc15=0x7f020017;
        public static final int bc2=0x7f020018;
        public static final int bc3=0x7f020019;
        public static final int bc4=0x7f02001a;
        public static final int bc5=0x7f02001b;
        public static final int bc6=0x7f02001c;
        public static final int bc7=0x7f02001d;
        public static final int bc8=0x7f02001e;
        public static final int bc9=0x7f02001f;
        public static final int biggrid10_1=0x7f020020;
        public static final int biggrid10_2=0x7f020021;
        public static final int biggrid10_3=0x7f020022;
        public static final int biggrid10_4=0x7f020023;
        public static final int biggrid11_1=0x7f020024;
        public static final int biggrid11_2=0x7f020025;
        public static final int biggrid11_3=0x7f020026;
        public static final int biggrid11_4=0x7f020027;
        public static final int biggrid4_1=0x7f020028;
        public static final int biggrid4_2=0x7f020029;
        public static final int biggrid4_3=0x7f02002a;
        public static final int biggrid4_4=0x7f02002b;
        public static final int biggrid5_1=0x7f02002c;
        public static final int biggrid5_2=0x7f02002d;
        public static final int biggrid5_3=0x7f02002e;
        public static final int biggrid5_4=0x7f02002f;
        public static final int biggrid6_1=0x7f020030;
        public static final int biggrid6_2=0x7f020031;
        public static final int biggrid6_3=0x7f020032;
        public static final int biggrid6_4=0x7f020033;
        public static final int biggrid7_1=0x7f020034;
        public static final int biggrid7_2=0x7f020035;
        public static final int biggrid7_3=0x7f020036;
        public static final int biggrid7_4=0x7f020037;
        public static final int biggrid8_1=0x7f020038;
        public static final int biggrid8_2=0x7f020039;
        public static final int biggrid8_3=0x7f02003a;
        public static final int biggrid8_4=0x7f02003b;
        public static final int biggrid9_1=0x7f02003c;
        public static final int biggrid9_2=0x7f02003d;
        public static final int biggrid9_3=0x7f02003e;
        public static final int biggrid9_4=0x7f02003f;
        public static final int challenge_play_popup_best=0x7f020040;
        public static final int challenge_play_popup_bestmenu=0x7f020041;
        public static final int challenge_play_popup_finish=0x7f020042;
        public static final int challenge_play_popup_menu=0x7f020043;
        public static final int challenge_play_popup_start=0x7f020044;
        public static final int challenge_play_popup_startbg=0x7f020045;
        public static final int challenge_popupback_bg=0x7f020046;
        public static final int empty=0x7f020047;
        public static final int facebook=0x7f020048;
        public static final int freemode_lv_dot0=0x7f020049;
        public static final int freemode_lv_dot1=0x7f02004a;
        public static final int freemode_lv_left=0x7f02004b;
        public static final int freemode_lv_left0=0x7f02004c;
        public static final int freemode_lv_left1=0x7f02004d;
        public static final int freemode_lv_lv1btn0=0x7f02004e;
        public static final int freemode_lv_lv1btn1=0x7f02004f;
        public static final int freemode_lv_lv2btn0=0x7f020050;
        public static final int freemode_lv_lv2btn1=0x7f020051;
        public static final int freemode_lv_lv3btn0=0x7f020052;
        public static final int freemode_lv_lv3btn1=0x7f020053;
        public static final int freemode_lv_lv4btn0=0x7f020054;
        public static final int freemode_lv_lv4btn1=0x7f020055;
        public static final int freemode_lv_lv5btn0=0x7f020056;
        public static final int freemode_lv_lv5btn1=0x7f020057;
        public static final int freemode_lv_lv6btn0=0x7f020058;
        public static final int freemode_lv_lv6btn1=0x7f020059;
        public static final int freemode_lv_lv7btn0=0x7f02005a;
        public static final int freemode_lv_lv7btn1=0x7f02005b;
        public static final int freemode_lv_lv8btn0=0x7f02005c;
        public static final int freemode_lv_lv8btn1=0x7f02005d;
        public static final int freemode_lv_lvbtn1=0x7f02005e;
        public static final int freemode_lv_lvbtn2=0x7f02005f;
        public static final int freemode_lv_lvbtn3=0x7f020060;
        public static final int freemode_lv_lvbtn4=0x7f020061;
        public static final int freemode_lv_lvbtn5=0x7f020062;
        public static final int freemode_lv_lvbtn6=0x7f020063;
        public static final int freemode_lv_lvbtn7=0x7f020064;
        public static final int freemode_lv_lvbtn8=0x7f020065;
        public static final int freemode_lv_right=0x7f020066;
        public static final int freemode_lv_right0=0x7f020067;
        public static final int freemode_lv_right1=0x7f020068;
        public static final int freemode_lv_star=0x7f020069;
        public static final int freemode_lv_tick=0x7f02006a;
        public static final int freemode_play_popup_complete=0x7f02006b;
        public static final int freemode_play_popup_next=0x7f02006c;
        public static final int freemode_play_popup_perfect=0x7f02006d;
        public static final int freemode_play_popup_retry=0x7f02006e;
        public static final int freemode_play_popupback_back=0x7f02006f;
        public static final int freemode_play_popupback_bg=0x7f020070;
        public static final int freemode_play_popupback_menu=0x7f020071;
        public static final int freemode_play_popupback_restart=0x7f020072;
        public static final int freemode_play_popupback_resume=0x7f020073;
        public static final int freemode_play_tab1=0x7f020074;
        public static final int freemode_play_tab2=0x7f020075;
        public static final int freemode_play_tab3=0x7f020076;
        public static final int ic_launcher=0x7f020077;
        public static final int logo=0x7f020078;
        public static final int m10_0=0x7f020079;
        public static final int m10_1=0x7f02007a;
        public static final int m11_0=0x7f02007b;
        public static final int m11_1=0x7f02007c;
        public static final int m12_0=0x7f02007d;
        public static final int m12_1=0x7f02007e;
        public static final int m13_0=0x7f02007f;
        public static final int m13_1=0x7f020080;
        public static final int m14_0=0x7f020081;
        public static final int m14_1=0x7f020082;
        public static final int m15_0=0x7f020083;
        public static final int m15_1=0x7f020084;
        public static final int m16_0=0x7f020085;
        public static final int m16_1=0x7f020086;
        public static final int m17_0=0x7f020087;
        public static final int m17_1=0x7f020088;
        public static final int m18_0=0x7f020089;
        public static final int m18_1=0x7f02008a;
        public static final int m19_0=0x7f02008b;
        public static final int m19_1=0x7f02008c;
        public static final int m1_0=0x7f02008d;
        public static final int m1_1=0x7f02008e;
        public static final int m20_0=0x7f02008f;
        public static final int m20_1=0x7f020090;
        public static final int m21_0=0x7f020091;
        public static final int m21_1=0x7f020092;
        public static final int m22_0=0x7f020093;
        public static final int m22_1=0x7f020094;
        public static final int m23_0=0x7f020095;
        public static final int m23_1=0x7f020096;
        public static final int m24_0=0x7f020097;
        public static final int m24_1=0x7f020098;
        public static final int m25_0=0x7f020099;
        public static final int m25_1=0x7f02009a;
        public static final int m26_0=0x7f02009b;
        public static final int m26_1=0x7f02009c;
        public static final int m27_0=0x7f02009d;
        public static final int m27_1=0x7f02009e;
        public static final int m28_0=0x7f02009f;
        public static final int m28_1=0x7f0200a0;
        public static final int m29_0=0x7f0200a1;
        public static final int m29_1=0x7f0200a2;
        public static final int m2_0=0x7f0200a3;
        public static final int m2_1=0x7f0200a4;
        public static final int m30_0=0x7f0200a5;
        public static final int m30_1=0x7f0200a6;
        public static final int m31_0=0x7f0200a7;
        public static final int m31_1=0x7f0200a8;
        public static final int m32_0=0x7f0200a9;
        public static final int m32_1=0x7f0200aa;
        public static final int m33_0=0x7f0200ab;
        public static final int m33_1=0x7f0200ac;
        public static final int m34_0=0x7f0200ad;
        public static final int m34_1=0x7f0200ae;
        public static final int m35_0=0x7f0200af;
        public static final int m35_1=0x7f0200b0;
        public static final int m36_0=0x7f0200b1;
        public static final int m36_1=0x7f0200b2;
        public static final int m37_0=0x7f0200b3;
        public static final int m37_1=0x7f0200b4;
        public static final int m38_0=0x7f0200b5;
        public static final int m38_1=0x7f0200b6;
        public static final int m39_0=0x7f0200b7;
        public static final int m39_1=0x7f0200b8;
        public static final int m3_0=0x7f0200b9;
        public static final int m3_1=0x7f0200ba;
        public static final int m40_0=0x7f0200bb;
        public static final int m40_1=0x7f0200bc;
        public static final int m41_0=0x7f0200bd;
        public static final int m41_1=0x7f0200be;
        public static final int m42_0=0x7f0200bf;
        public static final int m42_1=0x7f0200c0;
        public static final int m43_0=0x7f0200c1;
        public static final int m43_1=0x7f0200c2;
        public static final int m44_0=0x7f0200c3;
        public static final int m44_1=0x7f0200c4;
        public static final int m45_0=0x7f0200c5;
        public static final int m45_1=0x7f0200c6;
        public static final int m46_0=0x7f0200c7;
        public static final int m46_1=0x7f0200c8;
        public static final int m47_0=0x7f0200c9;
        public static final int m47_1=0x7f0200ca;
        public static final int m48_0=0x7f0200cb;
        public static final int m48_1=0x7f0200cc;
        public static final int m49_0=0x7f0200cd;
        public static final int m49_1=0x7f0200ce;
        public static final int m4_0=0x7f0200cf;
        public static final int m4_1=0x7f0200d0;
        public static final int m50_0=0x7f0200d1;
        public static final int m50_1=0x7f0200d2;
        public static final int m51_0=0x7f0200d3;
        public static final int m51_1=0x7f0200d4;
        public static final int m52_0=0x7f0200d5;
        public static final int m52_1=0x7f0200d6;
        public static final int m53_0=0x7f0200d7;
        public static final int m53_1=0x7f0200d8;
        public static final int m54_0=0x7f0200d9;
        public static final int m54_1=0x7f0200da;
        public static final int m55_0=0x7f0200db;
        public static final int m55_1=0x7f0200dc;
        public static final int m56_0=0x7f0200dd;
        public static final int m56_1=0x7f0200de;
        public static final int m57_0=0x7f0200df;
        public static final int m57_1=0x7f0200e0;
        public static final int m58_0=0x7f0200e1;
        public static final int m58_1=0x7f0200e2;
        public static final int m59_0=0x7f0200e3;
        public static final int m59_1=0x7f0200e4;
        public static final int m5_0=0x7f0200e5;
        public static final int m5_1=0x7f0200e6;
        public static final int m60_0=0x7f0200e7;
        public static final int m60_1=0x7f0200e8;
        public static final int m6_0=0x7f0200e9;
        public static final int m6_1=0x7f0200ea;
        public static final int m7_0=0x7f0200eb;
        public static final int m7_1=0x7f0200ec;
        public static final int m8_0=0x7f0200ed;
        public static final int m8_1=0x7f0200ee;
        public static final int m9_0=0x7f0200ef;
        public static final int m9_1=0x7f0200f0;
        public static final int menu_about=0x7f0200f1;
        public static final int menu_btn_anim1=0x7f0200f2;
        public static final int menu_btn_anim10=0x7f0200f3;
        public static final int menu_btn_anim11=0x7f0200f4;
        public static final int menu_btn_anim2=0x7f0200f5;
        public static final int menu_btn_anim3=0x7f0200f6;
        public static final int menu_btn_anim4=0x7f0200f7;
        public static final int menu_btn_anim5=0x7f0200f8;
        public static final int menu_btn_anim6=0x7f0200f9;
        public static final int menu_btn_anim7=0x7f0200fa;
        public static final int menu_btn_anim8=0x7f0200fb;
        public static final int menu_btn_anim9=0x7f0200fc;
        public static final int menu_challenge=0x7f0200fd;
        public static final int menu_freeplay=0x7f0200fe;
        public static final int menu_line=0x7f0200ff;
        public static final int menu_mission=0x7f020100;
        public static final int menu_popupback_bg=0x7f020101;
        public static final int menu_popupback_no=0x7f020102;
        public static final int menu_popupback_yes=0x7f020103;
        public static final int menu_setting=0x7f020104;
        public static final int menu_timetrial=0x7f020105;
        public static final int menu_tutorial=0x7f020106;
        public static final int mission_play_popup_complete=0x7f020107;
        public static final int mission_play_popup_fail=0x7f020108;
        public static final int music=0x7f020109;
        public static final int other_back=0x7f02010a;
        public static final int other_touchgrid=0x7f02010b;
        public static final int progressbar1=0x7f02010c;
        public static final int progressbar2=0x7f02010d;
        public static final int progressbar3=0x7f02010e;
        public static final int rate_bg=0x7f02010f;
        public static final int rate_later=0x7f020110;
        public static final int rate_now=0x7f020111;
        public static final int s10=0x7f020112;
        public static final int s11=0x7f020113;
        public static final int s12=0x7f020114;
        public static final int s13=0x7f020115;
        public static final int s14=0x7f020116;
        public static final int s15=0x7f020117;
        public static final int s16=0x7f020118;
        public static final int s17=0x7f020119;
        public static final int s18=0x7f02011a;
        public static final int s19=0x7f02011b;
        public static final int s20=0x7f02011c;
        public static final int s21=0x7f02011d;
        public static final int s22=0x7f02011e;
        public static final int s23=0x7f02011f;
        public static final int s24=0x7f020120;
        public static final int s25=0x7f020121;
        public static final int s26=0x7f020122;
        public static final int s27=0x7f020123;
        public static final int s6=0x7f020124;
        public static final int s7=0x7f020125;
        public static final int s8=0x7f020126;
        public static final int s9=0x7f020127;
        public static final int sc1=0x7f020128;
        public static final int sc10=0x7f020129;
        public static final int sc11=0x7f02012a;
        public static final int sc12=0x7f02012b;
        public static final int sc13=0x7f02012c;
        public static final int sc14=0x7f02012d;
        public static final int sc15=0x7f02012e;
        public static final int sc2=0x7f02012f;
        public static final int sc3=0x7f020130;
        public static final int sc4=0x7f020131;
        public static final int sc5=0x7f020132;
        public static final int sc6=0x7f020133;
        public static final int sc7=0x7f020134;
        public static final int sc8=0x7f020135;
        public static final int sc9=0x7f020136;
        public static final int setting_music0=0x7f020137;
        public static final int setting_music1=0x7f020138;
        public static final int setting_off=0x7f020139;
        public static final int setting_on=0x7f02013a;
        public static final int setting_sound0=0x7f02013b;
        public static final int setting_sound1=0x7f02013c;
        public static final int smallgrid10_1=0x7f02013d;
        public static final int smallgrid10_2=0x7f02013e;
        public static final int smallgrid10_3=0x7f02013f;
        public static final int smallgrid10_4=0x7f020140;
        public static final int smallgrid11_1=0x7f020141;
        public static final int smallgrid11_2=0x7f020142;
        public static final int smallgrid11_3=0x7f020143;
        public static final int smallgrid11_4=0x7f020144;
        public static final int smallgrid4_1=0x7f020145;
        public static final int smallgrid4_2=0x7f020146;
        public static final int smallgrid4_3=0x7f020147;
        public static final int smallgrid4_4=0x7f020148;
        public static final int smallgrid5_1=0x7f020149;
        public static final int smallgrid5_2=0x7f02014a;
        public static final int smallgrid5_3=0x7f02014b;
        public static final int smallgrid5_4=0x7f02014c;
        public static final int smallgrid6_1=0x7f02014d;
        public static final int smallgrid6_2=0x7f02014e;
        public static final int smallgrid6_3=0x7f02014f;
        public static final int smallgrid6_4=0x7f020150;
        public static final int smallgrid7_1=0x7f020151;
        public static final int smallgrid7_2=0x7f020152;
        public static final int smallgrid7_3=0x7f020153;
        public static final int smallgrid7_4=0x7f020154;
        public static final int smallgrid8_1=0x7f020155;
        public static final int smallgrid8_2=0x7f020156;
        public static final int smallgrid8_3=0x7f020157;
        public static final int smallgrid8_4=0x7f020158;
        public static final int smallgrid9_1=0x7f020159;
        public static final int smallgrid9_2=0x7f02015a;
        public static final int smallgrid9_3=0x7f02015b;
        public static final int smallgrid9_4=0x7f02015c;
        public static final int sound=0x7f02015d;
        public static final int timetrial_diff_left=0x7f02015e;
        public static final int timetrial_diff_left0=0x7f02015f;
        public static final int timetrial_diff_left1=0x7f020160;
        public static final int timetrial_diff_right=0x7f020161;
        public static final int timetrial_diff_right0=0x7f020162;
        public static final int timetrial_diff_right1=0x7f020163;
        public static final int timetrial_diff_score=0x7f020164;
        public static final int timetrial_play_popup_finish=0x7f020165;
        public static final int timetrial_score_line=0x7f020166;
        public static final int tutorial_arrow1=0x7f020167;
        public static final int tutorial_arrow10=0x7f020168;
        public static final int tutorial_arrow11=0x7f020169;
        public static final int tutorial_arrow12=0x7f02016a;
        public static final int tutorial_arrow13=0x7f02016b;
        public static final int tutorial_arrow2=0x7f02016c;
        public static final int tutorial_arrow3=0x7f02016d;
        public static final int tutorial_arrow4=0x7f02016e;
        public static final int tutorial_arrow5=0x7f02016f;
        public static final int tutorial_arrow6=0x7f020170;
        public static final int tutorial_arrow7=0x7f020171;
        public static final int tutorial_arrow8=0x7f020172;
        public static final int tutorial_arrow9=0x7f020173;
        public static final int tutorial_back=0x7f020174;
        public static final int tutorial_bg=0x7f020175;
        public static final int tutorial_close=0x7f020176;
        public static final int tutorial_grid1=0x7f020177;
        public static final int tutorial_grid2=0x7f020178;
        public static final int tutorial_grid3=0x7f020179;
        public static final int tutorial_next=0x7f02017a;
        public static final int tutorial_play=0x7f02017b;
        public static final int tutorial_red1=0x7f02017c;
        public static final int tutorial_red2=0x7f02017d;
        public static final int tutorial_red3=0x7f02017e;
        public static final int tutorial_red4=0x7f02017f;
        public static final int tutorial_red5=0x7f020180;
        public static final int tutorial_red6=0x7f020181;
        public static final int tutorial_yellow1=0x7f020182;
        public static final int tutorial_yellow2=0x7f020183;
        public static final int tutorial_yellow3=0x7f020184;
        public static final int tutorial_yellow4=0x7f020185;
        public static final int tutorial_yellow5=0x7f020186;
        public static final int tutorial_yellow6=0x7f020187;
        public static final int website=0x7f020188;
        public static final int welcome_start=0x7f020189;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0004;
        public static final int freemode_diffList=0x7f0a0000;
        public static final int text=0x7f0a0003;
        public static final int text1=0x7f0a0001;
        public static final int text2=0x7f0a0002;
    }
    public static final class layout {
        public static final int freemode_difflist=0x7f030000;
    }
    public static final class menu {
        public static final int touch_grid=0x7f090000;
    }
    public static final class raw {
        public static final int best_score=0x7f050000;
        public static final int bgm=0x7f050001;
        public static final int complete=0x7f050002;
        public static final int fail=0x7f050003;
        public static final int menu_button=0x7f050004;
        public static final int perfect=0x7f050005;
        public static final int special_icon=0x7f050006;
        public static final int touch_grid=0x7f050007;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        /**  Base application theme. 
        */
        public static final int AppBaseTheme=0x7f080000;
        /**  Application theme. 
        */
        public static final int AppTheme=0x7f080001;
        /**  Animation for showing and hiding the popup window. 
        */
        public static final int PopUpAnimation=0x7f080002;
    }
    public static final class styleable {
        /**  Attributes of the AdMob ad view. 
        */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**  Index of the ad background color attribute. 
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**  Index of the primary text color attribute. 
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**  Index of the secondary text color attribute. 
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /**  Index of the keywords attribute. 
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**  Index of the refresh interval attribute. 
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
    }
}
