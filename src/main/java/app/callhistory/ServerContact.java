/*
 * Keeps the server's contact directory in static lists and phone-number indexes, split into
 * regular, shared and other groups that every instance sees. fetchServerContacts sends one paged
 * "read" request through VolleyUtility with this object as result, success and error handler.
 * onComplete parses the reply as a JSON array, and processServerContacts rebuilds the lists and
 * indexes and then tells ContactFragment.instance the update has finished. The find methods scan
 * one list in order and return the first contact that matches by extension, email or number.
 * postContactAction and toggleFavorite send a single contact's fields back to the server as an
 * action.
 */
package app.callhistory;

import formatting.LogFormatter;

import app.bootstrap.AppComponents;

import app.calllog.ContactFragment;

import app.logging.AppUtils;

import android.content.Context;

import com.microsoft.graph.models.a_2;

import com.lanralin.snapmobileandroid.R;

import com.lanralin.snapmobileandroid.objects.AvlTree;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import app.callbacks.ErrorCallback;

import app.contacts.ContactActionData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one contact record, and the instance from getInstance also serves as the Volley
 * callback for fetches; all collections are static, so every fetch overwrites the same shared
 * state.
 */
public final class ServerContact extends Contact implements ResultCallback, SuccessListener, ErrorListener, Serializable {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static ServerContact instance;
    /**
     * Raw lists of ServerContact for each group; processServerContacts refills them, and the find
     * methods scan them front to back, so the earliest matching entry wins.
     */
    public static ArrayList regularContacts = new ArrayList();
    public static ArrayList sharedContacts = new ArrayList();
    public static ArrayList otherContacts = new ArrayList();
    /**
     * Indexes keyed by phone number, plus extension for the regular group only, each mapping to
     * its ServerContact. addToTree never replaces a key that is already present, so the first
     * contact to claim a number keeps it.
     */
    public static AvlTree regularIndex = new AvlTree();
    public static AvlTree sharedIndex = new AvlTree();
    public static AvlTree otherIndex = new AvlTree();
    /**
     * Paging cursor for fetchServerContacts, advanced by 100 per request and never reset in this
     * class.
     */
    public static int startOffset;
    public static int pageCount = 0;
    /**
     * Keys are compared against a contact's extension in the field constructor; while it is null
     * no contact gets showInApp set.
     */
    public static HashMap blockedIds;
    public String contactId;
    public String message = "";

    public ServerContact() {
    }

    /**
     * Builds one contact from the string fields of a server record; favorite and alias must be
     * non-null, since equals and setStatus call methods on them.
     */
    public ServerContact(String fn, String ln, String workPhone, String cellPhone, String homePhone, String alias,
                               String extension, String email, String favorite, String websites, String contactId, String message) {

        this.setFirstName(fn);
        this.setLastName(ln);
        this.setWorkNumber(workPhone);
        this.cellNumber = cellPhone;
        this.setHomeNumber(homePhone);
        this.parseEmails(email);
        this.contactId = contactId;
        this.extension = extension;

        // Only the exact string "1" stars the contact; processServerContacts passes "1" or "".
        this.starred = favorite.equals("1") ? true : false;
        this.websites = websites;
        this.message = message;

        // if this extension is in the BlockedList, then set this contact's "visible" flag to true
        if (blockedIds != null && blockedIds.containsKey(extension)) {
            this.showInApp = true;
        } else {
            this.showInApp = false;
        }

        this.alias = alias;
        // The alias, which processServerContacts fills from "presence", becomes the sortOrder
        // rank; for example, "open" gives 0.
        this.setStatus(alias);

    }

