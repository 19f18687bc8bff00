package app.callhistory;

import text.TextJoiner;

import com.lanralin.snapmobileandroid.objects.AvlTree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents a contact card with extended properties and functionality.
 * Extends the base `Contact` class and includes additional fields and methods specific to contact cards.
 */
public final class ContactCard extends Contact implements Serializable {
    public static final AvlTree extras = new AvlTree();
    public static ArrayList allContacts = new ArrayList();
    public String firstName2;
    public String lastName2;
    public String workNumber2;
    public String cellNumber2;
    public String homeNumber2;
    public ArrayList emails2;
    public ArrayList websites2;
    public String company;
    public String companyTitle;
    public String workAddress;
    public String homeAddress;
    public boolean favorite;
    public int rank;
    public String photo;
    /**
     * Row values of the contact table that only the table keeps.
     */
    public boolean contactUpdated;
    public String presenceString;
    public int presence;
    public String tags;
    public boolean chatAvailable;
    public String callHistoryFormattedNumber;

    /**
     * Default constructor initializing fields to default values.
     */
    public ContactCard() {
        this.websites2 = new ArrayList();
        this.emails2 = new ArrayList();
        this.photo = "";
    }

    /**
     * Parameterized constructor for creating a ContactCard with specific details.
     *
     * @param   firstName2   The first name of the contact.
     * @param   lastName2    The last name of the contact.
     * @param   workNumber2  The work phone number of the contact.
     * @param   cellNumber2  The mobile phone number of the contact.
     * @param   homeNumber2  The home phone number of the contact.
     * @param   favorite     String indicating whether the contact is a favorite ("1" for true).
     * @param   email        The email address(es) of the contact, semicolon-separated.
     * @param   websites     The websites associated with the contact, space-separated.
     * @param   company      The name of the company the contact works for.
     * @param   companyTitle The contact's title within the company.
     * @param   workAddress  The work address of the contact.
     * @param   homeAddress  The home address of the contact.
     * @param   nickName     The nickname of the contact.
     * @param   rank         The rank of the contact (converted to an integer).
     */
    public ContactCard(
        final String firstName2,  final String lastName2,  final String workNumber2, final String cellNumber2, final String homeNumber2,
        final String favorite, final String email, final String websites,    final String company, final String companyTitle,
        final String workAddress, final String homeAddress,  final String nickName, final String rank
    ) {
        this.websites2 = new ArrayList();
        this.emails2 = new ArrayList();
        this.photo = "";
        this.firstName2 = firstName2;
        this.lastName2 = lastName2;
        this.workNumber2 = workNumber2;
        this.cellNumber2 = cellNumber2;
        this.homeNumber2 = homeNumber2;

        parseEmails(email);

        if (websites != null && !websites.isEmpty()) {
            this.websites2 = new ArrayList(Arrays.asList(websites.split(" ")));
        }
        // A null value still passes this check and is assigned; only an empty string is skipped.
        if (!"".equals(company))
            this.company = company;
        if (!"".equals(companyTitle))
            this.companyTitle = companyTitle;
        if (!"".equals(workAddress))
            this.workAddress = workAddress;
        if (!"".equals(homeAddress))
            this.homeAddress = homeAddress;
        if(nickName != null && !nickName.isEmpty())
            this.nickname = nickName;
        // A rank that is not numeric throws a NumberFormatException; a null or empty rank is treated as 0.
        this.rank = Integer.parseInt(rank == null || rank.isEmpty() ? "0" : rank);
        this.favorite = favorite != null && favorite.equals("1");
    }

    /**
     * Constructor that leaves all fields unset.
     */
    public ContactCard(int i) {
    }

