package com.example.ARMIBOT;

public final class R {
   private R() {
   }

   public static final class color {
      public static int black = 2131034145;
      public static int blue_button = 2131034146;
      public static int blue_text = 2131034147;
      public static int dark_background = 2131034162;
      public static int dark_panel = 2131034163;
      public static int gray_button = 2131034210;
      public static int gray_text = 2131034211;
      public static int green_text = 2131034212;
      public static int ic_launcher_background = 2131034215;
      public static int orange_button = 2131034842;
      public static int purple_200 = 2131034851;
      public static int purple_500 = 2131034852;
      public static int purple_700 = 2131034853;
      public static int status_ap = 2131034860;
      public static int status_disable = 2131034861;
      public static int status_enable = 2131034862;
      public static int status_mqtt = 2131034863;
      public static int teal_200 = 2131034870;
      public static int teal_700 = 2131034871;
      public static int white = 2131034874;

      private color() {
      }
   }

   public static final class drawable {
      public static int ic_launcher_background = 2131165329;
      public static int ic_launcher_foreground = 2131165330;
      public static int ps5_button = 2131165411;
      public static int ps5_button_red = 2131165412;
      public static int ps5_controller_bg = 2131165413;
      public static int shape_direction_bottom = 2131165414;
      public static int shape_direction_circle = 2131165415;
      public static int shape_direction_top = 2131165416;

      private drawable() {
      }
   }

   public static final class id {
      public static int btn_ap_switch = 2131230818;
      public static int btn_camera = 2131230819;
      public static int btn_check_update = 2131230820;
      public static int btn_config_wifi = 2131230821;
      public static int btn_front_light = 2131230822;
      public static int btn_get = 2131230823;
      public static int btn_mid_light = 2131230824;
      public static int btn_mqtt_connect = 2131230825;
      public static int btn_rear_light = 2131230826;
      public static int btn_save = 2131230827;
      public static int btn_show_camera = 2131230828;
      public static int btn_show_tank = 2131230829;
      public static int btn_update = 2131230830;
      public static int btn_zero_pose = 2131230831;
      public static int carPoseView = 2131230836;
      public static int et_custom_ip = 2131230913;
      public static int et_pwd = 2131230914;
      public static int et_ssid = 2131230915;
      public static int iv_camera = 2131230964;
      public static int left_joystick_view = 2131230971;
      public static int left_top_buttons = 2131230972;
      public static int light_buttons = 2131230974;
      public static int radio_group = 2131231096;
      public static int rb_ap = 2131231098;
      public static int rb_ap_mode = 2131231099;
      public static int rb_custom = 2131231100;
      public static int rb_home_wifi = 2131231101;
      public static int rb_sta = 2131231102;
      public static int rg_wifi_mode = 2131231106;
      public static int right_control_area = 2131231109;
      public static int right_joystick_view = 2131231111;
      public static int top_bar = 2131231213;
      public static int tv_angles = 2131231223;
      public static int tv_log = 2131231224;
      public static int tv_log_container = 2131231225;
      public static int tv_phone_status = 2131231226;
      public static int tv_raw_udp = 2131231227;
      public static int tv_status_ap = 2131231228;
      public static int tv_status_mqtt = 2131231229;
      public static int tv_status_sta = 2131231230;
      public static int udp_status = 2131231231;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_main = 2131427356;
      public static int dialog_camera_switch = 2131427373;
      public static int dialog_wifi_config = 2131427374;
      public static int dialog_wifi_settings = 2131427375;

      private layout() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131558400;
      public static int ic_launcher_foreground = 2131558401;
      public static int ic_launcher_round = 2131558402;

      private mipmap() {
      }
   }

   public static final class string {
      public static int app_name = 2131689500;
      public static int front_light = 2131689524;
      public static int mid_light = 2131689566;
      public static int rear_light = 2131689634;
      public static int reset_pose = 2131689635;

      private string() {
      }
   }

   public static final class style {
      public static int Base_Theme_CarBTController = 2131755097;
      public static int Theme_CarBTController = 2131755554;

      private style() {
      }
   }

   public static final class xml {
      public static int backup_rules = 2131886080;
      public static int data_extraction_rules = 2131886081;

      private xml() {
      }
   }
}
