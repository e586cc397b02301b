package com.example.diatrue;

/**
 * Class stores references to application resources:
 * layouts, icons, images, drawables, colors, xml, strings
 */
public final class R {
    private R() {}
/* 1. Color constants */
    public static final class color {
        private color() {
        }

        public static final int black = 0x7f050021;
        public static final int colorAWB = 0x7f05002f;
        public static final int colorAccent = 0x7f050030;
        public static final int colorBG = 0x7f050031;
        public static final int colorBG2 = 0x7f050032;
        public static final int colorBlue = 0x7f050033;
        public static final int colorBright = 0x7f050034;
        public static final int colorBtnBG = 0x7f050035;
        public static final int colorButton = 0x7f050036;
        public static final int colorCVD = 0x7f050037;
        public static final int colorCZM = 0x7f050038;
        public static final int colorContrast = 0x7f050039;
        public static final int colorDiamond = 0x7f05003a;
        public static final int colorExposure = 0x7f05003b;
        public static final int colorFocus = 0x7f05003c;
        public static final int colorGemUndef = 0x7f05003d;
        public static final int colorGreen = 0x7f05003e;
        public static final int colorHPHT = 0x7f05003f;
        public static final int colorLink = 0x7f050040;
        public static final int colorPrimary = 0x7f050041;
        public static final int colorPrimaryDark = 0x7f050042;
        public static final int colorRed = 0x7f050043;
        public static final int colorSensitive = 0x7f050044;
        public static final int purple_200 = 0x7f050251;
        public static final int purple_500 = 0x7f050252;
        public static final int purple_700 = 0x7f050253;
        public static final int teal_200 = 0x7f050261;
        public static final int teal_700 = 0x7f050262;
        public static final int white = 0x7f050268;
    }

/* 2. Images constants */
    public static final class drawable {
        private drawable() {}

    /** Images for scrollbars */
        public static final int bar_awb = 0x7f070059;
        public static final int bar_blue = 0x7f07005a;
        public static final int bar_bright01 = 0x7f07005b;
        public static final int bar_contrast01 = 0x7f07005c;
        public static final int bar_exposure = 0x7f07005d;
        public static final int bar_focus01 = 0x7f07005e;
        public static final int bar_green = 0x7f07005f;
        public static final int bar_red = 0x7f070060;
        public static final int bar_sensitive = 0x7f070061;

    /** Images of buttons */
        public static final int btn1 = 0x7f070062;
        public static final int btn1s = 0x7f070063;
        public static final int btn2 = 0x7f070064;
        public static final int btn2s = 0x7f070065;
        public static final int btn_awb_white = 0x7f07006e;
        public static final int btn_camera = 0x7f07006f;
        public static final int btn_cvd = 0x7f070074;
        public static final int btn_cz = 0x7f070075;
        public static final int btn_diamond = 0x7f070076;
        public static final int btn_edit = 0x7f070077;
        public static final int btn_gallery = 0x7f070078;
        public static final int btn_gallery_p = 0x7f070079;
        public static final int btn_gallery_report = 0x7f07007a;
        public static final int btn_jewellery_add = 0x7f07007b;
        public static final int btn_jewellery_view = 0x7f07007c;
        public static final int btn_load = 0x7f07007d;
        public static final int btn_moissanite = 0x7f07007e;
        public static final int btn_reference = 0x7f070083;
        public static final int btn_report = 0x7f070084;
        public static final int btn_save = 0x7f070085;
        public static final int btn_savesettings = 0x7f070086;
        public static final int btn_settings = 0x7f070087;
        public static final int btn_share = 0x7f070088;
        public static final int btn_sharp = 0x7f070089;
        public static final int btn_sharp_white = 0x7f07008a;
        public static final int btn_sl_white = 0x7f07008b;
        public static final int btn_smooth = 0x7f07008c;
        public static final int btn_snap_white = 0x7f07008d;
        public static final int btn_snapshoot = 0x7f07008e;
        public static final int btn_view = 0x7f07008f;
        public static final int btn_white_balance = 0x7f070090;

    /** Other images */
        public static final int camera_pause = 0x7f070091;
        public static final int camera_reset = 0x7f070092;
        public static final int connection_warning = 0x7f070094;

