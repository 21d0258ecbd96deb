package com.box.boxandroidlibv2;

public final class R {
    public static final class style {
        public static final int Theme_Boxandroidlibv2_DialogNoTitle=0x7f050000;
    }
    public static final class drawable {
        public static final int boxandroidlibv2_box_background_header=0x7f020006;
        public static final int boxandroidlibv2_btn_bar_press=0x7f020007;
        public static final int boxandroidlibv2_btn_bar_selector=0x7f020008;
        public static final int boxandroidlibv2_btn_bar_white=0x7f020009;
        public static final int boxandroidlibv2_btn_cta_blue=0x7f02000a;
        public static final int boxandroidlibv2_btn_cta_blue_press=0x7f02000b;
        public static final int boxandroidlibv2_btn_cta_states=0x7f02000c;
        public static final int boxandroidlibv2_btn_round_blue=0x7f02000d;
        public static final int boxandroidlibv2_btn_round_blue_press=0x7f02000e;
        public static final int boxandroidlibv2_btn_toggle_round_blue_states=0x7f02000f;
        public static final int boxandroidlibv2_generic=0x7f020010;
        public static final int boxandroidlibv2_ic_breadcrumb_arrow=0x7f020011;
        public static final int boxandroidlibv2_ic_newfolder=0x7f020012;
        public static final int boxandroidlibv2_ic_progress_spinner=0x7f020013;
        public static final int boxandroidlibv2_icon_folder_personal=0x7f020014;
        public static final int boxandroidlibv2_line_divider=0x7f020015;
        public static final int boxandroidlibv2_list_item_divider=0x7f020016;
        public static final int boxandroidlibv2_list_item_selector=0x7f020017;
        public static final int boxandroidlibv2_list_selected_state=0x7f020018;
        public static final int boxandroidlibv2_modal_divider=0x7f020019;
        public static final int boxandroidlibv2_navigation_selector=0x7f02001a;
        public static final int boxandroidlibv2_progress_spinner=0x7f02001b;
        public static final int boxandroidlibv2_rectangle_light_blue=0x7f02001c;
        public static final int boxandroidlibv2_rectangle_light_grey=0x7f02001d;
    }
    public static final class id {
        public static final int PickerListView=0x7f08000f;
        public static final int boxItemMain=0x7f080007;
        public static final int btnChoose=0x7f080011;
        public static final int customTitle=0x7f08000d;
        public static final int folderChooserSpinner=0x7f08000e;
        public static final int icon=0x7f080008;
        public static final int metaline=0x7f08000b;
        public static final int metaline_description=0x7f08000c;
        public static final int name=0x7f08000a;
        public static final int oauthview=0x7f080002;
        public static final int password_edit=0x7f080006;
        public static final int password_view=0x7f080005;
        public static final int spinner=0x7f080009;
        public static final int textView_navigationItem=0x7f080012;
        public static final int transfersLayout=0x7f080010;
        public static final int username_edit=0x7f080004;
        public static final int username_view=0x7f080003;
    }
    public static final class layout {
        public static final int boxandroidlibv2_activity_oauth=0x7f030001;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f030002;
        public static final int boxandroidlibv2_box_folder_list_item=0x7f030003;
        public static final int boxandroidlibv2_box_list_item=0x7f030004;
        public static final int boxandroidlibv2_custom_title=0x7f030005;
        public static final int boxandroidlibv2_layout_file_picker=0x7f030006;
        public static final int boxandroidlibv2_layout_folder_picker=0x7f030007;
        public static final int boxandroidlibv2_layout_picker=0x7f030008;
        public static final int boxandroidlibv2_navigation_dropdown_item_folder=0x7f030009;
        public static final int boxandroidlibv2_navigation_item_folder=0x7f03000a;
    }
    public static final class string {
        public static final int boxandroidlibv2_Cancel=0x7f040007;
        public static final int boxandroidlibv2_Create_folder=0x7f04000a;
        public static final int boxandroidlibv2_Please_wait=0x7f040008;
        public static final int boxandroidlibv2_Problem_fetching_folder=0x7f040009;
        public static final int boxandroidlibv2_Select=0x7f040006;
        public static final int boxandroidlibv2_alert_dialog_cancel=0x7f040000;
        public static final int boxandroidlibv2_alert_dialog_ok=0x7f040001;
        public static final int boxandroidlibv2_alert_dialog_password=0x7f040002;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f040003;
        public static final int boxandroidlibv2_alert_dialog_username=0x7f040004;
        public static final int boxandroidlibv2_title_activity_oauth=0x7f040005;
    }
}
