// Part of the server stand-in (NsApiServer): the ns-api actions that do more than the store's
// common create, read, update, delete and count.
package server;

final class Actions {
    private Actions() {
    }

    static void register(NsApiServer server) {
        LoginActions.register(server);
        CallCenterActions.register(server);
        ChatActions.register(server);
        SettingsActions.register(server);
        ContactsActions.register(server);
        MeetingActions.register(server);
    }
}
