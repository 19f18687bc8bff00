/*
 * Holds one message session (id, address, owner, read state, chat name and participants) and a
 * static list of sessions that the static helpers search, mark read and prune. Construction
 * resolves the local part of the address to a server contact and a device contact, and
 * getDisplayName later prefers those. refreshSessions posts a read of the session list to the
 * server. isAllowedSender checks a set of sender ids against the DirectoryFilter history.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;

import app.bootstrap.AppComponents;
import app.domain.DomainManager;
import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ConversationSession {
    public String tag;
    // The session_name the server gave the conversation, set after construction when present.
    public String pendingText;
    public final String sessionId;
    public final String address;
    public final String userName;
    public final String ownerDomain;
    public final String ownerUid;
    public final String ownerNumber;
    /**
     * Mutable, unlike most fields; markSessionRead sets it to read.
     */
    public String readState;
    public final String chatName;
    public final ServerContact primaryContact;
    public final Contact secondaryContact;

    /**
     * Shared list of ConversationSession objects that the static helpers below search and change.
     */
    public static final ArrayList sessions = new ArrayList();
    /**
     * Set to true when refreshSessions starts; nothing in this class sets it back.
     */
    public static boolean isRefreshing = false;

    public final ArrayList participants;

    public final String smsAni;

    public ConversationSession(String sessionId, String address, String userName, String domain, String ownerUid, String ownerNumber, String readState, String chatName, ArrayList participants, String smsAni) {
        this.sessionId = sessionId;
        this.address = address;
        this.userName = userName;
        this.ownerDomain = domain;
        this.ownerUid = ownerUid;
        this.ownerNumber = ownerNumber;
        this.readState = readState;
        this.chatName = chatName;
        // Lookups use only the part before '@', so 1005@pbx gives 1005, and an address without '@'
        // is used whole. A null address throws here.
        int atIndex = address.indexOf('@');
        if (atIndex == -1) atIndex = address.length();

        this.primaryContact = ServerContact.findByKey(address.substring(0,atIndex));
        this.secondaryContact = ContactUtility.findContact(address.substring(0, atIndex));
        this.participants = participants;
        this.smsAni = smsAni;
    }
    /**
     * Marks a refresh in progress and posts a JSON read of messagesession objects for the current
     * domain and subscriber to UserSession's apiBaseUrl. The DomainManager and AppComponents built
     * with 28 go along with it, and the inline callback ignores the raw response.
     */
    public static void refreshSessions(Context activity) {
        isRefreshing = true;
        String apiVersion = UserSession.instance.apiBaseUrl;
        HashMap params = com.microsoft.graph.models.a_2.l("object", "messagesession", "action", "read");
        params.put("format", "json");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        VolleyUtility.sendRequest(activity, apiVersion, params, new DomainManager(28), new AppComponents(28), (response, code) -> {
            // The raw response of a session read needs no handling of its own.
        });
    }
    /**
     * Finds the first session whose full address, or the part before '@', equals the argument (for
     * example, 1005 matches 1005@pbx). It marks that session read and returns its sessionId, or
     * returns an empty string when nothing matches.
     */
    public static String markSessionRead(String sessionId) {
        int sessionIndex = -1;
        for (int i = 0; i < sessions.size(); i++) {
            String address = ((ConversationSession)sessions.get(i)).address;
            int atIndex = address.indexOf('@');
            if (atIndex == -1) atIndex = address.length();
            String addr = address.substring(0,atIndex);
            if (address.equals(sessionId) || addr.equals(sessionId)) {
                sessionIndex = i;
                break;
            }
        }
        if (sessionIndex >= 0) {
            ((ConversationSession)sessions.get(sessionIndex)).readState = "read";
            return ((ConversationSession)sessions.get(sessionIndex)).sessionId;
        }

        return "";
    }

    /**
     * Equal when ids, address, user name, smsAni, participants, owner uid and number, and both
     * contacts match. readState, chatName, ownerDomain, tag and pendingText are ignored, so a
     * session still equals its earlier state after being marked read.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ConversationSession) {
            ConversationSession other = (ConversationSession)o;

            return (Objects.equals(this.sessionId, other.sessionId)  &&
                    Objects.equals(this.sessionId, other.sessionId)  &&
                    Objects.equals(this.address, other.address) &&
                    Objects.equals(this.userName, other.userName) &&
                    Objects.equals(this.smsAni, other.smsAni) &&
                    Objects.equals(this.participants, other.participants) &&
                    Objects.equals(this.ownerUid, other.ownerUid) &&
                    Objects.equals(this.ownerNumber, other.ownerNumber) &&
                    ((this.secondaryContact != null && this.secondaryContact.equals(other.secondaryContact)) || (this.secondaryContact == null && other.secondaryContact == null)) &&
                    ((this.primaryContact != null && this.primaryContact.equals(other.primaryContact)) || (this.primaryContact == null && other.primaryContact == null)))
            ;
        } else {
            return false;
        }
    }

    /**
     * Returns the first session whose sessionId equals the argument exactly; a null id or an empty
     * list gives null.
     */
    public static ConversationSession findSession(String sessionId) {
        if (sessionId != null && sessions != null && !sessions.isEmpty()) {
            for (Object obj : sessions) {
                ConversationSession session = (ConversationSession) obj;
                if (session != null && session.sessionId.equals(sessionId)) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * The loop keeps the last match, so when two sessions share an id only the later one is
     * removed.
     */
    public static void removeSession(String sessionId) {
        ConversationSession deleteSession = null;
        for (ConversationSession session : (ArrayList<ConversationSession>) sessions) {
            if (session.sessionId.equals(sessionId)) {
                deleteSession = session;
            }
        }

        if (deleteSession != null) {
            sessions.remove(deleteSession);
        }
    }
    // The first filter that contains one of the given numbers decides the result.
    public static boolean isAllowedSender(ArrayList possibleSenderIds) {
        // An empty list returns true. Otherwise, group chat must be enabled and
        // UserSession.supportsApi41() must be true. A filter matches when its prefix contains a
        // sender; for example, prefix +15551234 contains 5551234. A negated filter then allows the
        // senders, a plain one blocks them, and no match allows them.
        if (possibleSenderIds.isEmpty()) {
            return true;
        }
        if (!UserSession.instance.groupChatEnabled || !UserSession.supportsApi41()) {
            return false;
        }

        ArrayList<DirectoryFilter> filters = DirectoryFilter.history;
        if (filters != null && !filters.isEmpty()) {
            for (DirectoryFilter filter : filters) {
                for (String sender : (ArrayList<String>) possibleSenderIds) {
                    if (filter.prefix.contains(sender)) {
                        if (filter.negated) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Prefers the server contact's name, then the device contact's name, then the address cut at
     * '@', so 1005@pbx shows 1005.
     */
    public String getDisplayName(Context context) {
        String name = address;
        if (primaryContact != null) {
            name = primaryContact.getFormattedName(context);
        } else if (secondaryContact != null) {
            name = secondaryContact.getFormattedName(context);
        } else if (name.contains("@")) {
            name = name.substring(0, name.indexOf("@"));
        }
        return name;
    }
}
