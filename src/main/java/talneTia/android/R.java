package talneTia.android;

public final class R {
    public static final class array {
        public static final int arr_phone_carrier=0x7f060001;
        public static final int str_list_of_AgeGroup=0x7f060004;
        public static final int str_list_of_Team=0x7f060005;
        public static final int str_list_of_game=0x7f060000;
        public static final int str_list_of_months=0x7f060003;
        public static final int str_list_of_players=0x7f060002;
    }
    public static final class attr {
        /** Custom font attributes
         */
        public static final int customFont=0x7f010000;
    }
    public static final class color {
        public static final int blue=0x7f040002;
        public static final int green=0x7f040001;
        public static final int officialTextColor=0x7f040003;
        public static final int red=0x7f040000;
    }
    public static final class drawable {
        public static final int bg_common_button=0x7f020000;
        public static final int bg_common_white=0x7f020001;
        public static final int bg_common_white_hedaer=0x7f020002;
        public static final int bg_howtoplay=0x7f020003;
        public static final int bg_navi=0x7f020004;
        public static final int bg_navicenter=0x7f020005;
        public static final int bg_textbox=0x7f020006;
        public static final int bg_top_back=0x7f020007;
        public static final int btn_back=0x7f020008;
        public static final int btn_send_submit=0x7f020009;
        public static final int btn_submit=0x7f02000a;
        public static final int checkbox_selector=0x7f02000b;
        public static final int close=0x7f02000c;
        public static final int conner=0x7f02000d;
        public static final int facebook_icon=0x7f02000e;
        public static final int facebook_login_button=0x7f02000f;
        public static final int facebook_login_button_pressed=0x7f020010;
        public static final int facebook_selector=0x7f020011;
        public static final int four_conners=0x7f020012;
        public static final int horizontal_line=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int icon_checkmate=0x7f020015;
        public static final int img_arrow=0x7f020016;
        public static final int list_selector=0x7f020017;
        public static final int list_selector_pressed=0x7f020018;
        public static final int list_selector_selected=0x7f020019;
        public static final int logo_small=0x7f02001a;
        public static final int main_bg=0x7f02001b;
        public static final int score_card=0x7f02001c;
        public static final int splash=0x7f02001d;
        public static final int textfield_default=0x7f02001e;
        public static final int textfield_disabled=0x7f02001f;
        public static final int textfield_disabled_selected_red=0x7f020020;
        public static final int uncheck=0x7f020021;
    }
    public static final class id {
        public static final int BackButton=0x7f08002a;
        public static final int Button01=0x7f080029;
        public static final int btn_Back=0x7f080001;
        public static final int btn_HowToPlay=0x7f080018;
        public static final int btn_Login=0x7f080015;
        public static final int btn_Logout=0x7f08001d;
        public static final int btn_OwnTeamResult=0x7f080056;
        public static final int btn_Register=0x7f080017;
        public static final int btn_edit=0x7f08006e;
        public static final int btn_officialScoreCard=0x7f08006d;
        public static final int btn_player1=0x7f080037;
        public static final int btn_player2=0x7f08003a;
        public static final int btn_player3=0x7f08003d;
        public static final int btn_player4=0x7f080040;
        public static final int btn_player5=0x7f080043;
        public static final int btn_selectGame=0x7f080024;
        public static final int btn_selectMonth=0x7f08001e;
        public static final int btn_selectOpponent=0x7f080033;
        public static final int btn_yourScoreCard=0x7f080028;
        public static final int button1=0x7f080019;
        public static final int button2=0x7f08001a;
        public static final int button3=0x7f08001b;
        public static final int button4=0x7f08001c;
        public static final int chkNoPhone=0x7f080067;
        public static final int chkRemember=0x7f080013;
        public static final int contentPanel=0x7f080002;
        public static final int et_ConfirmPassWord=0x7f08002e;
        public static final int et_DateOfBirth=0x7f080032;
        public static final int et_Email=0x7f08002f;
        public static final int et_FirstName=0x7f08002b;
        public static final int et_LastName=0x7f08002c;
        public static final int et_MobileNumber=0x7f080030;
        public static final int et_Password=0x7f080012;
        public static final int et_UserName=0x7f08002d;
        public static final int et_Username=0x7f080010;
        public static final int et_email1=0x7f080050;
        public static final int et_email2=0x7f080051;
        public static final int et_email3=0x7f080052;
        public static final int et_email4=0x7f080053;
        public static final int et_email5=0x7f080054;
        public static final int et_email6=0x7f080055;
        public static final int facebookLogin=0x7f080016;
        public static final int linearLayout1=0x7f080007;
        public static final int linearLayout2=0x7f080005;
        public static final int listView1=0x7f08000c;
        public static final int ll_Left=0x7f080057;
        public static final int ll_Right=0x7f08005a;
        public static final int lv_screens=0x7f08000a;
        public static final int passwordTextView=0x7f080011;
        public static final int scrollView1=0x7f080006;
        public static final int spinnerCarrier=0x7f080065;
        public static final int spinner_Team=0x7f080031;
        public static final int tableLayout1=0x7f080035;
        public static final int tableRow1=0x7f08000e;
        public static final int tableRow2=0x7f080026;
        public static final int tableRow3=0x7f080027;
        public static final int tableRow4=0x7f080014;
        public static final int tableTieBreakers=0x7f080047;
        public static final int tbLayout=0x7f080062;
        public static final int tbRowTotalGoals=0x7f080048;
        public static final int tbRowTotalPenaltyMinutes=0x7f08004e;
        public static final int tbRowTotalShotsOnGoal=0x7f08004c;
        public static final int tb_Header=0x7f080020;
        public static final int textView1=0x7f080004;
        public static final int textView12=0x7f080069;
        public static final int textView13=0x7f08006b;
        public static final int textView1Panel=0x7f080003;
        public static final int textView2=0x7f080008;
        public static final int textView3=0x7f080034;
        public static final int textView4=0x7f080021;
        public static final int textView5=0x7f080022;
        public static final int textView6=0x7f080023;
        public static final int textView7=0x7f080036;
        public static final int titleBarPanel=0x7f080000;
        public static final int titlePanel=0x7f08000d;
        public static final int tl_Players=0x7f08001f;
        public static final int tl_goals=0x7f080025;
        public static final int totalGoals=0x7f080049;
        public static final int trMobileNumber=0x7f080063;
        public static final int trWifiOnly=0x7f080066;
        public static final int tv_Assist1=0x7f08005b;
        public static final int tv_Assist2=0x7f08005c;
        public static final int tv_Assist3=0x7f08005d;
        public static final int tv_GoalerName=0x7f080059;
        public static final int tv_Position=0x7f080058;
        public static final int tv_playername=0x7f080061;
        public static final int tv_position=0x7f080060;
        public static final int tv_ranking=0x7f080009;
        public static final int tv_score=0x7f08005f;
        public static final int tv_username=0x7f08005e;
        public static final int txtAssist1=0x7f080039;
        public static final int txtAssist2=0x7f08003c;
        public static final int txtAssist3=0x7f08003f;
        public static final int txtAssist4=0x7f080042;
        public static final int txtAssist5=0x7f080045;
        public static final int txtAsterisk=0x7f08004a;
        public static final int txtGame=0x7f080068;
        public static final int txtGoal1=0x7f080038;
        public static final int txtGoal2=0x7f08003b;
        public static final int txtGoal3=0x7f08003e;
        public static final int txtGoal4=0x7f080041;
        public static final int txtGoal5=0x7f080044;
        public static final int txtHeader=0x7f08000b;
        public static final int txtMobileNumber=0x7f080064;
        public static final int txtTieBreakers=0x7f080046;
        public static final int txtTotalGoals=0x7f08004b;
        public static final int txtTotalPenaltyMinutes=0x7f08004f;
        public static final int txtTotalShotsOnGoal=0x7f08004d;
        public static final int txt_Total=0x7f08006a;
        public static final int txt_YourRanking=0x7f08006c;
        public static final int userNameTextView=0x7f08000f;
    }
    public static final class layout {
        public static final int flash_screen=0x7f030000;
        public static final int how_to_play_screen=0x7f030001;
        public static final int list_item=0x7f030002;
        public static final int list_item_checkable=0x7f030003;
        public static final int list_item_season_standing=0x7f030004;
        public static final int list_of_game_screen=0x7f030005;
        public static final int list_of_players_screen=0x7f030006;
        public static final int login_screen=0x7f030007;
        public static final int main=0x7f030008;
        public static final int monthly_standing_screen=0x7f030009;
        public static final int official_score_card_screen=0x7f03000a;
        public static final int registration_screen=0x7f03000b;
        public static final int season_standings_screen=0x7f03000c;
        public static final int select_game_screen=0x7f03000d;
        public static final int share_screen=0x7f03000e;
        public static final int single_game_standings_screen=0x7f03000f;
        public static final int standing_result_screen=0x7f030010;
        public static final int table_row_official_score_card=0x7f030011;
        public static final int table_row_season_standing=0x7f030012;
        public static final int table_row_upcoming_line_ups=0x7f030013;
        public static final int user_info_update_screen=0x7f030014;
        public static final int your_score_card_screen=0x7f030015;
        public static final int your_upcoming_line_ups_screen=0x7f030016;
    }
    public static final class string {
        public static final int app_name=0x7f050003;
        public static final int hello=0x7f050002;
        public static final int str_AddEditLineUpCard=0x7f05000a;
        public static final int str_AgeGroup=0x7f050046;
        public static final int str_Assist=0x7f050027;
        public static final int str_AuthorizationUrl=0x7f050049;
        public static final int str_ChooseOpponent=0x7f050021;
        public static final int str_ConfirmPassword=0x7f05003e;
        public static final int str_Date=0x7f050001;
        public static final int str_DateOfBirth=0x7f05003c;
        public static final int str_EditScoringSheetsUrl=0x7f050054;
        public static final int str_Email=0x7f050039;
        public static final int str_EnterEmailAdress=0x7f05002c;
        public static final int str_FacebookLoginSuccessUrl=0x7f05004a;
        public static final int str_FavoriteTeam=0x7f05003b;
        public static final int str_FirstName=0x7f050037;
        public static final int str_Game=0x7f05002e;
        public static final int str_GetGameListUrl=0x7f05004f;
        public static final int str_GetMonthlyStandingsUrl=0x7f050052;
        public static final int str_GetPlayerListUrl=0x7f050051;
        public static final int str_GetRealScorzStandingsUrl=0x7f05004e;
        public static final int str_GetScoringSheetsUrl=0x7f050050;
        public static final int str_GetSeasonLeaderUrl=0x7f05004d;
        public static final int str_GetTeamResultUrl=0x7f05004c;
        public static final int str_GetUpcomingMatchesUrl=0x7f050056;
        public static final int str_Goal=0x7f050026;
        public static final int str_HeaderLabel=0x7f050047;
        public static final int str_HowToPlay=0x7f05000b;
        public static final int str_HowToPlay_Text=0x7f05002a;
        public static final int str_KingRoster=0x7f050029;
        public static final int str_LAKingScheduleResult=0x7f050020;
        public static final int str_LAScoringSheets=0x7f050043;
        public static final int str_LastName=0x7f050038;
        public static final int str_LogOutUrl=0x7f050055;
        public static final int str_Logout=0x7f05000d;
        public static final int str_Los=0x7f05000e;
        public static final int str_MobileInput=0x7f050067;
        public static final int str_MobileNumber=0x7f050040;
        public static final int str_MobileUpdateUrl=0x7f05004b;
        public static final int str_Month=0x7f050032;
        public static final int str_OfficialScoreCard=0x7f05001b;
        public static final int str_Opponent=0x7f05001d;
        public static final int str_Password=0x7f05003d;
        public static final int str_PermitEmails=0x7f050041;
        public static final int str_PermitSMS=0x7f050042;
        public static final int str_PhoneCarrier=0x7f05001e;
        public static final int str_PlayerName=0x7f050025;
        public static final int str_PlayerSelection=0x7f050023;
        public static final int str_PleaseSelectGame=0x7f05001c;
        public static final int str_Points=0x7f050018;
        public static final int str_Position=0x7f050024;
        public static final int str_Ranking=0x7f05002f;
        public static final int str_RealScorzMonthlyStandings=0x7f050034;
        public static final int str_RealScorzSingleGameStandings=0x7f050031;
        public static final int str_RealScozSeasonStandings=0x7f050036;
        public static final int str_RealscorzGame=0x7f050010;
        public static final int str_RealscorzMonthtly=0x7f050011;
        public static final int str_RealscorzSeason=0x7f050012;
        public static final int str_RegistrationUrl=0x7f050048;
        public static final int str_Score=0x7f050045;
        public static final int str_SeasonLeader=0x7f050035;
        public static final int str_SelectGame=0x7f05002d;
        public static final int str_SelectMonth=0x7f050033;
        public static final int str_SelectOpponent=0x7f050022;
        public static final int str_SelectPlayer=0x7f050028;
        public static final int str_SelectedTeam=0x7f050000;
        public static final int str_Share=0x7f05000c;
        public static final int str_ShareApplicationUrl=0x7f050053;
        public static final int str_ShareWithFriends=0x7f05002b;
        public static final int str_StandingsResults=0x7f050009;
        public static final int str_StateProvince=0x7f05003f;
        public static final int str_Team=0x7f05003a;
        public static final int str_TieBreakers=0x7f050014;
        public static final int str_Total=0x7f050019;
        public static final int str_TotalGoals=0x7f050015;
        public static final int str_TotalPenaltyMinutes=0x7f050017;
        public static final int str_TotalShotsOnGoal=0x7f050016;
        public static final int str_UpdateUserInformation=0x7f050008;
        public static final int str_UserName=0x7f050044;
        public static final int str_WifiDevice=0x7f050068;
        public static final int str_YourPlayerPick=0x7f050030;
        public static final int str_YourRanking=0x7f05001a;
        public static final int str_YourScoreCard=0x7f050013;
        public static final int str_YourUp=0x7f05000f;
        public static final int str_assist=0x7f05006c;
        public static final int str_assist1=0x7f05006d;
        public static final int str_assist2=0x7f05006e;
        public static final int str_avarage=0x7f050085;
        public static final int str_carrierPrompt=0x7f05001f;
        public static final int str_connectionIssues=0x7f050007;
        public static final int str_date=0x7f05007d;
        public static final int str_editable=0x7f050061;
        public static final int str_error=0x7f050058;
        public static final int str_errorCode=0x7f050057;
        public static final int str_game=0x7f050063;
        public static final int str_gameId=0x7f05005f;
        public static final int str_gameResult=0x7f050060;
        public static final int str_gamelistXml=0x7f05007c;
        public static final int str_games=0x7f050062;
        public static final int str_goal=0x7f05006a;
        public static final int str_goalScorer=0x7f05006b;
        public static final int str_goals=0x7f050069;
        public static final int str_id=0x7f050065;
        public static final int str_leaders=0x7f050079;
        public static final int str_match=0x7f050064;
        public static final int str_matchdetail=0x7f050066;
        public static final int str_noMobilePhone=0x7f050006;
        public static final int str_opponents=0x7f050082;
        public static final int str_penalty_mins=0x7f050081;
        public static final int str_player=0x7f05007a;
        public static final int str_playerName=0x7f050070;
        public static final int str_player_id=0x7f05005d;
        public static final int str_players=0x7f05007b;
        public static final int str_points=0x7f050071;
        public static final int str_position=0x7f05006f;
        public static final int str_qualified=0x7f050078;
        public static final int str_ranking=0x7f050084;
        public static final int str_remember_me=0x7f050005;
        public static final int str_score=0x7f050077;
        public static final int str_selection=0x7f050004;
        public static final int str_sessionKey=0x7f05005a;
        public static final int str_shots_on_goal=0x7f050080;
        public static final int str_standings=0x7f050086;
        public static final int str_status=0x7f050059;
        public static final int str_success=0x7f05007e;
        public static final int str_team=0x7f05005b;
        public static final int str_teamVersus=0x7f05005e;
        public static final int str_teamname=0x7f05005c;
        public static final int str_total=0x7f050072;
        public static final int str_totalPoints=0x7f050073;
        public static final int str_total_goals=0x7f05007f;
        public static final int str_username=0x7f050076;
        public static final int str_versus=0x7f050083;
        public static final int str_xmlContent=0x7f050087;
        public static final int str_yourRanking=0x7f050074;
        public static final int str_yourScoreCard=0x7f050075;
    }
    public static final class style {
        public static final int Theme_D1=0x7f070000;
        public static final int common_style_button=0x7f070002;
        public static final int header_label_style=0x7f070005;
        public static final int howtoplay_style_button=0x7f070001;
        public static final int info_row_style=0x7f070003;
        public static final int listview_style=0x7f070004;
        public static final int text_table_style=0x7f070006;
    }
    public static final class styleable {
        /** Attributes that can be used with a TextViewPlus.
          <p>Includes the following attributes:</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #TextViewPlus_customFont talneTia.android:customFont}</code></td><td></td></tr>
          </table>
          @see #TextViewPlus_customFont
         */
        public static final int[] TextViewPlus = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link talneTia.android.R.attr#customFont}
          attribute's value can be found in the {@link #TextViewPlus} array.


          @attr name talneTia.android:customFont
        */
        public static final int TextViewPlus_customFont = 0;
    };
}
