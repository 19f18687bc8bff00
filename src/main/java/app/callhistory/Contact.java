package app.callhistory;

import app.crypto.keys.StringBuilders;

import app.activity.listeners.CallManager;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.linphone.LinphoneActivity;

/**
 * This abstract class defines the common fields and behavior for all contacts.
 * It encapsulates common contact attributes such as names, phone numbers, emails, and more.
 * It also provides methods for comparing contacts, displaying names, and handling empty values.
 */
public abstract class Contact implements Comparable {
    // Contact attributes
    public String lastName; // Contact's last name
    public String firstName; // Contact's first name
    public String workNumber; // Contact's work number
    public String cellNumber; // Contact's cell number
    public String homeNumber;// Contact's home number
    public String nickname = ""; // Contact's nickname
    public ArrayList emails = new ArrayList(); // Contact's email addresses
    /**
     * -2 means no sort order is set; compareContacts places a contact with -1 after all others,
     * including those with -2.
     */
    public int sortOrder = -2;// Default sort order; used for sorting
    public boolean sectionHeader = false;// Printed as the section index
    public boolean starred = false;// Indicates if the contact is starred
    /**
     * This flag alone does not make a contact visible: isVisible returns false whenever chat is
     * disabled.
     */
    public boolean showInApp = false;// Returned by isVisible when chat is enabled
    public String notes = ""; // Notes associated with the contact
    public String alias; // Contact's alias

    public String websites; // Contact's websites
    public String extension; // Contact's extension number

    /**
     * Extracts the text from index 4 up to the '@' character.
     * @param email The address from which to extract the username
     * @return The extracted username, an empty string for null, or the original string if extraction fails.
     */
    public static String extractUser(String email) {
        // The substring starts at index 4, so the first four characters are always dropped. For
        // "sip:1001@host" the result is "1001".
        try {
            String userName="";
            if (email!=null) {
                // Extract substring between position 4 and the '@' character
                userName = email.substring(4, email.indexOf('@'));
            }
            return userName;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers therefore get the full string back, not an empty one, whenever the address
            // does not match the expected shape.
            return email;  // Return the original email on error
        }
    }

