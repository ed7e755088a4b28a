package com.belvovik.jamarpro;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int gray = 0x7f050034;
        public static int white = 0x7f050093;
        public static int whitegrey = 0x7f050094;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int accept_all_active = 0x7f070050;
        public static int accept_button = 0x7f070051;
        public static int age_button = 0x7f070052;
        public static int black_border = 0x7f070053;
        public static int blackbox = 0x7f070054;
        public static int bluetooth_off = 0x7f070055;
        public static int bluetooth_on = 0x7f070056;
        public static int bottom_panel = 0x7f070057;
        public static int bottom_panel_back = 0x7f070058;
        public static int bow_avg = 0x7f070059;
        public static int box_empty = 0x7f07005a;
        public static int button_frame = 0x7f070063;
        public static int cursor_color = 0x7f070064;
        public static int fivepanel = 0x7f070065;
        public static int graphpanel = 0x7f070066;
        public static int grip_1 = 0x7f070067;
        public static int grip_2 = 0x7f070068;
        public static int grip_3 = 0x7f070069;
        public static int grip_4 = 0x7f07006a;
        public static int grip_5 = 0x7f07006b;
        public static int grip_button = 0x7f07006c;
        public static int help_five_position = 0x7f07006d;
        public static int help_history = 0x7f07006e;
        public static int help_main_center_left_english = 0x7f07006f;
        public static int help_main_lower_left_english = 0x7f070070;
        public static int help_main_lower_middle_english = 0x7f070071;
        public static int help_main_lower_right_english = 0x7f070072;
        public static int help_main_upper_left_english = 0x7f070073;
        public static int help_main_upper_middle_english = 0x7f070074;
        public static int help_main_upper_right_english = 0x7f070075;
        public static int help_name = 0x7f070076;
        public static int help_rapid_exchange = 0x7f070077;
        public static int help_rept_std_and_rapidx_upper_left = 0x7f070078;
        public static int help_rept_sust_lower_center = 0x7f070079;
        public static int help_rept_sust_lower_right = 0x7f07007a;
        public static int help_rept_sust_mid_left = 0x7f07007b;
        public static int help_rept_sust_mid_mid = 0x7f07007c;
        public static int help_rept_sust_mid_right = 0x7f07007d;
        public static int help_rept_sust_upper_left = 0x7f07007e;
        public static int help_rept_sust_upper_right = 0x7f07007f;
        public static int help_sustained_lower_left = 0x7f070080;
        public static int help_sustained_lower_right = 0x7f070081;
        public static int help_sustained_upper_left = 0x7f070082;
        public static int help_sustained_upper_right = 0x7f070083;
        public static int hide = 0x7f070084;
        public static int history_dash_horiz = 0x7f070085;
        public static int history_panel = 0x7f070086;
        public static int ic_launcher_background = 0x7f07008d;
        public static int ic_launcher_foreground = 0x7f07008e;
        public static int name_add = 0x7f0700c1;
        public static int name_back = 0x7f0700c2;
        public static int name_edit_cancel = 0x7f0700c3;
        public static int name_id = 0x7f0700c4;
        public static int norm_chart_left = 0x7f0700c5;
        public static int norm_chart_right = 0x7f0700c6;
        public static int nrfuart_hdpi_icon = 0x7f0700d4;
        public static int panel1 = 0x7f0700d5;
        public static int panel10 = 0x7f0700d6;
        public static int panel2 = 0x7f0700d7;
        public static int panel3 = 0x7f0700d8;
        public static int panel4 = 0x7f0700d9;
        public static int panel5 = 0x7f0700da;
        public static int patient_name_button = 0x7f0700db;
        public static int patient_name_button_400dp = 0x7f0700dc;
        public static int questions_button = 0x7f0700dd;
        public static int recent_button = 0x7f0700de;
        public static int reject_all_active = 0x7f0700df;
        public static int reps_button = 0x7f0700e0;
        public static int retest_button = 0x7f0700e1;
        public static int settings_button = 0x7f0700e2;
        public static int show = 0x7f0700e3;
        public static int start = 0x7f0700e4;
        public static int start_blue = 0x7f0700e5;
        public static int start_green = 0x7f0700e6;
        public static int start_hand_button = 0x7f0700e7;
        public static int start_purple = 0x7f0700e8;
        public static int start_red = 0x7f0700e9;
        public static int stored_results_button = 0x7f0700ea;
        public static int sustained_panel = 0x7f0700eb;
        public static int test_button = 0x7f0700ec;
        public static int test_hand_button = 0x7f0700ed;
        public static int time_button = 0x7f0700ef;
        public static int top_panel = 0x7f0700f2;
        public static int upload_button = 0x7f0700f3;
        public static int whitebox1 = 0x7f0700f4;
        public static int whitebox2 = 0x7f0700f5;
        public static int whitebox3 = 0x7f0700f6;

        private drawable() {
        }
    }

    public static final class id {
        public static int BatteryLevel = 0x7f090001;
        public static int FirmwareRevision = 0x7f090005;
        public static int HardwareRevision = 0x7f090006;
        public static int ManufactureId = 0x7f09000b;
        public static int ManufactureName = 0x7f09000c;
        public static int ModelNumber = 0x7f09000d;
        public static int OrgId = 0x7f09000e;
        public static int RegCertDataList = 0x7f09000f;
        public static int RelativeLayout1 = 0x7f090010;
        public static int RelativeLayout2 = 0x7f090011;
        public static int SerialNumber = 0x7f090014;
        public static int SoftwareRevision = 0x7f090015;
        public static int SystemId = 0x7f090016;
        public static int about = 0x7f090018;
        public static int accept_button = 0x7f090019;
        public static int action_settings = 0x7f090050;
        public static int add_button = 0x7f090056;
        public static int address = 0x7f090057;
        public static int age = 0x7f090058;
        public static int ageField = 0x7f090059;
        public static int ageLabel = 0x7f09005a;
        public static int age_field = 0x7f09005b;
        public static int bluetoothButton = 0x7f09006a;
        public static int bottom_panel = 0x7f09006c;
        public static int bottom_space = 0x7f09006d;
        public static int btnReports = 0x7f090078;
        public static int btnReportsNumResults = 0x7f090079;
        public static int btn_cancel = 0x7f09007a;
        public static int btn_select = 0x7f09007b;
        public static int clockImageView = 0x7f090088;
        public static int clockText = 0x7f090089;
        public static int container = 0x7f09008e;
        public static int dateText = 0x7f09009e;
        public static int date_text = 0x7f09009f;
        public static int delete = 0x7f0900a2;
        public static int deleteButton = 0x7f0900a3;
        public static int delete_test = 0x7f0900a4;
        public static int deviceLabel = 0x7f0900b2;
        public static int deviceName = 0x7f0900b3;
        public static int done_button = 0x7f0900b6;
        public static int editText = 0x7f0900b8;
        public static int edit_button = 0x7f0900b9;
        public static int empty = 0x7f0900bc;
        public static int fivePosition = 0x7f0900c8;
        public static int five_button = 0x7f0900c9;
        public static int five_text = 0x7f0900ca;
        public static int gender = 0x7f0900ce;
        public static int gender_button = 0x7f0900cf;
        public static int grip1 = 0x7f0900d1;
        public static int grip2 = 0x7f0900d2;
        public static int grip3 = 0x7f0900d3;
        public static int grip4 = 0x7f0900d4;
        public static int grip5 = 0x7f0900d5;
        public static int grip_button = 0x7f0900d6;
        public static int grip_select = 0x7f0900d7;
        public static int grip_text = 0x7f0900d8;
        public static int help_button = 0x7f0900f3;
        public static int help_main_1 = 0x7f0900f4;
        public static int help_main_2 = 0x7f0900f5;
        public static int help_main_3 = 0x7f0900f6;
        public static int help_main_4 = 0x7f0900f7;
        public static int help_main_5 = 0x7f0900f8;
        public static int help_main_6 = 0x7f0900f9;
        public static int help_main_7 = 0x7f0900fa;
        public static int history_id = 0x7f0900fd;
        public static int history_name = 0x7f0900fe;
        public static int id = 0x7f090104;
        public static int id_field = 0x7f090105;
        public static int imageButton = 0x7f090108;
        public static int imageView4 = 0x7f090109;
        public static int lblReportsNumResults = 0x7f090135;
        public static int leftAvg = 0x7f090137;
        public static int leftAvgView = 0x7f090138;
        public static int leftCoefVar = 0x7f090139;
        public static int leftCoefVarView = 0x7f09013a;
        public static int leftMax = 0x7f09013b;
        public static int leftMaxView = 0x7f09013c;
        public static int leftMin = 0x7f09013d;
        public static int leftMinView = 0x7f09013e;
        public static int leftNormAvg = 0x7f09013f;
        public static int leftNormCoefVar = 0x7f090140;
        public static int leftNormMax = 0x7f090141;
        public static int leftNormMin = 0x7f090142;
        public static int leftNormStdDev = 0x7f090143;
        public static int leftStdDev = 0x7f090144;
        public static int left_norm_panel = 0x7f090145;
        public static int left_norm_panel_grip = 0x7f090146;
        public static int linearLayout2 = 0x7f090149;
        public static int linearLayout3 = 0x7f09014a;
        public static int listMessage = 0x7f09014b;
        public static int message_text = 0x7f09015f;
        public static int name = 0x7f090163;
        public static int nameField = 0x7f090164;
        public static int nameIDswap = 0x7f090165;
        public static int name_field = 0x7f090166;
        public static int new_devices = 0x7f090169;
        public static int norm_chart_button = 0x7f09016b;
        public static int paired = 0x7f090175;
        public static int patientHistoryButton = 0x7f090177;
        public static int patient_layout = 0x7f090178;
        public static int patient_list = 0x7f090179;
        public static int rapid = 0x7f090185;
        public static int rapid_button = 0x7f090186;
        public static int rapid_text = 0x7f090187;
        public static int recentLabel = 0x7f090188;
        public static int recent_button = 0x7f090189;
        public static int reject_button = 0x7f09018a;
        public static int rep1 = 0x7f09018b;
        public static int rep10 = 0x7f09018c;
        public static int rep2 = 0x7f09018d;
        public static int rep3 = 0x7f09018e;
        public static int rep4 = 0x7f09018f;
        public static int rep5 = 0x7f090190;
        public static int reps_button = 0x7f090192;
        public static int reps_select = 0x7f090193;
        public static int reps_text = 0x7f090194;
        public static int results_view = 0x7f090195;
        public static int rightAvg = 0x7f090197;
        public static int rightCoefVar = 0x7f090198;
        public static int rightMax = 0x7f090199;
        public static int rightMaxView = 0x7f09019a;
        public static int rightMin = 0x7f09019b;
        public static int rightNormAvg = 0x7f09019c;
        public static int rightNormCoefVar = 0x7f09019d;
        public static int rightNormMax = 0x7f09019e;
        public static int rightNormMin = 0x7f09019f;
        public static int rightNormStdDev = 0x7f0901a0;
        public static int rightStdDev = 0x7f0901a1;
        public static int right_norm_panel = 0x7f0901a3;
        public static int right_norm_panel_grip = 0x7f0901a4;
        public static int rssi = 0x7f0901a9;
        public static int rssival = 0x7f0901aa;
        public static int savedFilesView = 0x7f0901ab;
        public static int send = 0x7f0901bf;
        public static int sendButton = 0x7f0901c0;
        public static int sendText = 0x7f0901c1;
        public static int sex_button = 0x7f0901c4;
        public static int showHelpHistory = 0x7f0901c7;
        public static int showHelpName = 0x7f0901c8;
        public static int standard = 0x7f0901d1;
        public static int standard_button = 0x7f0901d2;
        public static int standard_text = 0x7f0901d3;
        public static int start_button = 0x7f0901d5;
        public static int start_hand_button = 0x7f0901d6;
        public static int start_hand_text = 0x7f0901d7;
        public static int stored_results = 0x7f0901d9;
        public static int stored_results_button = 0x7f0901da;
        public static int sustained = 0x7f0901dd;
        public static int sustained_button = 0x7f0901de;
        public static int sustained_text = 0x7f0901df;
        public static int test_button = 0x7f0901ee;
        public static int test_container = 0x7f0901ef;
        public static int test_hand_button = 0x7f0901f0;
        public static int test_hand_text = 0x7f0901f1;
        public static int test_select = 0x7f0901f2;
        public static int test_text = 0x7f0901f3;
        public static int textItem = 0x7f0901f6;
        public static int textView3 = 0x7f0901f9;
        public static int time_button = 0x7f0901fc;
        public static int time_text = 0x7f0901fd;
        public static int title_devices = 0x7f090201;
        public static int top_panel = 0x7f090207;
        public static int tvBuildDate = 0x7f09020b;
        public static int tvDispInfo = 0x7f09020c;
        public static int tvLayoutSize = 0x7f09020d;
        public static int tvWatermark = 0x7f09020e;
        public static int txtPatientNameFree = 0x7f09020f;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_jamar = 0x7f0c001c;
        public static int device_element = 0x7f0c001e;
        public static int device_list = 0x7f0c001f;
        public static int dis_values = 0x7f0c0020;
        public static int fragment_jamar = 0x7f0c0021;
        public static int grip_layout = 0x7f0c0022;
        public static int help_rapid = 0x7f0c0023;
        public static int history_cell = 0x7f0c0024;
        public static int history_layout = 0x7f0c0025;
        public static int main = 0x7f0c0063;
        public static int message_detail = 0x7f0c0064;
        public static int patient_layout = 0x7f0c0074;
        public static int patient_row = 0x7f0c0075;
        public static int reps_layout = 0x7f0c0076;
        public static int stored_results_layout = 0x7f0c007a;
        public static int test_select_layout = 0x7f0c007c;
        public static int text_center = 0x7f0c007d;
        public static int title_bar = 0x7f0c007e;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_jamar = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 0x7f0f0000;
        public static int endbeep = 0x7f0f0001;

        private raw() {
        }
    }

    public static final class string {
        public static int BatteryLevel = 0x7f100000;
        public static int FirmwareRevision = 0x7f100001;
        public static int HardwareRevision = 0x7f100002;
        public static int ManufactureId = 0x7f100003;
        public static int ManufactureName = 0x7f100004;
        public static int ModelNumber = 0x7f100005;
        public static int Noupdate = 0x7f100006;
        public static int OrgId = 0x7f100007;
        public static int RadioButton1 = 0x7f100008;
        public static int RadioButton2 = 0x7f100009;
        public static int RadioButton3 = 0x7f10000a;
        public static int ReadTxPower = 0x7f10000b;
        public static int Readdummy = 0x7f10000c;
        public static int RegCertDataList = 0x7f10000d;
        public static int SerialNumber = 0x7f10000e;
        public static int SoftwareRevision = 0x7f10000f;
        public static int SystemId = 0x7f100010;
        public static int Txpower = 0x7f100011;
        public static int accept_all_proper = 0x7f10002d;
        public static int accept_all_save_proper = 0x7f10002e;
        public static int accept_proper = 0x7f10002f;
        public static int action_settings = 0x7f100030;
        public static int add_proper = 0x7f100031;
        public static int age_proper = 0x7f100032;
        public static int anonymoustestmessage = 0x7f100034;
        public static int average = 0x7f100035;
        public static int average_12_30s = 0x7f100036;
        public static int average_2_5s = 0x7f100037;
        public static int average_4_10s = 0x7f100038;
        public static int average_6_15s = 0x7f100039;
        public static int average_peak = 0x7f10003a;
        public static int ble_not_supported = 0x7f10003b;
        public static int build_time = 0x7f10003c;
        public static int cancel = 0x7f100044;
        public static int cancel_proper = 0x7f100045;
        public static int clear_upper = 0x7f100046;
        public static int coef_proper = 0x7f100049;
        public static int connect = 0x7f10004b;
        public static int connected = 0x7f10004c;
        public static int current_test_results = 0x7f10004d;
        public static int date_output_1 = 0x7f10004e;
        public static int delete = 0x7f100051;
        public static int delete_sure_message = 0x7f100052;
        public static int dev_proper = 0x7f100053;
        public static int device = 0x7f100054;
        public static int discard = 0x7f100055;
        public static int disconnect = 0x7f100056;
        public static int disconnected = 0x7f100057;
        public static int done_proper = 0x7f100058;
        public static int edit = 0x7f10005a;
        public static int email_stored_result = 0x7f10005b;
        public static int enter_name_message = 0x7f10005c;
        public static int fatigue_proper = 0x7f10005d;
        public static int feature_requested_msg = 0x7f10005e;
        public static int female = 0x7f10005f;
        public static int five_pos_grip_proper = 0x7f100060;
        public static int five_pos_grip_proper_5 = 0x7f100061;
        public static int free_upper = 0x7f100062;
        public static int gender = 0x7f100063;
        public static int grip_position_proper = 0x7f100064;
        public static int grip_proper = 0x7f100065;
        public static int header1_html = 0x7f100066;
        public static int hello_world = 0x7f100067;
        public static int high_alert = 0x7f100068;
        public static int history_proper = 0x7f100069;
        public static int iasWrite = 0x7f10006a;
        public static int id_proper = 0x7f10006b;
        public static int info_proper = 0x7f10006e;
        public static int l_upper = 0x7f10006f;
        public static int large_text_proper = 0x7f100070;
        public static int left_calculations_html = 0x7f100097;
        public static int left_hand_kg = 0x7f100098;
        public static int left_hand_lb = 0x7f100099;
        public static int left_kg = 0x7f10009a;
        public static int left_lb = 0x7f10009b;
        public static int left_proper = 0x7f10009c;
        public static int left_right = 0x7f10009d;
        public static int llsWrite = 0x7f10009e;
        public static int low_alert = 0x7f10009f;
        public static int lr_upper = 0x7f1000a0;
        public static int male = 0x7f1000d9;
        public static int max_avg_header = 0x7f1000da;
        public static int max_proper = 0x7f1000db;
        public static int min_proper = 0x7f1000dc;
        public static int name = 0x7f1000dd;
        public static int name_id = 0x7f1000de;
        public static int new_text = 0x7f1000e0;
        public static int no = 0x7f1000e1;
        public static int no_ble_devices = 0x7f1000e2;
        public static int no_device = 0x7f1000e3;
        public static int no_patient_name = 0x7f1000e4;
        public static int no_selection = 0x7f1000e5;
        public static int no_thank_you = 0x7f1000e6;
        public static int norm = 0x7f1000e7;
        public static int norm_chart = 0x7f1000e8;
        public static int not_available = 0x7f1000e9;
        public static int number_reps = 0x7f1000eb;
        public static int pair = 0x7f1000ef;
        public static int paired = 0x7f1000f0;
        public static int patient_name = 0x7f1000f1;
        public static int pdf_failed = 0x7f1000f2;
        public static int peak_force = 0x7f1000f3;
        public static int plus_upper = 0x7f1000f4;
        public static int popup_message = 0x7f1000f5;
        public static int popup_no = 0x7f1000f6;
        public static int popup_title = 0x7f1000f7;
        public static int popup_yes = 0x7f1000f8;
        public static int pressure = 0x7f1000f9;
        public static int prev_average = 0x7f1000fa;
        public static int r_upper = 0x7f1000fb;
        public static int rapid_exchange = 0x7f1000fe;
        public static int readRssi = 0x7f1000ff;
        public static int ready = 0x7f100100;
        public static int recent = 0x7f100101;
        public static int reject_all = 0x7f100102;
        public static int reject_all_delete = 0x7f100103;
        public static int reject_proper = 0x7f100104;
        public static int reject_upper = 0x7f100105;
        public static int removeBond = 0x7f100106;
        public static int remove_entry = 0x7f100107;
        public static int reports = 0x7f100108;
        public static int reps_proper = 0x7f100109;
        public static int right_calculations = 0x7f10010a;
        public static int right_hand_kg = 0x7f10010b;
        public static int right_hand_lb = 0x7f10010c;
        public static int right_kg = 0x7f10010d;
        public static int right_lb = 0x7f10010e;
        public static int right_lb_proper = 0x7f10010f;
        public static int right_proper = 0x7f100110;
        public static int right_values_html = 0x7f100111;
        public static int rssi_equals = 0x7f100112;
        public static int save = 0x7f100113;
        public static int scan = 0x7f100114;
        public static int scanning = 0x7f100115;
        public static int select_device = 0x7f100117;
        public static int select_tests_export = 0x7f100118;
        public static int send_proper = 0x7f10011a;
        public static int sss = 0x7f10011b;
        public static int standard = 0x7f10011c;
        public static int start_hand = 0x7f10011d;
        public static int status = 0x7f10011e;
        public static int std = 0x7f100120;
        public static int store_retrieve_results = 0x7f100121;
        public static int store_unlimited_name_id = 0x7f100122;
        public static int stored_results = 0x7f100123;
        public static int stored_results_tap_message = 0x7f100124;
        public static int str_grip_2 = 0x7f100125;
        public static int sustained_grip = 0x7f100126;
        public static int tap_remove_value_msg = 0x7f100129;
        public static int tapfield_message = 0x7f10012a;
        public static int taptochange_message = 0x7f10012b;
        public static int test_display = 0x7f10012d;
        public static int test_hand_proper = 0x7f10012e;
        public static int test_proper = 0x7f10012f;
        public static int tests_proper = 0x7f100130;
        public static int time_display = 0x7f100131;
        public static int time_secs_proper = 0x7f100132;
        public static int unpair = 0x7f100135;
        public static int unsavedtest = 0x7f100136;
        public static int upgrade_now = 0x7f100137;
        public static int user_info = 0x7f100138;
        public static int var_proper = 0x7f100139;
        public static int writeTxnoti = 0x7f10013a;
        public static int yes = 0x7f10013b;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f110005;
        public static int DialogLight = 0x7f1100a2;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int provider_paths = 0x7f140002;

        private xml() {
        }
    }
}
