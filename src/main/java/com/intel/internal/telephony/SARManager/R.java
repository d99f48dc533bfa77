package com.intel.internal.telephony.SARManager;

public final class R {
    public static final class string {
        public static final int SARManagerAppLabel=2130837504;
        public static final int tel_field_test_perm_desc=2130837508;
        public static final int tel_field_test_permission=2130837507;
        public static final int tel_thermal_perm_desc=2130837506;
        public static final int tel_thermal_permission=2130837505;
    }
    
    public static final class attr {
    }
}