        public static final int cvd0 = 0x7f070095;
        public static final int cvd1 = 0x7f070096;
        public static final int cvd10 = 0x7f070097;
        public static final int cvd11 = 0x7f070098;
        public static final int cvd12 = 0x7f070099;
        public static final int cvd13 = 0x7f07009a;
        public static final int cvd14 = 0x7f07009b;
        public static final int cvd15 = 0x7f07009c;
        public static final int cvd16 = 0x7f07009d;
        public static final int cvd17 = 0x7f07009e;
        public static final int cvd18 = 0x7f07009f;
        public static final int cvd19 = 0x7f0700a0;
        public static final int cvd2 = 0x7f0700a1;
        public static final int cvd20 = 0x7f0700a2;
        public static final int cvd22 = 0x7f0700a3;
        public static final int cvd23 = 0x7f0700a4;
        public static final int cvd24 = 0x7f0700a5;
        public static final int cvd25 = 0x7f0700a6;
        public static final int cvd26 = 0x7f0700a7;
        public static final int cvd3 = 0x7f0700a8;
        public static final int cvd4 = 0x7f0700a9;
        public static final int cvd5 = 0x7f0700aa;
        public static final int cvd6 = 0x7f0700ab;
        public static final int cvd7 = 0x7f0700ac;
        public static final int cvd8 = 0x7f0700ad;
        public static final int cvd9 = 0x7f0700ae;

        public static final int cz1 = 0x7f0700af;
        public static final int cz2 = 0x7f0700b0;
        public static final int cz3 = 0x7f0700b1;
        public static final int cz4 = 0x7f0700b2;
        public static final int cz5 = 0x7f0700b3;
        public static final int cz6 = 0x7f0700b4;
        public static final int cz7 = 0x7f0700b5;
        public static final int cz8 = 0x7f0700b6;
        public static final int cz9 = 0x7f0700b7;

        public static final int de1 = 0x7f0700b8;
        public static final int df1 = 0x7f0700be;
        public static final int dg1 = 0x7f0700bf;
        public static final int dh1 = 0x7f0700c0;
        public static final int di1 = 0x7f0700c1;

        public static final int disclaim1 = 0x7f0700c2;

        public static final int dj1 = 0x7f0700c3;
        public static final int dk1 = 0x7f0700c4;
        public static final int dl1 = 0x7f0700c5;
        public static final int dm1 = 0x7f0700c6;
        public static final int dn1 = 0x7f0700c7;
        public static final int do1 = 0x7f0700c8;
        public static final int dp1 = 0x7f0700c9;
        public static final int flash_off = 0x7f0700ca;
        public static final int flash_on = 0x7f0700cb;
        public static final int flash_uv2_off = 0x7f0700cc;
        public static final int flash_uv2_on = 0x7f0700cd;
        public static final int gem_colors_uv14 = 0x7f0700ce;
        public static final int gem_colors_uv2 = 0x7f0700cf;

        public static final int ic_launcher_background = 0x7f0700d2;
        public static final int ic_launcher_foreground = 0x7f0700d3;
        public static final int icon_cvd = 0x7f0700db;
        public static final int icon_cz = 0x7f0700dc;
        public static final int icon_diamond = 0x7f0700dd;
        public static final int icon_hpht = 0x7f0700de;
        public static final int icon_load = 0x7f0700df;
        public static final int icon_moissanite = 0x7f0700e0;
        public static final int icon_question = 0x7f0700e1;
        public static final int icon_reference = 0x7f0700e2;
        public static final int icon_report = 0x7f0700e3;
        public static final int icon_save = 0x7f0700e4;

    /** Links images */
        public static final int link_artium = 0x7f0700e5;
        public static final int link_diapix = 0x7f0700e6;
        public static final int link_diatrue_cs = 0x7f0700e7;
        public static final int link_diatrue_cxl = 0x7f0700e8;
        public static final int link_diatrue_mobile = 0x7f0700e9;
        public static final int link_gemscribe = 0x7f0700ea;
        public static final int link_scanoxcad = 0x7f0700eb;
        public static final int link_scanoxzoom = 0x7f0700ec;

        public static final int menu = 0x7f0700ff;

        public static final int moissanite0 = 0x7f070100;
        public static final int moissanite2 = 0x7f070101;
        public static final int moissanite3 = 0x7f070102;
        public static final int moissanite4 = 0x7f070103;

        public static final int ogi_logo_black = 0x7f07011b;
        public static final int ogilogo_w = 0x7f07011c;
        public static final int pause_off = 0x7f07011d;
        public static final int play_on = 0x7f07011e;
        public static final int scalecolors12 = 0x7f07011f;
        public static final int scalecolors15 = 0x7f070120;
        public static final int scan_on = 0x7f070121;
        public static final int share = 0x7f070122;
        public static final int snapshot = 0x7f070123;

