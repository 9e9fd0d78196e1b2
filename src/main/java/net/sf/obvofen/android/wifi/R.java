package net.sf.obvofen.android.wifi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int prefsChannelFilterNames=0x7f060002;
        public static final int prefsChannelFilterValues=0x7f060003;
        public static final int prefsScanIntervalNames=0x7f060000;
        public static final int prefsScanIntervalValues=0x7f060001;
        public static final int prefsSortOrderNames=0x7f060004;
        public static final int prefsSortOrderValues=0x7f060005;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int list_color=0x7f080000;
    }
    public static final class drawable {
        public static final int btn_toggle=0x7f020000;
        public static final int btn_toggle_off=0x7f020001;
        public static final int btn_toggle_on=0x7f020002;
        public static final int custom_button=0x7f020003;
        public static final int custom_button_color=0x7f020004;
        public static final int custom_button_normal=0x7f020005;
        public static final int custom_button_selected=0x7f020006;
        public static final int custom_toggle_button=0x7f020007;
        public static final int file=0x7f020008;
        public static final int folder=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int ic_menu_clear=0x7f02000b;
        public static final int ic_menu_info_details=0x7f02000c;
        public static final int ic_menu_preferences=0x7f02000d;
        public static final int ic_menu_save=0x7f02000e;
        public static final int ic_open=0x7f02000f;
        public static final int ic_secured=0x7f020010;
        public static final int ic_signal_0=0x7f020011;
        public static final int ic_signal_1=0x7f020012;
        public static final int ic_signal_2=0x7f020013;
        public static final int ic_signal_3=0x7f020014;
        public static final int ic_signal_4=0x7f020015;
        public static final int list_background=0x7f020016;
        public static final int list_background_blue=0x7f020017;
        public static final int list_background_gray=0x7f020018;
    }
    public static final class id {
        public static final int fileExportButton=0x7f0a0007;
        public static final int fileExportInfo=0x7f0a0006;
        public static final int fileExportList=0x7f0a0005;
        public static final int fileExportName=0x7f0a0003;
        public static final int fileExportProgressBar=0x7f0a0004;
        public static final int filepickerIcon=0x7f0a0008;
        public static final int filepickerName=0x7f0a0009;
        public static final int mainMenuAbout=0x7f0a0016;
        public static final int mainMenuClear=0x7f0a0013;
        public static final int mainMenuExport=0x7f0a0014;
        public static final int mainMenuPrefs=0x7f0a0015;
        public static final int networkListChannel=0x7f0a000f;
        public static final int networkListLevel=0x7f0a0011;
        public static final int networkListMeter=0x7f0a0012;
        public static final int networkListSecured=0x7f0a0010;
        public static final int networkListSsid=0x7f0a000e;
        public static final int networkListView=0x7f0a000b;
        public static final int networkScanButton=0x7f0a000d;
        public static final int networkTextMessageBottom=0x7f0a000c;
        public static final int networkTextMessageTop=0x7f0a000a;
        public static final int textViewDetail=0x7f0a0002;
        public static final int textViewTitle=0x7f0a0000;
        public static final int textViewVersion=0x7f0a0001;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int fileexport=0x7f030001;
        public static final int filepicker_list=0x7f030002;
        public static final int network=0x7f030003;
        public static final int network_list=0x7f030004;
    }
    public static final class menu {
        public static final int menu=0x7f090000;
    }
    public static final class string {
        public static final int aboutDetail=0x7f050003;
        public static final int aboutVersion=0x7f050002;
        public static final int applicationName=0x7f050000;
        public static final int applicationTitle=0x7f050001;
        public static final int cancel=0x7f050006;
        public static final int channelFilterMessageFiltered=0x7f050015;
        public static final int channelFilterMessageFilteredOpen=0x7f050016;
        public static final int channelFilterMessageOpen=0x7f050014;
        public static final int contentDescriptionLevel=0x7f050018;
        public static final int contentDescriptionSecured=0x7f050017;
        public static final int databaseError=0x7f050007;
        public static final int error=0x7f050004;
        public static final int fileExportButton=0x7f05001a;
        public static final int fileExportMessageCancelled=0x7f05001d;
        public static final int fileExportMessageFailure=0x7f05001e;
        public static final int fileExportMessageSuccess=0x7f05001c;
        public static final int fileExportMessageTitle=0x7f05001b;
        public static final int fileExportNameHint=0x7f050019;
        public static final int mainClearMessage=0x7f05000d;
        public static final int mainClearTitle=0x7f05000c;
        public static final int mainMenuAbout=0x7f050008;
        public static final int mainMenuClear=0x7f05000b;
        public static final int mainMenuExport=0x7f05000a;
        public static final int mainMenuPrefs=0x7f050009;
        public static final int networkDescriptionFormat=0x7f050011;
        public static final int noFileAccess=0x7f05000f;
        public static final int noNetworksDetected=0x7f050010;
        public static final int ok=0x7f050005;
        public static final int prefsChannelFilterSummaryAll=0x7f050022;
        public static final int prefsChannelFilterSummaryFiltered=0x7f050023;
        public static final int prefsChannelFilterTitle=0x7f050021;
        public static final int prefsNetworkSecuritySummaryAll=0x7f050025;
        public static final int prefsNetworkSecuritySummaryOpen=0x7f050026;
        public static final int prefsNetworkSecurityTitle=0x7f050024;
        public static final int prefsScanIntervalSummary=0x7f050020;
        public static final int prefsScanIntervalTitle=0x7f05001f;
        public static final int prefsSortSummaryByChannel=0x7f050029;
        public static final int prefsSortSummaryByName=0x7f050028;
        public static final int prefsSortSummaryBySignal=0x7f05002a;
        public static final int prefsSortTitle=0x7f050027;
        public static final int scanButtonCaption=0x7f050012;
        public static final int scanButtonCaptionScanning=0x7f050013;
        public static final int wifiNotAvailable=0x7f05000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
    }
}