    /**
     * Copies a Contact of any kind; the extension, sortOrder, contactId and message are copied
     * only when the source is a ServerContact and are otherwise left at their defaults.
     */
    public ServerContact(Contact c, Context context) {
        super();

        this.message = "";

        this.setFirstName(c.getFirstName());
        this.setLastName(c.getLastName());
        this.setWorkNumber(c.getWorkNumber());
        this.cellNumber = c.getCellNumber();
        this.setHomeNumber(c.getHomeNumber());
        this.emails = c.getEmails();

        if (c instanceof ServerContact) {
            this.extension = c.getExtension();
            ServerContact ac = (ServerContact) c;
            this.sortOrder = ac.sortOrder;
            this.contactId = ac.contactId;

            String msg = ac.message;
            // A non-empty message gets a middle-dot prefix, so "away" becomes "· away", and
            // copying a copy adds a second prefix.
            this.message = "".equals(msg) ? "" : "\u00b7 " + msg;
        }

        this.starred = c.starred;
        this.websites = c.websites;
        // Visibility comes from the source's isVisible(context), not from blockedIds.
        this.showInApp = c.isVisible(context);

    }

    /**
     * treeType 0, 1 and 2 pick the regular, shared and other index, and any other value does
     * nothing. Null or empty numbers are skipped, and an exception is only logged, so keys added
     * before the failure stay in the index.
     */
    public static void addToTree(String workPhone, String cellPhone, String homePhone, String extension, int treeType, ServerContact sc) {
        try {
            switch (treeType) {
                // Only this group is also keyed by extension, so findByKey-style lookups on a bare
                // extension can hit regular contacts.
                case 0: // regular contacts, also indexed by extension
                    if (workPhone != null && !workPhone.equals("") && !regularIndex.containsKey(workPhone)) {
                        regularIndex.put(workPhone, sc);
                    }
                    if (cellPhone != null && !cellPhone.equals("") && !regularIndex.containsKey(cellPhone)) {
                        regularIndex.put(cellPhone, sc);
                    }
                    if (homePhone != null && !homePhone.equals("") && !regularIndex.containsKey(homePhone)) {
                        regularIndex.put(homePhone, sc);
                    }
                    if (extension != null && !extension.equals("") && !regularIndex.containsKey(extension)) {
                        regularIndex.put(extension, sc);
                    }
                    break;
                case 1: // shared contacts
                    if (workPhone != null && !workPhone.equals("") && !sharedIndex.containsKey(workPhone)) {
                        sharedIndex.put(workPhone, sc);
                    }
                    if (cellPhone != null && !cellPhone.equals("") && !sharedIndex.containsKey(cellPhone)) {
                        sharedIndex.put(cellPhone, sc);
                    }
                    if (homePhone != null && !homePhone.equals("") && !sharedIndex.containsKey(homePhone)) {
                        sharedIndex.put(homePhone, sc);
                    }
                    break;
                case 2: // other contacts
                    if (workPhone != null && !workPhone.equals("") && !otherIndex.containsKey(workPhone)) {
                        otherIndex.put(workPhone, sc);
                    }
                    if (cellPhone != null && !cellPhone.equals("") && !otherIndex.containsKey(cellPhone)) {
                        otherIndex.put(cellPhone, sc);
                    }
                    if (homePhone != null && !homePhone.equals("") && !otherIndex.containsKey(homePhone)) {
                        otherIndex.put(homePhone, sc);
                    }
                    break;
            }
        } catch (Exception e) {
            AppUtils.logDebugDetail("ServerContact", "addContactToAppropriateTree caught error: " + e.getMessage());
        }
    }

