package com.gartenex.android.constant;

/**
 * App-wide flags and the event codes posted with UpdateRecordEvent. The codes lie above the
 * record-type indices 0..5 so they never name a record tab.
 */
public class Constant {
    private static Constant instance;

    /**
     * True while a chat with a patient is open.
     */
    public static boolean isChatting = false;

    /**
     * These must stay distinct and outside 0..5, so they are never read as a record tab.
     */
    private static final int UPDATE_ICON_TYPE = 6;
    private static final int UPDATE_AGENDA_NUMBER = 7;
    private static final int UPDATE_NEWS_NUMBER = 8;

    /**
     * Created on the first call. All members are static, so the instance holds no state.
     */
    public static Constant getInstance() {
        if (instance == null) {
            instance = new Constant();
        }
        return instance;
    }

    public static int getUpdateIconType() {
        return UPDATE_ICON_TYPE;
    }

    public static int getUpdateAgendaNumber() {
        return UPDATE_AGENDA_NUMBER;
    }

    public static int getUpdateNewsNumber() {
        return UPDATE_NEWS_NUMBER;
    }
}