    /**
     * Checks if a ContactCard with the given email exists in the global list.
     *
     * @param  email The email address to search for.
     * @return The ContactCard matching the email, or null if no match is found.
     */
    public static ContactCard findByEmail(String email) {
        // A null email throws here. allContacts must hold only ContactCard objects, because any
        // other type makes the cast throw, and that exception is swallowed so the search returns
        // null.
        if (email.length() > 0) {
            try {
                for (Contact contact : (ArrayList<Contact>) allContacts) {
                    ContactCard contactCard = (ContactCard) contact;
                    if (contactCard.hasEmail(email)) {
                        return contactCard;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Checks if a ContactCard with the given number exists in the global list.
     *
     * @param  number The number to search for.
     * @return The ContactCard matching the number, or null if no match is found.
     */
    public static ContactCard findByNumber(String number) {
        if (number != null && number.length() > 0) {
            try {
                // A null list is replaced with an empty one, so later lookups skip this branch.
                if (allContacts == null) {
                    allContacts = new ArrayList();
                    return null;
                }

                for (Contact contact : (ArrayList<Contact>) allContacts) {
                    ContactCard contactCard = (ContactCard) contact;
                    if (contactCard.matchesNumber(number)) {
                        return contactCard;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public final void setCellNumber(String cellNumber) {
        // These setters write only the second set of fields, so the base class rules (skipping
        // empty names and trimming a leading '1' from numbers) do not apply.
        this.cellNumber2 = cellNumber;
    }

    @Override
    public final void setFirstName(String firstName) {
        this.firstName2 = firstName;
    }

    @Override
    public final void setHomeNumber(String homeNumber) {
        this.homeNumber2 = homeNumber;
    }

    @Override
    public final void setLastName(String lastName) {
        this.lastName2 = lastName;
    }

    @Override
    public final void setWorkNumber(String workNumber) {
        this.workNumber2 = workNumber;
    }

    public final String getCompany() {
        // This returns "" only for null. An empty company is returned as it is, and the equals
        // result is not used.
        if(this.company == null && this.company == null) {
            return "";
        } else {
            this.company.equals("");
            return this.company;
        }
    }

    public final String getCompanyTitle() {
        if(this.companyTitle == null && this.companyTitle == null) {
            return "";
        } else {
            this.companyTitle.equals("");
            return this.companyTitle;
        }
    }

    public final String getHomeAddress() {
        if(this.homeAddress == null && this.homeAddress == null) {
            return "";
        } else {
            this.homeAddress.equals("");
            return this.homeAddress;
        }
    }

    public final String getWorkAddress() {
        if(this.workAddress == null && this.workAddress == null) {
            return "";
        } else {
            this.workAddress.equals("");
            return this.workAddress;
        }
    }

    public final String toDetailString() {

        StringBuilder builder = new StringBuilder(
            "First name: " + (firstName2 == null ? "null" : firstName2) + ", " +
            "Last name: " + (lastName2 == null ? "null" : lastName2) + ", " +
            "Work number: " + (workNumber2 == null ? "null" : workNumber2) + ", " +
            "Cell number: " + (cellNumber2 == null ? "null" : cellNumber2) + ", " +
            "Home number: " + (homeNumber2 == null ? "null" : homeNumber2) + ", "+
            "Email(s): " + (emails2 == null ? "null" : emails2.toString()) + ", " +
            "Website(s): " + (websites2 == null ? "null" : websites2.toString()) + ", " +
            "Company name: " + (company == null ? "null" : company) + ", " +
            "Company title: " + (companyTitle == null ? "null" : companyTitle) + ", " +
            "Work address: " + (workAddress == null ? "null" : workAddress) + ", " +
            "Home address: "
            );
        return TextJoiner.join(builder, homeAddress == null ? "null" : homeAddress, ", Custom numbers: ");
    }

    @Override
    public final int compareContacts(Contact contact) {
        // This compares this.favorite with the other contact's favorite flag, or its starred flag
        // when the other contact is not a contact card.
        boolean otherFavorite = contact instanceof ContactCard ? ((ContactCard) contact).favorite : contact.starred;
        if (this.favorite && !otherFavorite) {
            return -1;
        } else if (!this.favorite && otherFavorite) {
            return 1;
        } else if (this.sortOrder != -2 && contact.sortOrder != -2) {
            if (this.sortOrder == -1 && contact.sortOrder != -1) {
                return 1;
            }

            if (this.sortOrder != -1 && contact.sortOrder == -1) {
                return -1;
            }
        }
            // Only first names are compared here; the reverse-order setting is not consulted.
            return this.getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
    }

    @Override
    public final int compareTo(Object contact) {
        return compareContacts((Contact) contact);
    }

    @Override
    public final String getCellNumber() {
        // Both branches test the same field, so this returns cellNumber2 when it is non-empty,
        // otherwise "".
        return (this.cellNumber2 != null && !this.cellNumber2.equals(""))
                ? this.cellNumber2
                : (this.cellNumber2 != null && !this.cellNumber2.equals(""))
                ? this.cellNumber2
                : "";
    }

    @Override
    public final String getFirstName() {
        return (this.firstName2 != null && !this.firstName2.equals(""))
                ? this.firstName2
                : (this.firstName2 != null && !this.firstName2.equals(""))
                ? this.firstName2
                : "";
    }

    @Override
    public final String getHomeNumber() {
        return (this.homeNumber2 != null && !this.homeNumber2.equals(""))
            ? this.homeNumber2
            : (this.homeNumber2 != null && !this.homeNumber2.equals(""))
            ? this.homeNumber2
            : "";
    }

    @Override
    public final String getLastName() {
        return (this.lastName2 != null && !this.lastName2.equals("")
            ? this.lastName2
            : (this.lastName2 != null && !this.lastName2.equals("")
            ? this.lastName2
            : ""));
    }

    @Override
    public final String getWorkNumber() {
        return (this.workNumber2 != null && !this.workNumber2.equals("")
                ? this.workNumber2
                : (this.workNumber2 != null && !this.workNumber2.equals("")
                ? this.workNumber2
                : ""));
    }

    @Override
    public final boolean matchesNumber(String num) {
        // The number is matched exactly, without normalization. A null num throws. An empty num
        // never matches the getter results for empty fields.
        return (
            num.equals(this.homeNumber2)
            || num.equals(this.workNumber2)
            || num.equals(this.cellNumber2)
            || num.equals(this.getHomeNumber())
            || num.equals(this.getCellNumber())
            || num.equals(this.getWorkNumber())
        );
    }
}