        public static final int sort_down = 0x7f070124;
        public static final int sort_up = 0x7f070125;
        public static final int take_serial = 0x7f070126;
        public static final int trash = 0x7f07012b;
        public static final int uv_active = 0x7f07012c;
        public static final int uv_inactive = 0x7f07012d;
        public static final int arrow_back = 0x7f070056;
    }
/* 3. Various */
    public static final class id {
        private id() {}
        public static final int ImgLampFluor = 0x7f080005;

        public static final int boxGemsByType = 0x7f080091;
        public static final int boxImage = 0x7f080094;
        public static final int boxImageHPHT = 0x7f080095;
        public static final int boxImageRed = 0x7f080096;
        public static final int boxImageRotate = 0x7f080097;
        public static final int boxImageUV = 0x7f080098;
        public static final int boxImagesRow1 = 0x7f080099;
        public static final int boxImagesRow2 = 0x7f08009a;

        public static final int boxAdminParams = 0x7f080072;
        public static final int boxAdminSettings = 0x7f080073;
        public static final int boxAppName = 0x7f080074;
        public static final int boxBarBlue = 0x7f080075;
        public static final int boxBarExposure = 0x7f080076;
        public static final int boxBarGreen = 0x7f080077;
        public static final int boxBarRed = 0x7f080078;
        public static final int boxBottomEdit = 0x7f080079;
        public static final int boxBottomGal = 0x7f08007a;
        public static final int boxBottomGalRep = 0x7f08007b;
        public static final int boxBottomMenu = 0x7f08007c;
        public static final int boxBottomMenu3 = 0x7f08007d;
        public static final int boxBottomSet = 0x7f08007e;
        public static final int boxBottomSet2 = 0x7f08007f;
        public static final int boxBright = 0x7f080080;
        public static final int boxBrightHPHT = 0x7f080081;
        public static final int boxCamImage = 0x7f080082;
        public static final int boxComments = 0x7f080083;
        public static final int boxCommonResults = 0x7f080084;
        public static final int boxConnectWarning = 0x7f080085;
        public static final int boxContrast = 0x7f080086;
        public static final int boxContrastHPHT = 0x7f080087;
        public static final int boxControl = 0x7f080088;
        public static final int boxControlBars = 0x7f080089;
        public static final int boxControlCam2 = 0x7f08008a;
        public static final int boxDevParams = 0x7f08008b;
        public static final int boxEditImage = 0x7f08008c;
        public static final int boxFocus = 0x7f08008d;
        public static final int boxFocusDistance = 0x7f08008e;
        public static final int boxGemResults = 0x7f08008f;
        public static final int boxGemSamples = 0x7f080090;

        public static final int boxHelp = 0x7f080092;
        public static final int boxHphtPause = 0x7f080093;
        public static final int boxMessage = 0x7f08009b;
        public static final int boxOptions = 0x7f08009c;
        public static final int boxOtherPages = 0x7f08009d;
        public static final int boxOtherPages2 = 0x7f08009e;
        public static final int boxRedLevel = 0x7f08009f;
        public static final int boxResultImages = 0x7f0800a0;
        public static final int boxScrollSpectrum = 0x7f0800a2;
        public static final int boxSensitive = 0x7f0800a3;
        public static final int boxSetCameraZoom = 0x7f0800a4;
        public static final int boxSetCompareZoom = 0x7f0800a5;
        public static final int boxSetImageZoom = 0x7f0800a6;
        public static final int boxSetOrientation = 0x7f0800a7;
        public static final int boxSetReportZoom = 0x7f0800a8;
        public static final int boxSharpCoef = 0x7f0800a9;
        public static final int boxSharpImage = 0x7f0800aa;
        public static final int boxSnapTime = 0x7f0800ab;
        public static final int boxTopCtrl = 0x7f0800ac;
        public static final int boxTopEdit = 0x7f0800ad;
        public static final int boxTopGalGem = 0x7f0800ae;
        public static final int boxTopGalRep = 0x7f0800af;
        public static final int boxTopMenu = 0x7f0800b0;
        public static final int boxTopTitle = 0x7f0800b1;
        public static final int boxVectWB = 0x7f0800b4;
        public static final int boxAWB = 0x7f080071;

        public static final int txtImgRed = 0x7f0802b6;

