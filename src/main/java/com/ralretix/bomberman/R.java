package com.ralretix.bomberman;

public final class R {
    public static final class array {
        public static final int controls_location_entrie_values=0x7f070001;
        public static final int controls_location_entries=0x7f070000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_custom=0x7f020000;
        public static final int btn_gray=0x7f020001;
        public static final int btn_green=0x7f020002;
        public static final int btn_white=0x7f020003;
        public static final int help_screenshot_1=0x7f020004;
        public static final int ic_remove=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int init=0x7f020007;
        public static final int slider_green=0x7f020008;
        public static final int slider_white=0x7f020009;
        public static final int spinner_custom=0x7f02000a;
        public static final int tab_focus=0x7f02000b;
    }
    public static final class id {
        public static final int adsHolder=0x7f090006;
        public static final int buildLevelBtn=0x7f09002f;
        public static final int button_scan=0x7f090005;
        public static final int changeLvlBtn=0x7f090014;
        public static final int cpuPlayersNP=0x7f090016;
        public static final int cpuPlayersTV=0x7f090015;
        public static final int cpuSpinner=0x7f090018;
        public static final int createGameBtn=0x7f09002c;
        public static final int tv02=0x7f090017;
        public static final int durationHolder=0x7f09001a;
        public static final int endlessGameCB=0x7f090019;
        public static final int gameDurationNP=0x7f09001c;
        public static final int gameDurationTV=0x7f09001b;
        public static final int helpBtn=0x7f09002e;
        public static final int helpContainer=0x7f090022;
        public static final int homeBtn=0x7f090024;
        public static final int imageView1=0x7f090026;
        public static final int joinGameBtn=0x7f09002d;
        public static final int levelSizeSpinner=0x7f09000f;
        public static final int linearLayout1=0x7f090011;
        public static final int livesNP=0x7f09001e;
        public static final int livesTV=0x7f09001d;
        public static final int scrollView01=0x7f090020;
        public static final int ll=0x7f090021;
        public static final int iv=0x7f09001f;
        public static final int logoIV=0x7f090029;
        public static final int lvlIV=0x7f090013;
        public static final int nameET=0x7f090010;
        public static final int new_devices=0x7f090004;
        public static final int nextBtn=0x7f090025;
        public static final int gallery=0x7f090028;
        public static final int tabHolder=0x7f090027;
        public static final int paired_devices=0x7f090002;
        public static final int playerName=0x7f090030;
        public static final int playerTV=0x7f090033;
        public static final int playersHolder=0x7f090032;
        public static final int playersTV=0x7f090007;
        public static final int prefsBtn=0x7f09002b;
        public static final int prevBtn=0x7f090023;
        public static final int removeBtn=0x7f090031;
        public static final int seekbarH=0x7f09000b;
        public static final int seekbarV=0x7f09000d;
        public static final int settingsTV=0x7f090009;
        public static final int singlePlayerBtn=0x7f09002a;
        public static final int sourceSpinner=0x7f090012;
        public static final int startGameBtn=0x7f090000;
        public static final int textView1=0x7f09000e;
        public static final int textView2=0x7f09000a;
        public static final int textView3=0x7f09000c;
        public static final int title_new_devices=0x7f090003;
        public static final int title_paired_devices=0x7f090001;
        public static final int tv=0x7f090008;
    }
    public static final class layout {
        public static final int create_game=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int dialog_create_game=0x7f030003;
        public static final int dialog_levelsetup=0x7f030004;
        public static final int dialog_save_level=0x7f030005;
        public static final int game_setup=0x7f030006;
        public static final int gridview_player=0x7f030007;
        public static final int help=0x7f030008;
        public static final int help_basics=0x7f030009;
        public static final int level_tab=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int player=0x7f03000c;
        public static final int players=0x7f03000d;
        public static final int playersetup=0x7f03000e;
        public static final int tabs_level=0x7f03000f;
        public static final int text=0x7f030010;
    }
    public static final class raw {
        public static final int applause=0x7f050000;
        public static final int bomb=0x7f050001;
        public static final int gameover=0x7f050002;
        public static final int music_1=0x7f050003;
        public static final int music_2=0x7f050004;
        public static final int music_end=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int Button=0x7f080002;
        public static final int MyTheme=0x7f080001;
        public static final int Spinner=0x7f080003;
        public static final int Theme_NoBackground=0x7f080000;
    }
    public static final class styleable {
        public static final int[] HelloGallery=         {
            0x0101004c
        };
        public static final int HelloGallery_android_galleryItemBackground=0;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
        public static final int test=0x7f040001;
    }
}
