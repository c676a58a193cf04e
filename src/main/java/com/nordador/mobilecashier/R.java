package com.nordador.mobilecashier;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 0x7f050021;
        public static int finder_mask = 0x7f050032;
        public static int purple_200 = 0x7f05004d;
        public static int purple_500 = 0x7f05004e;
        public static int purple_700 = 0x7f05004f;
        public static int rea = 0x7f050050;
        public static int teal_200 = 0x7f05005d;
        public static int teal_700 = 0x7f05005e;
        public static int white = 0x7f050063;
        private color() {}
    }
    public static final class drawable {
        public static int banner = 0x7f070050;
        public static int baseline_arrow_back_18 = 0x7f070051;
        public static int baseline_arrow_back_20 = 0x7f070052;
        public static int baseline_arrow_back_24 = 0x7f070053;
        public static int baseline_arrow_back_36 = 0x7f070054;
        public static int baseline_arrow_back_white_18 = 0x7f070055;
        public static int baseline_arrow_back_white_20 = 0x7f070056;
        public static int baseline_arrow_back_white_24 = 0x7f070057;
        public static int baseline_arrow_back_white_36 = 0x7f070058;
        public static int baseline_arrow_back_white_48 = 0x7f070059;
        public static int baseline_cancel_18 = 0x7f07005a;
        public static int baseline_cancel_24 = 0x7f07005b;
        public static int baseline_cancel_36 = 0x7f07005c;
        public static int baseline_cancel_white_18 = 0x7f07005d;
        public static int baseline_cancel_white_20 = 0x7f07005e;
        public static int baseline_cancel_white_24 = 0x7f07005f;
        public static int baseline_cancel_white_36 = 0x7f070060;
        public static int baseline_cancel_white_48 = 0x7f070061;
        public static int baseline_credit_card_24 = 0x7f070062;
        public static int baseline_credit_card_white_18 = 0x7f070063;
        public static int baseline_credit_card_white_20 = 0x7f070064;
        public static int baseline_credit_card_white_24 = 0x7f070065;
        public static int baseline_credit_card_white_36 = 0x7f070066;
        public static int baseline_credit_card_white_48 = 0x7f070067;
        public static int baseline_directions_car_filled_20 = 0x7f070068;
        public static int baseline_directions_car_filled_24 = 0x7f070069;
        public static int baseline_directions_car_filled_white_18 = 0x7f07006a;
        public static int baseline_directions_car_filled_white_20 = 0x7f07006b;
        public static int baseline_directions_car_filled_white_24 = 0x7f07006c;
        public static int baseline_directions_car_filled_white_36 = 0x7f07006d;
        public static int baseline_directions_car_filled_white_48 = 0x7f07006e;
        public static int baseline_print_20 = 0x7f07006f;
        public static int baseline_print_24 = 0x7f070070;
        public static int baseline_print_white_18 = 0x7f070071;
        public static int baseline_print_white_20 = 0x7f070072;
        public static int baseline_print_white_24 = 0x7f070073;
        public static int baseline_print_white_36 = 0x7f070074;
        public static int baseline_print_white_48 = 0x7f070075;
        public static int baseline_published_with_changes_24 = 0x7f070076;
        public static int baseline_published_with_changes_white_18 = 0x7f070077;
        public static int baseline_published_with_changes_white_20 = 0x7f070078;
        public static int baseline_published_with_changes_white_24 = 0x7f070079;
        public static int baseline_published_with_changes_white_36 = 0x7f07007a;
        public static int baseline_published_with_changes_white_48 = 0x7f07007b;
        public static int baseline_qr_code_2_24 = 0x7f07007c;
        public static int baseline_qr_code_2_white_18 = 0x7f07007d;
        public static int baseline_qr_code_2_white_20 = 0x7f07007e;
        public static int baseline_qr_code_2_white_24 = 0x7f07007f;
        public static int baseline_qr_code_2_white_36 = 0x7f070080;
        public static int baseline_qr_code_2_white_48 = 0x7f070081;
        public static int baseline_refresh_18 = 0x7f070082;
        public static int baseline_refresh_20 = 0x7f070083;
        public static int baseline_refresh_24 = 0x7f070084;
        public static int baseline_refresh_36 = 0x7f070085;
        public static int baseline_refresh_white_18 = 0x7f070086;
        public static int baseline_refresh_white_20 = 0x7f070087;
        public static int baseline_refresh_white_24 = 0x7f070088;
        public static int baseline_refresh_white_36 = 0x7f070089;
        public static int baseline_refresh_white_48 = 0x7f07008a;
        public static int baseline_try_20 = 0x7f07008b;
        public static int baseline_try_24 = 0x7f07008c;
        public static int baseline_try_white_18 = 0x7f07008d;
        public static int baseline_try_white_20 = 0x7f07008e;
        public static int baseline_try_white_24 = 0x7f07008f;
        public static int baseline_try_white_36 = 0x7f070090;
        public static int baseline_try_white_48 = 0x7f070091;
        public static int car = 0x7f07009a;
        public static int car_parking = 0x7f07009b;
        public static int contructing = 0x7f07009c;
        public static int error = 0x7f07009d;
        public static int hangnadim = 0x7f07009e;
        public static int ic_launcher_background = 0x7f0700a5;
        public static int ic_launcher_foreground = 0x7f0700a6;
        public static int ic_logo_background = 0x7f0700a7;
        public static int logo = 0x7f0700a8;
        public static int logo_gpn = 0x7f0700a9;
        public static int mip_logo = 0x7f0700aa;
        public static int outline_login_20 = 0x7f0700b8;
        public static int outline_login_24 = 0x7f0700b9;
        public static int outline_login_white_18 = 0x7f0700ba;
        public static int outline_login_white_20 = 0x7f0700bb;
        public static int outline_login_white_24 = 0x7f0700bc;
        public static int outline_login_white_36 = 0x7f0700bd;
        public static int outline_login_white_48 = 0x7f0700be;
        public static int outline_settings_24 = 0x7f0700bf;
        public static int outline_settings_white_18 = 0x7f0700c0;
        public static int outline_settings_white_20 = 0x7f0700c1;
        public static int outline_settings_white_24 = 0x7f0700c2;
        public static int outline_settings_white_36 = 0x7f0700c3;
        public static int outline_settings_white_48 = 0x7f0700c4;
        public static int parking = 0x7f0700c5;
        public static int qris_template = 0x7f0700c6;
        public static int qrispayment = 0x7f0700c7;
        public static int roi_box = 0x7f0700c8;
        public static int sentri_logo = 0x7f0700c9;
        public static int success = 0x7f0700ca;
        public static int tacard = 0x7f0700cb;
        public static int tapcard = 0x7f0700cc;
        private drawable() {}
    }
    public static final class id {
        public static int finder_view = 0x7f080059;
        public static int surface_view = 0x7f08009e;
        public static int textview = 0x7f0800b1;
        private id() {}
    }
    public static final class layout {
        public static int activity_barcode_finder = 0x7f0b001c;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
        public static int ic_logo = 0x7f0c0003;
        public static int ic_logo_foreground = 0x7f0c0004;
        public static int ic_logo_round = 0x7f0c0005;
        public static int pngegg = 0x7f0c0006;
        private mipmap() {}
    }
    public static final class raw {
        public static int beep=0x7f0d0000;
        private raw() {}
    }
    public static final class string {
        public static int app_name=0x7f0e0020;
        public static int strBack=0x7f0e022a;
        public static int strCancel=0x7f0e022b;
        public static int strEmoney=0x7f0e022d;
        public static int strEntryDate=0x7f0e022e;
        public static int strFines=0x7f0e022f;
        public static int strLogin=0x7f0e0230;
        public static int strNoPaymentMethod=0x7f0e0231;
        public static int strQris=0x7f0e0232;
        public static int strQrisCekStatus=0x7f0e0233;
        public static int strQrisLoading=0x7f0e0234;
        public static int strQrisLoadingFaild=0x7f0e0235;
        public static int strQrisPrint=0x7f0e0236;
        public static int strSettings=0x7f0e0238;
        public static int strSuccess=0x7f0e0239;
        public static int strTryAgain=0x7f0e023a;
        public static int title_activity_membercard=0x7f0e023e;
        public static int title_activity_payment_module=0x7f0e023f;
        public static int title_activity_work=0x7f0e0240;
        public static int toast_1=0x7f0e0241;
        public static int toast_10=0x7f0e0242;
        public static int toast_11=0x7f0e0243;
        public static int toast_12=0x7f0e0244;
        public static int toast_2=0x7f0e0245;
        public static int toast_3=0x7f0e0246;
        public static int toast_4=0x7f0e0247;
        public static int toast_5=0x7f0e0248;
        public static int toast_6=0x7f0e0249;
        public static int toast_7=0x7f0e024a;
        public static int toast_8=0x7f0e024b;
        public static int toast_9=0x7f0e024c;
        private string() {}
    }
    public static final class style {
        public static int Theme_MobileCashier = 0x7f0f010d;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int nfc_tech_filter = 0x7f110002;
        private xml() {}
    }
}
