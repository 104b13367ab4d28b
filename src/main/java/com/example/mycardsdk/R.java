package com.example.mycardsdk;

public final class R {
    public static final class array {
        public static final int planets_array = 2131296256;
    }
    public static final class attr {
        public static final int leftText = 2130771970;
        public static final int middleText = 2130771971;
        public static final int rightText = 2130771972;
        public static final int values = 2130771998;
    }
    public static final class color {
        public static final int red = 2131361825;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165190;
        public static final int activity_vertical_margin = 2131165191;
    }
    public static final class drawable {
        public static final int button_not_pressed = 2130837504;
        public static final int button_pressed = 2130837505;
        public static final int button_section_shape = 2130837506;
        public static final int button_states = 2130837507;
        public static final int ic_launcher = 2130837569;
    }
    public static final class id {
        public static final int mstb_button_view = 2131427465;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int view_center_toggle_button = 2130903070;
        public static final int view_left_toggle_button = 2130903071;
        public static final int view_multi_state_toggle_button = 2130903072;
        public static final int view_right_toggle_button = 2130903073;
        public static final int view_single_toggle_button = 2130903074;
    }
    public static final class menu {
        public static final int main = 2131558400;
    }
    public static final class string {
        public static final int Amount_HINT = 2131034202;
        public static final int Currency_HINT = 2131034203;
        public static final int FacServiceId_HINT = 2131034204;
        public static final int ItemCode_HINT = 2131034205;
        public static final int Key_HINT = 2131034206;
        public static final int PaymentType_HINT = 2131034207;
        public static final int ProductName_HINT = 2131034208;
        public static final int amount = 2131034210;
        public static final int app_name = 2131034213;
        public static final int currency = 2131034225;
        public static final int customerId = 2131034226;
        public static final int facServiceId = 2131034241;
        public static final int facTradeSeq = 2131034242;
        public static final int itemCode = 2131034244;
        public static final int options = 2131034256;
        public static final int paybtn = 2131034258;
        public static final int paymentType = 2131034259;
        public static final int productName = 2131034260;
        public static final int purc_Title = 2131034261;
        public static final int sandBoxMode = 2131034262;
        public static final int title = 2131034268;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230727;
        public static final int BlackNormalText = 2131230728;
        public static final int WhiteBoldText = 2131230748;
        public static final int inputview_edittext_style = 2131230724;
        public static final int textview_style = 2131230725;
    }
    public static final class styleable {
        public static final int[] MultiStateToggleButton = {2130771998};
        public static final int MultiStateToggleButton_values = 0;
        public static final int[] ThreeStateToggleButton = {2130771970, 2130771971, 2130771972};
        public static final int ThreeStateToggleButton_leftText = 0;
        public static final int ThreeStateToggleButton_middleText = 1;
        public static final int ThreeStateToggleButton_rightText = 2;
    }
}