        public static final int btnAng90 = 0x7f0800b5;
        public static final int edAngleResult = 0x7f08011e;
        public static final int edBrightHPHT = 0x7f08011f;
        public static final int edCameraZoom = 0x7f080120;
        public static final int edComments = 0x7f080121;
        public static final int edCompareLeft = 0x7f080122;
        public static final int edCompareTop = 0x7f080123;
        public static final int edCompareZoom = 0x7f080124;
        public static final int edContrastHPHT = 0x7f080125;
        public static final int edFocusMax = 0x7f080126;
        public static final int edFocusMin = 0x7f080127;
        public static final int edHphtPause = 0x7f080128;
        public static final int edInitZoom = 0x7f080129;
        public static final int edNumCVD = 0x7f08012c;
        public static final int edNumCZ = 0x7f08012d;
        public static final int edNumDiamonds = 0x7f08012e;
        public static final int edNumGems = 0x7f08012f;
        public static final int edNumHPHT = 0x7f080130;
        public static final int editRedLevel = 0x7f08013f;
        public static final int edRepotID = 0x7f080135;

        public static final int editTextPSW = 0x7f080140;
        public static final int gridAppNames = 0x7f08015b;
        public static final int gridGallery = 0x7f08015c;

        public static final int gridSerialGallery = 0x7f08015f;
        public static final int imageBack = 0x7f080170;
        public static final int imageButton = 0x7f080171;
        public static final int imageGalView = 0x7f080172;

        public static final int imageSharp = 0x7f080173;
        public static final int imageSmooth = 0x7f080174;

        public static final int imageUser = 0x7f080175;
        public static final int imageUserEdit = 0x7f080176;
        public static final int imageUserGems = 0x7f080177;
        public static final int imageView = 0x7f080178;

        public static final int imgBtnCVD = 0x7f08017b;
        public static final int imgBtnCZ = 0x7f08017c;
        public static final int imgBtnDelete = 0x7f08017d;
        public static final int imgBtnDiamond = 0x7f08017e;

        public static final int imgBtnMoissanite = 0x7f08017f;
        public static final int imgBtnOrderAZ = 0x7f080180;
        public static final int imgBtnSave = 0x7f080181;
        public static final int imgBtnSharp = 0x7f080182;
        public static final int imgBtnSmooth = 0x7f080183;
        public static final int imgBtnViewGem = 0x7f080184;
        public static final int imgDisclaim = 0x7f080185;
        public static final int imgFiltered = 0x7f080186;
        public static final int imgGemscribe = 0x7f080187;
        public static final int imgHPHT = 0x7f080188;
        public static final int imgShareItem = 0x7f08018a;
        public static final int imgSpectrum = 0x7f08018b;
        public static final int imgUV = 0x7f08018c;
        public static final int imgUV2 = 0x7f08018d;
        public static final int imgUvLamp = 0x7f08018e;
        public static final int imgUvLamp2 = 0x7f08018f;
        public static final int imgViewReport = 0x7f080190;

        public static final int linearTopGal = 0x7f0801a6;
        public static final int linearTopItem = 0x7f0801a7;
        public static final int linearTopSet = 0x7f0801a8;
        public static final int numCVD = 0x7f0801f5;
        public static final int numCZ = 0x7f0801f6;
        public static final int numDiamonds = 0x7f0801f7;
        public static final int numHPHT = 0x7f0801f8;
        public static final int numMSN = 0x7f0801f9;
        public static final int pausePreview2 = 0x7f080209;
        public static final int progbarSmth = 0x7f08020f;
        public static final int progressSerial = 0x7f080210;
        public static final int radioGamma = 0x7f080214;
        public static final int radioGammaPow2 = 0x7f080215;
        public static final int radioGammaSqrt = 0x7f080216;
        public static final int radioNone = 0x7f080217;
        public static final int saveAWB = 0x7f080221;
        public static final int scrollStandardGems = 0x7f08022a;

        public static final int barAWB = 0x7f080058;
        public static final int barBlue = 0x7f080059;
        public static final int barBright = 0x7f08005a;
        public static final int barContrast = 0x7f08005b;
        public static final int barExposure = 0x7f08005c;
        public static final int barFocus = 0x7f08005d;
        public static final int barGemBright = 0x7f08005e;
        public static final int barGreen = 0x7f08005f;
        public static final int barLoadData = 0x7f080060;
        public static final int barRed = 0x7f080061;
        public static final int barRotateGrad = 0x7f080062;
        public static final int barSensitive = 0x7f080063;
        public static final int barSharp = 0x7f080064;
        public static final int barVectWB = 0x7f080065;

