package com.altarel.aiportrait.consts;

public class Session {
    public static boolean SUB_MONTH_ACTIVE = false;
    // An index into AppConst.IMG_MENUS; -1 picks a random trending style.
    public static int CATEGORY_ID = -1;
}
