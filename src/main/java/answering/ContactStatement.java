/*
 * Supplies Room with the SQL text for a shared, reusable statement on contact_table, with the
 * query picked once from the kind fixed at construction.
 */
package answering;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

// kind 0 deletes every contact, any other kind updates one contact by id
public final class ContactStatement extends SharedSQLiteStatement {
    public final int kind;

    public ContactStatement(RoomDatabase database, int position) {
        super(database);
        this.kind = position;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0: {
                return "DELETE FROM contact_table";
            }
            default: {
                // There are thirteen placeholders: the twelve column values are bound at indexes 1
                // to 12 in the listed order, and the row id is bound last at index 13.
                return "UPDATE contact_table SET first_name=?,last_name=?,work_number=?,home_number=?,cell_number=?,company_name=?,company_title=?,work_address=?,home_address=?,website=?,email=?, custom_numbers=? WHERE id=?";
            }
        }
    }
}