        public static final int btnCamera = 0x7f0800b6;
        public static final int btnDefaultSet = 0x7f0800b7;
        public static final int btnGallery = 0x7f0800b8;
        public static final int btnGetPSW = 0x7f0800b9;
        public static final int btnModeAWB = 0x7f0800ba;
        public static final int btnReset = 0x7f0800bb;
        public static final int btnSLW = 0x7f0800bc;
        public static final int btnSaveImage = 0x7f0800bd;
        public static final int btnSaveSet = 0x7f0800be;
        public static final int btnSetCamera = 0x7f0800bf;
        public static final int btnSetLogPSW = 0x7f0800c0;
        public static final int btnSetLogin = 0x7f0800c1;
        public static final int btnSettings = 0x7f0800c2;
        public static final int btnUserLogout = 0x7f0800c3;

        public static final int btnZoomOFF = 0x7f0800c4;
        public static final int chkBarAWB = 0x7f0800d9;
        public static final int chkBarContrast = 0x7f0800da;
        public static final int chkBarExpo = 0x7f0800db;
        public static final int chkBarRGB = 0x7f0800dc;
        public static final int chkBarSL = 0x7f0800dd;
        public static final int chkBarSens = 0x7f0800de;
        public static final int chkEnbUV2 = 0x7f0800df;

        public static final int edLeftCamera = 0x7f08012a;
        public static final int edLeftShift = 0x7f08012b;
        public static final int edNumMoissanite = 0x7f080131;
        public static final int edReportLeft = 0x7f080132;
        public static final int edReportTop = 0x7f080133;
        public static final int edReportZoom = 0x7f080134;
        public static final int edSmoothLeft = 0x7f080136;
        public static final int edSmoothTop = 0x7f080137;
        public static final int edSmoothZoom = 0x7f080138;
        public static final int edTopCamera = 0x7f080139;
        public static final int edTopShift = 0x7f08013a;
        public static final int edWaitResult = 0x7f08013b;
        public static final int edWaitUvOFF = 0x7f08013c;
        public static final int edWeightCt = 0x7f08013d;
        public static final int edZoomCoef = 0x7f08013e;

        public static final int textAWB = 0x7f080277;
        public static final int textAndroidVer = 0x7f080278;
        public static final int textAppName = 0x7f080279;
        public static final int textAppNameGal = 0x7f08027a;
        public static final int textAppNameGalRep = 0x7f08027b;
        public static final int textAppNameGemView = 0x7f08027c;
        public static final int textAppNameReport = 0x7f08027d;
        public static final int textAppNameSet = 0x7f08027e;
        public static final int textDevModel = 0x7f08027f;
        public static final int textDevName = 0x7f080280;
        public static final int textDisclaimer = 0x7f080281;
        public static final int textFreeSpace = 0x7f080283;
        public static final int textGemsNum = 0x7f080284;
        public static final int textImageName = 0x7f080285;
        public static final int textItemDate = 0x7f080286;
        public static final int textReportDate = 0x7f08028a;
        public static final int textReportID = 0x7f08028b;
        public static final int textSharpResult = 0x7f08028c;
        public static final int textShortVer = 0x7f08028d;
        public static final int textTitleReport = 0x7f080292;
        public static final int textUserComments = 0x7f080294;
        public static final int textUvMaxTime = 0x7f080295;

        public static final int boxSPTR = 0x7f0800a1;
        public static final int boxUserImage = 0x7f0800b2;
        public static final int boxUvSwitchTime = 0x7f0800b3;

        public static final int checkBoxGrey = 0x7f0800d0;
        public static final int checkBoxInvert = 0x7f0800d1;

        public static final int chkExpandRGB = 0x7f0800e0;
        public static final int chkMedianSmooth = 0x7f0800e1;

        public static final int chkReversePortrait = 0x7f0800e2;
        public static final int chkShowPSW = 0x7f0800e3;
        public static final int chkUseBright = 0x7f0800e4;
        public static final int chkUserFocus = 0x7f0800e5;

        public static final int gridImages = 0x7f08015d;
        public static final int gridMaxTimeUV = 0x7f08015e;

        public static final int imgLight = 0x7f080189;

        public static final int textLockApp = 0x7f080287;
        public static final int textOperation = 0x7f080288;
        public static final int textProgress = 0x7f080289;

