package navigation;

// The screens of the main activity that code can ask for by name (LinphoneActivity.changeFragment).
public enum Screen {
    CONTACTS_LIST,
    CONTACT_DETAILS,
    CONTACT_EDITOR,
    HISTORY,
    HISTORY_DETAILS,
    VOICEMAIL,
    VOICEMAIL_DETAILS,
    CHAT_LIST,
    CHAT,
    DIALER,
    MEETINGS,
    MEETING_DETAILS,
    QUEUES,
    QUEUE_DETAILS,
    /**
     * Not a case of its own in changeFragment: its default branch shows the preferences sheet.
     */
    SETTINGS
}
