/*
 * Resolves phone numbers to contacts and loads the device's address book into memory. findContact
 * looks a number up in the ServerContact indexes, ContactCard.extras and the search helpers of
 * both classes. It tries each source with the key as given and then with its first character
 * dropped. loadDeviceContacts rebuilds ContactCard.allContacts and adds entries to
 * ContactCard.extras from the Contacts provider, so findContact can match device contacts only
 * after that has run. getContactIdByName asks the provider for a contact ID by number, formatTime
 * renders server timestamps for display, and the name helpers split a display name at its first
 * space.
 */
package com.lanralin.snapmobileandroid.utilities;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.logging.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ContactUtility {

    /**
     * A fixed pool of one thread, so any tasks given to it run one at a time in submission order.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Returns the first hit in a fixed order: regularIndex, sharedIndex, otherIndex,
     * ContactCard.extras, then findByKey, findOtherMatching, findSharedMatching and
     * ContactCard.findByNumber. Each source is tried with the full key before the key without its
     * first character. A null or empty key returns null, as does a key found nowhere.
     */
    public static Contact findContact(String key) {
        Contact contact;

        if (key == null || key.length() == 0) {
            return null;
        }

        if (ServerContact.regularIndex.containsKey(key)) {
            contact = (Contact) ServerContact.regularIndex.get(key);
            return contact;
        } else if (ServerContact.regularIndex.containsKey(key.substring(1))) {
            contact = (Contact) ServerContact.regularIndex.get(key.substring(1));
            return contact;

        } else if (ServerContact.sharedIndex.containsKey(key)) {
            contact = (Contact) ServerContact.sharedIndex.get(key);
            return contact;

        } else if (ServerContact.sharedIndex.containsKey(key.substring(1))) { ///find without the '+'
            contact = (Contact) ServerContact.sharedIndex.get(key.substring(1));
            return contact;

        } else if (ServerContact.otherIndex.containsKey(key)) {
            contact = (Contact) ServerContact.otherIndex.get(key);
            return contact;

        } else if (ServerContact.otherIndex.containsKey(key.substring(1))) {
            contact = (Contact) ServerContact.otherIndex.get(key.substring(1));
            return contact;

        } else if (ContactCard.extras.containsKey(key)) {
            contact = (Contact) ContactCard.extras.get(key);
            return contact;

        } else if (ContactCard.extras.containsKey(key.substring(1))) {
            contact = (Contact) ContactCard.extras.get(key.substring(1));
            return contact;

        } else if (ServerContact.findByKey(key) != null) {
            return ServerContact.findByKey(key);
        } else if (ServerContact.findByKey(key.substring(1)) != null) {
            return ServerContact.findByKey(key.substring(1));

        } else if (ServerContact.findOtherMatching(key) != null) {
            return ServerContact.findOtherMatching(key);
        } else if (ServerContact.findOtherMatching(key.substring(1)) != null) {
            return ServerContact.findOtherMatching(key.substring(1));

        } else if (ServerContact.findSharedMatching(key) != null) {
            return ServerContact.findSharedMatching(key);
        } else if (ServerContact.findSharedMatching(key.substring(1)) != null) {
            return ServerContact.findSharedMatching(key.substring(1));

        } else if (ContactCard.findByNumber(key) != null) {
            return ContactCard.findByNumber(key);
        } else if (ContactCard.findByNumber(key.substring(1)) != null) {
            return ContactCard.findByNumber(key.substring(1));
        } else {
            return null;
        }
    }

    /**
     * Searches the phone’s contacts for the phone number passed in actNumber. If more than one
     * contact has this number, the corresponding contact names are compared with userName.
     *
     * @return contactID or -1 when the contact was not found
     */

    public static Long getContactIdByName(Context context, String actNumber, String userName) {

        String methodTAG = "getContactIdByFullName";
        String TAG = "ContactUtility";
        // Stays -1 when the number is null or empty, when the query returns no cursor, or when no
        // rows match. It is returned boxed as a Long.
        long contactId = -1;

        if (actNumber != null && actNumber.length() > 0) {

            //define the columns I want the query to return
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};

            //encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(actNumber));

            // PhoneLookup matches the number against stored numbers and returns one row per
            // matching contact; only the _ID column is requested.
            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null) {

                // With several matching contacts, each one's display name is fetched and compared
                // with userName after trimming, stopping at the first match. If none matches,
                // contactId is left as the last row's ID, not -1.
                if (cursor.getCount() > 1) {
                    AppUtils.logDebugDetail(TAG, "contactIdByPhoneNumber: There's more than one contact: " + cursor.getCount());

                    while (cursor.moveToNext()) {
                        contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        AppUtils.logDebugDetail(TAG, methodTAG + ": ContactID: " + contactId);

                        // IDs of zero or below skip the name lookup but still remain in contactId.
                        if (contactId > 0) {

                            String[] projection1 = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                            // The display name is read from the contact's first phone data row.
                            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection1,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId + ""}, null);

                            String displayName = null;

                            if (phones != null) {
                                if (phones.moveToFirst()) {
                                    displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                }
                                phones.close();
                            }
                            AppUtils.logDebugDetail(TAG, methodTAG + ": Display name: " + displayName + " Full Name: " + userName);

                            // The display name stays null when the contact has no phone row, so
                            // such a contact, or a null userName, never matches.
                            if (displayName != null && userName != null && displayName.trim().equals(userName.trim())) {
                                AppUtils.logDebugDetail(TAG, methodTAG + ": Match found!");
                                break;
                            }
                        }
                    }

                } else {
                    // With a single matching row, its ID is taken without any name check.
                    while (cursor.moveToNext()) {
                        contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    }

                }
                cursor.close();
            }
        }
        return contactId;
    }

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss", GMT) in the device's zone: today's times as the time
     * of day in the device's 12/24-hour style, others as the date (without the year within this
     * year). A missing or unparsable time is returned as it is.
     */
    public static String formatTime(Context context, String gmtTimestamp) {
        // Created per call, so no formatter instance is shared between callers. Locale.US and GMT
        // fix how the server text is read, whatever the device settings.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date;
        try {
            // A null or malformed timestamp throws here, and the input is returned unchanged, so
            // null gives null.
            date = serverFormat.parse(gmtTimestamp);
        } catch (Exception e) {
            return gmtTimestamp;
        }
        if (DateUtils.isToday(date.getTime())) {
            // A time from earlier today shows as, for example, "3:05 PM" or "15:05", following the
            // device's 24-hour setting.
            return DateFormat.getTimeFormat(context).format(date);
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        // The year is dropped only when the local year matches the current one, so a date from
        // last year keeps its year.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_NO_YEAR;
        }
        return DateUtils.formatDateTime(context, date.getTime(), flags);
    }

    /**
     * Returns the text before the first space, or the whole name when there is none. "Ann Lee"
     * gives "Ann", while " Ann" with a leading space gives the empty string.
     */
    public static String getFirstName(String fullName) {
        String firstName;

        //return nothing if fullName is empty
        if (fullName == null || fullName.equals("") || fullName.length() == 0) {
            return "";
        }

        int firstSpace = fullName.indexOf(" ");

        if (firstSpace == -1) {
            firstName = fullName;
        } else {
            firstName = fullName.substring(0, firstSpace);
        }
        return firstName;
    }

    /**
     * Returns everything after the first space, so "Mary Ann Lee" gives "Ann Lee". With no space
     * the whole name comes back, so "Cher" gives "Cher", which loadDeviceContacts then treats as
     * having no last name.
     */
    public static String getLastName(String fullName) {

        String lastName;
        if (fullName == null || fullName.equals("") || fullName.length() == 0) {
            return "";
        }

        int indexFirstSpace = fullName.indexOf(" ");
        if (indexFirstSpace == -1 || indexFirstSpace == fullName.length() - 1) {
            lastName = fullName;
        } else {
            lastName = fullName.substring(indexFirstSpace + 1);
        }

        return lastName;
    }

    /**
     * loads all contacts from device into memory and saves it in ContactCard.allContacts list
     */
    public static void loadDeviceContacts(final AppCompatActivity activity) {

        // The list is emptied first, so a failed or denied query leaves it empty instead of stale.
        if (ContactCard.allContacts != null) {
            ContactCard.allContacts.clear();
        } else {
            ContactCard.allContacts = new ArrayList<>();
        }
        String number;
        String work;
        String cell;
        String home;
        String custom;
        // Declared outside the contact loop, so it is cleared at the end of each contact;
        // otherwise one contact's custom numbers would carry into the next.
        ArrayList<String> customs = new ArrayList<>();
        String favorite;

        ContentResolver cr = activity.getContentResolver();
        Cursor cur = null;
        try {
            // Only contacts with at least one phone number are read. Without the contacts
            // permission, the SecurityException is printed, the cursor stays null and nothing is
            // loaded.
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number='1'", null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {

                // Reset for each contact, so a number type the contact lacks stays empty instead
                // of keeping the previous contact's value.
                work = "";
                cell = "";
                home = "";
                custom = "";
                number = "";
                favorite = "";

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                favorite = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.STARRED));

                //get all available numbers
                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =" + " ?", new String[]{id}, null);

                // Reads every phone row of this contact. For an empty number, continue applies to
                // the while loop and moves on to the next row.
                if (pCur != null)
                    while (pCur.moveToNext()) {

                        number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        custom = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        switch (pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                if (number == null || number.equals("") || number.length() <= 0)
                                    continue;
                                // Numbers are stored without punctuation or spaces, keeping a
                                // leading '+', so "+1 (555) 123" becomes "+1555123". For home,
                                // work and mobile, the last row of each type wins.
                                home = number.charAt(0) == '+' ? "+" + number.replaceAll("[^A-Za-z0-9]", "") : number.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                if (number == null || number.equals("") || number.length() <= 0)
                                    continue;
                                work = number.charAt(0) == '+' ? "+" + number.replaceAll("[^A-Za-z0-9]", "") : number.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                if (number == null || number.equals("") || number.length() <= 0)
                                    continue;
                                cell = number.charAt(0) == '+' ? "+" + number.replaceAll("[^A-Za-z0-9]", "") : number.replaceAll("[^A-Za-z0-9]", "");
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                if (number == null || number.equals("") || number.length() <= 0)
                                    continue;
                                // A number of type other fills cell only when no mobile number has
                                // been seen yet, and a mobile row read later still replaces it.
                                if (cell.equals("")) {
                                    cell = number.charAt(0) == '+' ? "+" + number.replaceAll("[^A-Za-z0-9]", "") : number.replaceAll("[^A-Za-z0-9]", "");
                                }
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                                if (number == null || number.equals("") || number.length() <= 0)
                                    continue;

                                // Custom-typed numbers are kept with their label as "label:number"
                                // text; for example, label Boat gives "Boat:+15551234".
                                number = number.charAt(0) == '+' ? "+" + number.replaceAll("[^A-Za-z0-9]", "") : number.replaceAll("[^A-Za-z0-9]", "");
                                customs.add(custom + ":" + number);

                                break;

                            default:
                                break;
                        }
                    }

                if (pCur != null) {
                    pCur.close();
                }

                // Collect all email addresses of the contact
                ArrayList<String> arrayListEmails = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Selects this contact's email data rows, sorted by display name. A failure is
                    // printed, and the addresses read so far are kept.
                    cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(id)}, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
                    while (cursor != null && cursor.moveToNext()) {
                        int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        arrayListEmails.add(cursor.getString(emailIdx));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Each address is followed by ';', so two addresses give "a@x;b@y;" and none gives
                // the empty string. The custom numbers below are joined the same way.
                StringBuilder emails = new StringBuilder();
                for (int i = 0; i < arrayListEmails.size(); i++) {
                    emails.append(arrayListEmails.get(i)).append(';');
                }
                String emailsAddresses = emails.toString();

                StringBuilder customNumbers = new StringBuilder();
                for (int i = 0; i < customs.size(); i++) {
                    customNumbers.append(customs.get(i)).append(";");
                }

                String customNumbersString = customNumbers.toString();

                String firstName = getFirstName(name);
                String lastName = getLastName(name);
                // A name without a space comes back whole from both helpers, so it is kept as the
                // first name only.
                if (firstName.equals(lastName)) {
                    lastName = "";
                }

                ContactCard cc = new ContactCard(firstName, lastName, work, cell, home, favorite, emailsAddresses, "", "",
                        "", "", "", customNumbersString, id);

                if (!customs.isEmpty()) {
                    Log.d("Custom contact", "Name: " + firstName + " " + lastName + ", Customs: " + customs.toString() + ", Full contact: " + cc.toDetailString());
                }

                try {
                    // Duplicates are detected with ContactCard's equals, so a card equal to an
                    // earlier one is not added twice.
                    if (!ContactCard.allContacts.contains(cc)) {
                        ContactCard.allContacts.add(cc);
                    }

                    // extras maps normalized numbers to cards for findContact. The first contact
                    // to claim a number keeps it, and empty numbers are not indexed.
                    if (!work.equals("") && !ContactCard.extras.containsKey(work)) {
                        ContactCard.extras.put(work, cc);
                    }
                    if (!cell.equals("") && !ContactCard.extras.containsKey(cell)) {
                        ContactCard.extras.put(cell, cc);
                    }
                    if (!home.equals("") && !ContactCard.extras.containsKey(home)) {
                        ContactCard.extras.put(home, cc);
                    }
                    // Custom entries are keyed by the whole "label:number" text, not by the number
                    // alone.
                    if (!customs.isEmpty()) {
                        for (String customPhoneNumber : customs) {
                            if (!ContactCard.extras.containsKey(customPhoneNumber)) {
                                ContactCard.extras.put(customPhoneNumber, cc);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while storing is printed, and the loop goes on with the next
                    // contact.
                    e.printStackTrace();
                }

                customs.clear();
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

}