        public static final int textSreenPX = 0x7f080290;
        public static final int textVersion = 0x7f080296;
        public static final int textView = 0x7f080297;
        public static final int textViewSelect = 0x7f080298;
        public static final int textWaitUV2 = 0x7f080299;
        public static final int textWeightCt = 0x7f08029a;

        public static final int snapCam = 0x7f080249;
        public static final int serialGemCamera = 0x7f08023b;

        public static final int imageViewBMP = 0x7f080179;

        public static final int textureCam = 0x7f0802a5;

        public static final int serialCam = 0x7f08023a;
    }

/* 4. Layouts constants */
    public static final class layout {
        private layout() {
        }
        public static final int activity_main = 0x7f0b001d;

        public static final int activity_camtest = 0x7f0b001c;
        public static final int activity_main_camera2 = 0x7f0b001e;
        public static final int activity_main_camera_gem = 0x7f0b001f;
        public static final int activity_main_cmp_gems2 = 0x7f0b0020;
        public static final int activity_main_edit_image = 0x7f0b0021;
        public static final int activity_main_edit_report = 0x7f0b0022;
        public static final int activity_main_edit_sharp = 0x7f0b0023;
        public static final int activity_main_gal_repors = 0x7f0b0024;
        public static final int activity_main_gallery = 0x7f0b0025;
        public static final int activity_main_gallery_gem = 0x7f0b0026;
        public static final int activity_main_log_admin = 0x7f0b0027;
        public static final int activity_main_login = 0x7f0b0028;
        public static final int activity_main_ogi_about = 0x7f0b0029;
        public static final int activity_main_result = 0x7f0b002a;
        public static final int activity_main_set_admin1 = 0x7f0b002b;
        public static final int activity_main_set_admin2 = 0x7f0b002c;
        public static final int activity_main_set_admin3 = 0x7f0b002d;
        public static final int activity_main_settings = 0x7f0b002e;
        public static final int activity_main_smth_uv = 0x7f0b002f;
        public static final int activity_main_view_image = 0x7f0b0030;
        public static final int activity_main_viewreport = 0x7f0b0031;
    }

/* 5. Mipmap constants */
    public static final class mipmap {
        private mipmap() {
        }
        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_background = 0x7f0d0001;
        public static final int ic_launcher_foreground = 0x7f0d0002;
        public static final int ic_launcher_round = 0x7f0d0003;
    }
/* 6. Strings constants */
    public static final class string {
        private string() {
        }

        public static final int about_ogi = 0x7f0f001b;
        public static final int admin_login = 0x7f0f001c;

        public static final int app_cam_serial = 0x7f0f001e;

        public static final int app_edit_report = 0x7f0f001f;
        public static final int app_gal_reports = 0x7f0f0020;
        public static final int app_main = 0x7f0f0021;
        public static final int app_name = 0x7f0f0022;

        public static final int app_ogi = 0x7f0f0023;
        public static final int app_password = 0x7f0f0024;
        public static final int app_report = 0x7f0f0025;

        public static final int app_version = 0x7f0f0026;

        public static final int common_settings = 0x7f0f002f;

        public static final int device_not_detected = 0x7f0f0030;
        public static final int disclaimer = 0x7f0f0031;

        public static final int help_Gallery = 0x7f0f0036;

        public static final int korea_distributor = 0x7f0f003a;

        public static final int short_version = 0x7f0f0092;
    }
/* 7. Style constants */
    public static final class style {
        private style() {
        }
        public static final int AppTheme = 0x7f100008;
        public static final int AppTheme_AppBarOverlay = 0x7f100009;
        public static final int AppTheme_NoActionBar = 0x7f10000a;
        public static final int AppTheme_PopupOverlay = 0x7f10000b;

         public static final int ColorBarAWB = 0x7f100118;
        public static final int ColorBarBlue = 0x7f100119;
        public static final int ColorBarBright = 0x7f10011a;
        public static final int ColorBarContrast = 0x7f10011b;
        public static final int ColorBarExposure = 0x7f10011c;
        public static final int ColorBarFocus = 0x7f10011d;
        public static final int ColorBarGreen = 0x7f10011e;
        public static final int ColorBarRed = 0x7f10011f;
        public static final int ColorBarSensitive = 0x7f100120;
    }

/* 8. XML constants */
    public static final class xml {
        private xml() {
        }
        public static final int device_filter = 0x7f120000;
        public static final int file_paths = 0x7f120001;
    }
}