    /**
     * Generates an MD5 hex string from the given input string.
     * Used for generating avatar URLs.
     *
     * @param string The input string
     * @return The MD5 hash string in hexadecimal format
     */
    public static String md5Hex(String string) {
        // A null input throws a NullPointerException from getBytes; only NoSuchAlgorithmException
        // is caught.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(string.getBytes());
            // Signum 1 makes the digest a non-negative number, so the hex form never has a leading
            // minus sign.
            BigInteger bi = new BigInteger(1, b);  // Positive sign
            String s = bi.toString(16);  // Hex representation

            // Pad with zeros until hash is 32 characters long
            while (s.length() < 32) {
                s = "0" + s;
            }
            return s;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);  // Rethrow exception if MD5 algorithm is not available
        }
    }

    /**
     * Sets the cell number of the contact.
     *
     * @param cellNumber The contact's cell number
     */
    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    /**
     * Sets the first name of the contact if provided.
     *
     * @param firstName The contact's first name
     */
    public void setFirstName(String firstName) {
        // Only an empty string is ignored. A null argument is stored and replaces any name already
        // set.
        if (!"".equals(firstName))
            this.firstName = firstName;
    }

    /**
     * Sets the home number of the contact.
     * If the number appears to be a 11-digit number starting with '1', it trims the leading '1'.
     *
     * @param homeNumber The contact's home number
     */
    public void setHomeNumber(String homeNumber) {
        String number=homeNumber;
        // An 11-digit value that starts with '1' loses that digit. For example "15551234567" is
        // stored as "5551234567". Any other length is stored unchanged.
        if (homeNumber!=null && !"".equals(homeNumber) && (homeNumber.length()==11 && homeNumber.charAt(0)== '1'))
            number = homeNumber.substring(1);
        this.homeNumber = number;
    }

    /**
     * Sets the last name of the contact if provided.
     *
     * @param lastName The contact's last name
     */
    public void setLastName(String lastName) {
        if (!"".equals(lastName))
            this.lastName = lastName;
    }

    /**
     * Sets the websites of the contact.
     * Removes a leading comma and all spaces; "[]" is stored as an empty string.
     *
     * @param websites The contact's websites as a string.
     */
    public final void setWebsites(String websites) {
        String webCopy=websites;
        // A null argument throws a NullPointerException at the length check, because only the
        // literal "[]" is handled before it.
        if(!"[]".equals(webCopy)) {
            if(webCopy.length()>0 && webCopy.charAt(0)==',')
                webCopy =  webCopy.substring(1);
            // Only space characters are removed; tabs and other whitespace stay. Only one leading
            // comma is stripped.
            webCopy = webCopy.replaceAll(" ","");
            this.websites = webCopy;
        } else {
            this.websites = "";
        }
    }


    /**
     * Sets the work number of the contact.
     * If the number appears to be a 11-digit number starting with '1', it trims the leading '1'.
     *
     * @param workNumber The contact's work number
     */
    public void setWorkNumber(String workNumber) {
        String number=workNumber;
        if (workNumber!=null && !"".equals(workNumber) && (workNumber.length()==11 && workNumber.charAt(0)== '1'))
            number = workNumber.substring(1);
        this.workNumber = number;
    }

    /**
     * Compares this contact with another contact.
     * Sorting priorities are:
     * 1. Starred contacts come before non-starred.
     * 2. A sort order of -1 comes after the others.
     * 3. Otherwise, names are compared (last name first if the reverse display order is set).
     *
     * @param contact The contact to compare with
     * @return A negative integer, zero, or positive integer as this object is less than, equal to, or greater than the specified contact.
     */
    public int compareContacts(Contact contact) {
        boolean sortLastName=false;
        // The reverse-order setting is read only when LinphoneActivity.isInstantiated() is true; otherwise
        // contacts are sorted by first name.
        if(LinphoneActivity.isInstantiated()) {
            LinphoneActivity activity = LinphoneActivity.instance;
            Context context = activity;
            if (activity == null) {
                context = null;
            }
            sortLastName = UserSession.getUiConfigBoolean(context,"MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
        }
        // Starred contacts always come first. Within the starred group, sortOrder is not consulted
        // and only names are compared.
        if (starred && !contact.starred)
            return -1;
        if (!starred && contact.starred)
            return 1;

        if (starred && contact.starred) {
                if (sortLastName)
                    return getLastName().toLowerCase().compareTo(contact.getLastName().toLowerCase());
                return getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
            }

        // A sortOrder of -1 always sorts last; contacts on the same side of this rule fall through
        // to the name comparison.
        {
            if (sortOrder == -1 && contact.sortOrder != -1) {
                return 1;
            }
            if (sortOrder != -1 && contact.sortOrder == -1) {
                return -1;
            }
        }
        // Names are compared after toLowerCase, so "alice" and "Alice" compare as equal (0).
        if (sortLastName)
            return getLastName().toLowerCase().compareTo(contact.getLastName().toLowerCase());
        return getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
    }

    /**
     * Parses a semicolon-delimited email string into the emails list.
     *
     * @param emailString A semicolon-separated string of emails.
     */
    public final void parseEmails(String emailString) {
        // Null or empty input leaves the existing list as it is, rather than clearing it.
        if (emailString != null && !emailString.isEmpty()) {
            // No trimming is applied, so "a@x; b@y" stores " b@y" with its leading space.
            String[] emailArray = emailString.split(";");
            emails = new ArrayList<>(Arrays.asList(emailArray));
        }
    }

    /**
     * Returns a string description of the contact's main attributes.
     *
     * @return A string describing the contact.
     */
    public final String describe() {    return (
                "First name: " + firstName + ", " +
                "Last name: " + lastName + ", " +
                "Extension: " + extension + ", " +
                "Cell phone: " + cellNumber + ", " +
                "Work number: " + workNumber + ", " +
                "Home number: " + homeNumber + ", "+
                "Email: " + emails.toString() + ", " +
                "sectionIndex: " + sectionHeader
        );

    }

    /**
     * Implements Comparable interface by delegating to compareContacts.
     *
     * @param contactVal The other object to compare to.
     * @return Comparison result.
     */
    @Override
    public int compareTo(Object contactVal) {
        // Passing an object that is not a Contact throws a ClassCastException.
        return compareContacts((Contact)contactVal);
    }

    /**
     * Checks if the given email exists in the contact's email list.
     * @param email The email address to search for.
     * @return True if the email is found, otherwise false.
     */
    public final boolean hasEmail(String email) {
        return ( this.emails!=null && this.emails.contains(email));
    }

    /**
     * Returns the contact's emails list.
     * If it is null or empty, returns an empty ArrayList instead.
     *
     * @return ArrayList of emails.
     */
    public final ArrayList getEmails() {
        // An empty list is replaced by a new list. Adding to the result then does not change this
        // contact when its list was empty, but does change it when the list had entries.
        if (this.emails == null || this.emails.isEmpty())
            return new ArrayList();

        return this.emails;
    }

    /**
     * @return The contact's last name or an empty string if null.
     */
    public String getLastName() {
        return this.lastName == null ? "" : this.lastName;
    }

    /**
     * @return The contact's first name or an empty string if null.
     */
    public String getFirstName() {
        return this.firstName == null ? "" : this.firstName;
    }

    /**
     * @return The contact's cell number or an empty string if null.
     */
    public String getCellNumber() {
        return this.cellNumber == null ? "" : this.cellNumber;
    }

    /**
     * Checks if this contact is equal to another object.
     * Compares multiple attributes including telephone numbers, nickname, emails, websites,
     * sort order, visibility flags, etc.
     *
     * @param obj The object to compare with.
     * @return True if obj represents the same contact; false otherwise.
     */
    @Override
    public final boolean equals(Object obj) {

        // hashCode uses only fields compared in both branches below.
        if (!(obj instanceof Contact))
            return false;
            try {
                // Attempt a more detailed comparison
                if (CallManager.getInstance() == null)
                    return false;
                Context context = CallManager.getContext();
                if (context == null)
                    return false;
                return (
                    Objects.equals(((Contact)obj).workNumber,this.workNumber) &&
                    Objects.equals(((Contact) obj).homeNumber,this.homeNumber) &&
                    Objects.equals(((Contact) obj).extension,this.extension) &&
                    Objects.equals(((Contact) obj).cellNumber,this.cellNumber) &&
                    Objects.equals(((Contact) obj).getFormattedName(context),this.getFormattedName(context)) &&
                    Objects.equals(((Contact) obj).nickname,this.nickname) &&
                    Objects.equals(((Contact) obj).emails,this.emails) &&
                    Objects.equals(((Contact) obj).websites,this.websites) &&
                    sortOrder == ((Contact) obj).sortOrder &&
                    showInApp == ((Contact) obj).showInApp &&
                    starred == ((Contact) obj).starred
                );
            } catch (Exception e){
                // Fallback comparison without the formatted name
                return (
                    Objects.equals(((Contact) obj).workNumber,this.workNumber) &&
                    Objects.equals(((Contact) obj).homeNumber,this.homeNumber) &&
                    Objects.equals(((Contact) obj).extension,this.extension) &&
                    Objects.equals(((Contact) obj).cellNumber,this.cellNumber) &&
                    Objects.equals(((Contact) obj).nickname,this.nickname) &&
                    Objects.equals(((Contact) obj).emails,this.emails) &&
                    Objects.equals(((Contact) obj).websites,this.websites) &&
                    sortOrder == ((Contact) obj).sortOrder &&
                    showInApp == ((Contact) obj).showInApp &&
                    starred == ((Contact) obj).starred
                );

            }
    }

    @Override
    public int hashCode() {
        return Objects.hash(workNumber, homeNumber, extension, cellNumber, nickname, emails,
                websites, sortOrder, showInApp, starred);
    }

    /**
     * @return The primary (first) email from the contact's emails list, or null if none exist.
     */
    public final String getPrimaryEmail() {
        // The first element is cast to String, so a list holding any other type throws a
        // ClassCastException here.
        return (this.emails==null || this.emails.isEmpty()) ? null : (String)this.emails.get(0);
    }

    /**
     * @return The contact's extension or an empty string if null.
     */
    public final String getExtension() {
        return this.extension == null ? "" : this.extension;
    }

    /**
     * Determines the display name of the contact.
     * Tries extension, work number, cell number, home number, then nickname.
     *
     * @return The display name as a string.
     */
    public final String getDisplayName() {
        String contactName = "";
        // getExtension never returns null, so only the empty check matters. The first non-empty
        // value in this order wins; names are never used.
        if(getExtension() != null && !"".equals(getExtension())) {
            contactName = getExtension();
        } else if(getWorkNumber() != null && !"".equals(getWorkNumber())) {
            contactName = getWorkNumber();
        } else if(getCellNumber() != null && !"".equals(getCellNumber())) {
            contactName = getCellNumber();
        } else if(getHomeNumber() != null && !"".equals(getHomeNumber())) {
            contactName = getHomeNumber();
        } else if(nickname != null && !"".equals(nickname)) {
            contactName = nickname;
        }

        return contactName;
    }

    /**
     * Constructs an avatar URL based on the contact's primary email.
     * Uses Gravatar, or the API server's avatar port when the session flag is set.
     * @return The avatar URL string, or an empty string if it cannot be built.
     */
    public final String getAvatarUrl() {

        /**
         * Appending "?d=404" makes the server answer 404 if no image is found.
         */
        String avatarUrl = "";
        if(this.emails != null && this.emails.size() > 0) {
            // When this flag is set but apiBaseUrl is empty, no avatar URL is built and the empty
            // string is returned; Gravatar is not used as a fallback.
            if(UserSession.instance.unusedFlagW) {
                if(UserSession.instance.apiBaseUrl != null && !UserSession.instance.apiBaseUrl.equals("")) {
                    avatarUrl = com.microsoft.graph.models.a_2.c(
                            StringBuilders.newBuilder(UserSession.instance.apiBaseUrl.replaceAll("/ns-api/", "") + ":8001/avatar/")
                                    .append(md5Hex((String) this.emails.get(0))).toString(),
                            "?d=404");
                }
            } else {
                avatarUrl = com.microsoft.graph.models.a_2.c(
                        "https://www.gravatar.com/avatar/".concat(md5Hex((String) this.emails.get(0))),
                        "?d=404");
            }
        }
        return avatarUrl;
    }

    /**
     * @return The contact's home number or an empty string if null.
     */
    public String getHomeNumber() {
        return this.homeNumber == null ? "" : homeNumber;
    }


    /**
     * @return The contact's initials, based on first and last name, possibly reversed if preference set.
     */
    public final String getInitials(Context context) {

        String contactInitial = "";
        boolean sortLastName = UserSession.getUiConfigBoolean(context,"MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
        if(sortLastName)
        {
            // The getters never return null, so the empty check is the one that decides. A contact
            // with no names gets "".
            if(this.getLastName() != null && !"".equals(this.getLastName())) {
                contactInitial += this.getLastName().substring( 0, 1).toUpperCase();
            }
            if(this.getFirstName() != null && !"".equals(this.getFirstName())) {
                contactInitial = StringBuilders.newBuilder(contactInitial).append(this.getFirstName().substring( 0, 1).toUpperCase()).toString();
            }
        }
        else {
            if(this.getFirstName() != null && !"".equals(this.getFirstName())) {
                contactInitial += this.getFirstName().substring( 0, 1).toUpperCase();
            }
            if(this.getLastName() != null && !"".equals(this.getLastName())) {
                contactInitial = StringBuilders.newBuilder(contactInitial).append(this.getLastName().substring( 0, 1).toUpperCase()).toString();
            }
        }
        return contactInitial;
    }

    /**
     * Returns the first initial of either first or last name based on reverse display setting.
     * @param context The context used to determine preferences.
     * @return The initial as a string.
     */
    public final String getInitial(Context context) {
        String contactInitial = "";
        boolean sortLastName = UserSession.getUiConfigBoolean(context,"MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);
        if(sortLastName)
        {
            contactInitial = this.getLastName().length()>0
                    ? this.getLastName().substring(0, 1).toUpperCase()
                    : "";
        }
        else {
            contactInitial = this.getFirstName().length()>0
                    ? this.getFirstName().substring( 0, 1).toUpperCase()
                    : "";
        }
        return contactInitial;
    }

    /**
     * @return First initial of last name, or a space if too short.
     */
    public final String getLastNameInitial() {
        // Unlike getInitial, this returns a single space instead of "" when the last name is
        // empty.
        return this.getLastName().length()>0
                ? this.getLastName().substring(0, 1).toUpperCase()
                : " ";
    }

    /**
     * Counts how many important fields (extension, workNumber, etc.) are filled.
     * @return The count of non-empty fields.
     */
    public final int countFilledFields() {
        int n = 0;
        // Only phone fields and the extension are counted, so the result is between 0 and 4.
        if(extension != null && !"".equals(extension))
            n++;
        if(workNumber != null && !"".equals(workNumber))
            n++;
        if(cellNumber != null && !"".equals(cellNumber))
            n++;
        if(homeNumber != null && !"".equals(homeNumber))
            n++;
        return n;
    }

    /**
     * Returns the contact's formatted name, applying reverse order if needed.
     *
     * @param context Context used to check user preferences.
     * @return The formatted name as a string.
     */
    public final String getFormattedName(Context context) {
        boolean sortLastName = UserSession.getUiConfigBoolean(context,"MOBILE_REVERSE_NAME_DISPLAY_ORDER", false);

        if(sortLastName)
            return getLastName() + " " + this.getFirstName();
        else
            return this.getFirstName() + " " + getLastName();
    }

    /**
     * Returns the contact's work number, or an empty string if null.
     * @return The contact's work number as a string.
     */
    public String getWorkNumber() {
        return workNumber == null ? "" : workNumber;
    }

    /**
     * Returns the default placeholder resource ID for contact avatars.
     * @return The resource ID of the placeholder.
     */
    public int getPlaceholderResId() {
        return 2131100549;
    }

    /**
     * Checks whether the contact should be displayed in the app,
     * depending on messaging settings.
     *
     * @param context Context used for accessing user preferences.
     * @return True if the contact is visible in the app, false otherwise.
     */
    public final boolean isVisible(Context context) {
        return ( UserSession.isChatEnabled(context)
                ? this.showInApp
                : false
        );
    }

    /**
     * Compares a given number to the contact's numbers,
     * normalizing them using PhoneFormatter.normalize().
     *
     * @param number The phone number to compare
     * @return True if it matches one of the contact's phone numbers, otherwise false
     */
    public boolean matchesNumber(String number) {
        // Normalize incoming number
        String clean = com.lanralin.snapmobileandroid.utilities.PhoneFormatter.normalize(number);

        boolean isExtension;

        // If the normalized input is blank, this returns false straight away, even before the
        // contact's numbers are checked.
        if (clean.length() == 0 || clean.trim().equals("")) {
            return false;
        } else {
            String cleanedHomeNumber = com.lanralin.snapmobileandroid.utilities.PhoneFormatter.normalize(this.homeNumber);
            String cleanedWorkNumber = com.lanralin.snapmobileandroid.utilities.PhoneFormatter.normalize(this.workNumber);
            String cleanedCellNumber = com.lanralin.snapmobileandroid.utilities.PhoneFormatter.normalize(this.cellNumber);

            isExtension = false;
            // The extension is compared without normalizing it, while the other three numbers are
            // normalized first.
            isExtension = (boolean) (clean.equals(this.extension) ? true : (clean.equals(cleanedHomeNumber) ? true : (clean.equals(cleanedWorkNumber) ? true : clean.equals(cleanedCellNumber))));
        }
        return isExtension;
    }

}
