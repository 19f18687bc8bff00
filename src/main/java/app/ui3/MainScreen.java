/*
 * Enumerates the app's screens and sub-screens, from lists and detail views to settings, chat and
 * the dialer; the constants hold no data, so each is told apart only by identity and declaration
 * order.
 */
package app.ui3;

public enum MainScreen {
    CONTACTS_LIST,
    VOICEMAIL_LIST,
    CHAT_LIST,
    VIDEO_LIST,
    HISTORY_LIST,
    CONTACT_CENTER,
    CONTACT_DETAIL,
    CONTACT_EDITOR,
    ADD_CONTACT,
    VOICEMAIL_DETAIL,
    CHAT_DETAIL,
    NEW_CHAT,
    HISTORY_DETAIL,
    QUEUE_DETAIL,
    USER_PROFILE,
    ABOUT,
    ANSWERING_RULES,
    ANSWERING_RULE_DETAILS,
    GREETINGS,
    NEW_GREETING,
    SETTINGS,
    UNKNOW,
    DIALER,
    EMPTY,
    ACCOUNT_SETTINGS,
    SETTINGS_SUBLEVEL,
    CREATE_CHAT,
    INFO_GROUP_CHAT,
    GROUP_CHAT,
    MESSAGE_IMDN,
    CONTACT_DEVICES,
    RECORDING_LIST,
    WEB_VIEW,
    VIDEO_DETAILS
}