    /**
     * Sends a contact's names, phones, emails and tags with the given action type; the
     * ContactActionData object carries the type, message text, context and contact along with the
     * request.
     */
    public static void postContactAction(Context context, ServerContact contact, String type, String messageText) {
        String server_url = UserSession.instance.apiBaseUrl;
        HashMap bodyData = a_2.l("object", "contact", "action", type);

        bodyData.put("domain", UserSession.getDomain());
        bodyData.put("user", UserSession.getSubscriberUser());
        bodyData.put("first_name", contact.getFirstName());
        bodyData.put("last_name", contact.getLastName());
        bodyData.put("work_phone", contact.getWorkNumber());
        bodyData.put("home_phone", contact.getHomeNumber());
        bodyData.put("cell_phone", contact.getCellNumber());

        String contactId = contact.contactId;

        // contact_id is sent only when known, so a contact without one is sent without that field.
        if (contactId != null && !"".equals(contactId)) {
            bodyData.put("contact_id", contact.contactId);
        }

        // Emails are joined with ";". A single email is sent as is, even if blank. With several,
        // blank entries are left out but their separator is kept, so ["a@x", "", "b@x"] becomes
        // "a@x;;b@x".
        if (contact.emails.size() > 0) {
            String emailString = "";
            if (contact.emails.size() == 1) {
                emailString += (String) contact.emails.get(0);
            } else {
                for (int i = 0; i < contact.emails.size(); i++) {
                    if (!((String) contact.emails.get(i)).trim().equals("")) {
                        emailString += (String) contact.emails.get(i);
                    }
                    if (i != contact.emails.size() - 1) {
                        emailString += ";";
                    }
                }
            }

            bodyData.put("email", emailString);
        } else {
            bodyData.put("email", "");
        }

        String websites = contact.websites;

        // The tags field is left out entirely when websites is null or empty.
        if (!"".equals(websites == null ? "" : websites)) {
            bodyData.put("tags", contact.websites == null ? "" : contact.websites);
        }

        ContactActionData actionData = new ContactActionData();
        actionData.action = type;
        actionData.messageText = messageText;
        actionData.context = context;
        actionData.contact = contact;

        // Passes actionData together with the request so the response handlers can tell which
        // contact and action it was for.
        VolleyUtility.sendRequest(context, server_url, bodyData, new AppComponents(27), new ErrorCallback(27), actionData);

    }

    /**
     * Stars or unstars a server contact: the "fav" tag is added to or dropped from its
     * comma-separated tags, and the change is sent as an "update" action.
     */
    public static void toggleFavorite(Context context, ServerContact contact) {
        ArrayList<String> tags = new ArrayList<>();
        if (contact.websites != null) {
            // For example, websites "work, fav,home" while starred gives the tag list [work,
            // home]; after the flip starred is false, so no "fav" is added and websites becomes
            // "work,home".
            for (String tag : contact.websites.split(",")) {
                if (!tag.trim().equals("") && !tag.trim().equals("fav")) {
                    tags.add(tag.trim());
                }
            }
        }
        // The flip and the new tags are stored on the contact before the request is sent, so
        // postContactAction sends the new state.
        contact.starred = !contact.starred;
        if (contact.starred) {
            tags.add("fav");
        }
        contact.setWebsites(String.join(",", tags));
        postContactAction(context, contact, "update", "");
    }

    /**
     * Returns the first regular contact whose extension occurs anywhere inside key; a contact with
     * an empty extension matches any key, and a null extension throws, which is caught and leads
     * to null.
     */
    public static ServerContact findByContains(String key) {
        if (key != null && (key.length() > 0)) {

            try {
                for (Contact c : (ArrayList<Contact>) regularContacts) {
                    if (key.contains(c.getExtension())) {
                        return (ServerContact) c;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Lazy creation with no locking; callers get the same object each time once it exists.
     */
    public static ServerContact getInstance() {
        if (instance == null) {
            instance = new ServerContact();
        }
        return instance;
    }

    /**
     * Email lookup in the regular group via hasEmail. A null key throws here, because the length
     * check sits outside the try.
     */
    public static Contact findRegular(String key) {

        if (key.length() <= 0) {
            return null;
        }

        try {
            for (Contact c : (ArrayList<Contact>) regularContacts) {
                if (c.hasEmail(key)) {
                    return c;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same email lookup as findRegular, over the other group.
     */
    public static Contact findOther(String key) {

        if (key.length() <= 0) {
            return null;
        }

        try {
            for (Contact c : (ArrayList<Contact>) otherContacts) {
                if (c.hasEmail(key)) {
                    return c;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same email lookup as findRegular, over the shared group.
     */
    public static Contact findShared(String key) {

        if (key.length() <= 0) {
            return null;
        }

        try {
            for (Contact c : (ArrayList<Contact>) sharedContacts) {
                if (c.hasEmail(key)) {
                    return c;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Number lookup in the regular group via matchesNumber; null or empty keys return null before
     * any scan.
     */
    public static ServerContact findByKey(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        try {
            for (int i = 0; i < regularContacts.size(); i++) {
                Contact c = (Contact) regularContacts.get(i);
                if (c.matchesNumber(key)) {
                    return (ServerContact) regularContacts.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Number lookup in the shared group, returning the first match.
     */
    public static Contact findSharedMatching(String key) {

        if (key != null && (key.length() > 0)) {
            try {
                for (Contact c : (ArrayList<Contact>) sharedContacts) {
                    if (c.matchesNumber(key)) {
                        return c;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Number lookup in the other group, returning the first match.
     */
    public static Contact findOtherMatching(String key) {

        if (key != null && key.length() > 0) {
            try {
                for (Contact c : (ArrayList<Contact>) otherContacts) {
                    if (c.matchesNumber(key)) {
                        return c;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    public static void processServerContacts(JSONArray contactResponse) {

        // The lists and indexes are reset only for a non-empty array, so an empty response keeps
        // the previous contacts.
        if (contactResponse.length() > 0) {
            regularContacts.clear();
            sharedContacts.clear();
            otherContacts.clear();
            regularIndex = new AvlTree();
            sharedIndex = new AvlTree();
            otherIndex = new AvlTree();
        }

        try {
            for (int i = 0; i < contactResponse.length(); i++) {
                JSONObject contact = contactResponse.getJSONObject(i);
                String web = "";
                String favorite = "";

                if (contact.has("tags")) {
                    web = contact.getString("tags");
                    // Starred is a substring test, so any tag text containing "fav", such as
                    // "favorites", also stars the contact.
                    favorite = contact.getString("tags").contains("fav") ? "1" : "";
                }

                // first_name, last_name and email are read without has() checks. A record missing
                // one throws into the outer catch, which ends the whole loop, so later records are
                // dropped while earlier ones stay.
                ServerContact serverContact = new ServerContact(
                        contact.getString("first_name"),
                        contact.getString("last_name"),
                        contact.has("work_phone") ? contact.getString("work_phone") : "",
                        contact.has("cell_phone") ? contact.getString("cell_phone") : "",
                        contact.has("home_phone") ? contact.getString("home_phone") : "",
                        contact.has("presence") ? contact.getString("presence") : "",
                        contact.has("user") ? contact.getString("user") : "",
                        contact.getString("email"),
                        favorite,
                        web,
                        contact.has("contact_id") ? contact.getString("contact_id") : null,
                        contact.has("message") ? contact.getString("message") : ""
                );

                // The record is built before this check, but a contact with both names empty is
                // skipped and never listed or indexed.
                try {
                    if (contact.getString("first_name").equals("") && contact.getString("last_name").equals("")) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Records with no "shared" key but with "presence" are regular, and records with
                // shared true are shared. Everything else, meaning shared false or neither key,
                // goes to other.
                if (!contact.has("shared") && contact.has("presence")) {

                    addToTree(
                            contact.has("work_phone") ? contact.getString("work_phone") : "",
                            contact.has("cell_phone") ? contact.getString("cell_phone") : "",
                            contact.has("home_phone") ? contact.getString("home_phone") : "",
                            contact.has("user") ? contact.getString("user") : "",
                            0,
                            serverContact
                    );

                    // Skips a contact that is equal to one already listed; the index entries were
                    // added just before this check, whether or not the contact is added to the
                    // list.
                    if (!regularContacts.contains(serverContact)) {
                        regularContacts.add(serverContact);
                    }

                } else if (contact.has("shared") && contact.getBoolean("shared")) {

                    addToTree(
                            contact.has("work_phone") ? contact.getString("work_phone") : "",
                            contact.has("cell_phone") ? contact.getString("cell_phone") : "",
                            contact.has("home_phone") ? contact.getString("home_phone") : "",
                            contact.has("user") ? contact.getString("user") : "",
                            1,
                            serverContact
                    );

                    if (!sharedContacts.contains(serverContact)) {
                        sharedContacts.add(serverContact);
                    }

                } else {

                    addToTree(
                            contact.has("work_phone") ? contact.getString("work_phone") : "",
                            contact.has("cell_phone") ? contact.getString("cell_phone") : "",
                            contact.has("home_phone") ? contact.getString("home_phone") : "",
                            contact.has("user") ? contact.getString("user") : "",
                            2,
                            serverContact
                    );

                    if (!otherContacts.contains(serverContact)) {
                        otherContacts.add(serverContact);
                    }

                }
            }

        } catch (Exception e) {
            AppUtils.logDebugDetail("ServerContact", "processServerContacts: Error message: " + e.getMessage());
        }


        // Runs on both the normal and the exception path, so the fragment is told the update
        // finished even after a partial parse.
        ContactFragment f = ContactFragment.instance;

        if (null != f) {
            f.onUpdateFinished(false);
        }

    }

    /**
     * A null simplerep is treated as false, and includeDomain=yes is sent unless simplerep is
     * true.
     */
    public void fetchServerContacts(Context context, Boolean simplerep) {
        boolean domainOnlyFlag = simplerep != null ? simplerep: false;
        AppUtils.logDebugDetail("ServerContact", "getServerContactsVolley");
        // The offset is advanced here but sent as it was, so with startOffset at 0 the first
        // request asks for start=0, the second for 100, and so on. pageCount is advanced in the
        // same step.
        startOffset += 100;
        pageCount++;

        String server_url = UserSession.instance.apiBaseUrl;
        HashMap bodyData = a_2.l("object", "contact", "action", "read");

        bodyData.put("domain", UserSession.getDomain());
        bodyData.put("user", UserSession.getSubscriberUser());


        if (!domainOnlyFlag) bodyData.put("includeDomain", "yes");
        bodyData.put("format", "json");
        bodyData.put("start", Integer.toString(startOffset - 100));

        // This object is passed as all three handlers: onComplete gets the body, and onSuccess and
        // onError handle the other outcomes.
        VolleyUtility.sendRequest(context, server_url, bodyData, this, this, this);

    }

    /**
     * Ranks the presence alias: "" gives -1, "open" 0, "inactive" 1, and anything else 2. A null
     * alias throws.
     */
    public void setStatus(String alias) {

        if (alias.contentEquals("")) {
            this.sortOrder = -1;
        } else if (alias.contentEquals("open")) {
            this.sortOrder = 0;
        } else if (alias.contentEquals("inactive")) {
            this.sortOrder = 1;
        } else {
            this.sortOrder = 2;
        }
    }

    @Override
    public void onComplete(int responseCode, Object optionalResponseCode, String result) {
        JSONArray contactResponse = null;

        try {
            contactResponse = new JSONArray(result);
            processServerContacts(contactResponse);
        } catch (Exception e) {
            e.printStackTrace();
            ContactFragment f = ContactFragment.instance;
            if (null != f) {
                f.onUpdateFinished(false);
            }
        }
    }

    @Override
    public void onError(NetworkResponse response, int optionalResponseCode) {
        AppUtils.logDebugDetail("Volley response ServerContact", response.statusCode + response.headers.toString());
    }

    @Override
    public int getPlaceholderResId() {

        switch (this.sortOrder) {
            case 0:
                return R.drawable.snaphandset_open;
            case 2:
                return R.drawable.snaphandset_desk;
            default:
                return R.drawable.snaphandset_closed;
        }
    }

    @Override
    public void onSuccess(VolleyError error, int responseCode, Object optionalResponseCode) {
        ContactFragment f = ContactFragment.instance;
        if (null != f) {
            f.onUpdateFinished(false);
        }

        if (error == null) {
            return;
        }

        if (error.networkResponse == null) {
            return;
        }

        Map<String, String> volley_error_headers = error.networkResponse.headers;

        if (volley_error_headers != null) {
            LogFormatter.logWithHeaders(error, new StringBuilder(), " ", volley_error_headers, "Volley Error ServerContact");
        } else if (error.getMessage() != null) {
            AppUtils.logErrorDetail("Volley error ServerContact", error.getMessage());
        }
    }
}
