/*
 * Supplies RecyclerView list diffing for ten item types, with the kind given once at construction
 * choosing how old and new items are compared. DiffUtil first asks areItemsTheSame whether two
 * entries are the same element, and only for such pairs then asks areContentsTheSame. Each branch
 * casts both items to its type, so one instance must only serve lists of that one type.
 * QueueAdapter uses kind 0 for its CallQueue rows.
 */
package app.queue;

import androidx.recyclerview.widget.DiffUtil;

import app.callcenter.model.CallQueue;
import app.callcenter.model.ContactRecord;
import app.callcenter.model.HuntGroupEntry;
import app.callhistory.AnsweringRule;
import app.callhistory.CallHistoryItem;
import app.callhistory.Contact;
import app.callhistory.MediaItemKey;
import app.callhistory.Voicemail;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import meeting.Attendee;

// One diff callback for several lists; kind selects the item type
public final class ItemDiffCallback extends DiffUtil.ItemCallback
{
    /**
     * Fixed at construction; 0 to 8 pick a concrete item type, and any other value falls through
     * to the Attendee branch.
     */
    public final int kind;

    public ItemDiffCallback( int kind )
    {
        this.kind = kind;
    }

    /**
     * Each branch compares a key field rather than the whole object; a null key on the new item
     * gives false, so such rows are always redrawn.
     */
    @Override
    public final boolean areContentsTheSame( Object oldItem, Object newItem )
    {
        switch ( kind )
        {
            // CallQueue rows match by id; a null id on the new item throws a NullPointerException.
            case 0:
                return ( ( CallQueue ) newItem ).id.equals( ( ( CallQueue ) oldItem ).id );

            case 1:
                return ( ( HuntGroupEntry ) newItem ).id.equals( ( ( HuntGroupEntry ) oldItem ).id );

            // ContactRecord is the only kind compared with equals here, so this and
            // areItemsTheSame give the same answer for it.
            case 2:
                return ( ( ContactRecord ) oldItem ).equals( newItem );

            case 3:
            {
                AnsweringRule rule1 = ( AnsweringRule ) oldItem;
                AnsweringRule rule2 = ( AnsweringRule ) newItem;
                // A rule with no name never matches, even if the old rule's name is also null.
                if ( rule2.name != null && rule2.name.equals( rule1.name ) )
                {
                    return true;
                }
                return false;
            }

            case 4:
            {
                CallHistoryItem item1 = ( CallHistoryItem ) oldItem;
                CallHistoryItem item2 = ( CallHistoryItem ) newItem;
                // Both start times must be present; two items with null start times count as
                // different.
                if ( item2.startTime != null && item1.startTime != null && item2.startTime.equals( item1.startTime ) )
                {
                    return true;
                }
                return false;
            }

            case 5:
            {
                Contact contact1 = ( Contact ) oldItem;
                Contact contact2 = ( Contact ) newItem;
                // Contacts with equal display names count as unchanged even if other fields
                // differ.
                return contact1.getDisplayName().equals( contact2.getDisplayName() );
            }

            case 6:
            {
                MediaItemKey key1 = ( MediaItemKey ) oldItem;
                MediaItemKey key2 = ( MediaItemKey ) newItem;
                // Either a matching uri or a matching label is enough; for example, two keys with
                // different uris but the same label still return true.
                if ( (key2.uri != null && key2.uri.equals( key1.uri ))
                        || (key2.label != null && key2.label.equals( key1.label )) )
                {
                    return true;
                }
                return false;
            }

            case 7:
            {
                ConversationSession session1 = ( ConversationSession ) oldItem;
                ConversationSession session2 = ( ConversationSession ) newItem;
                // Sessions match only on a non-null session id of the new item.
                if ( session2.sessionId != null && session2.sessionId.equals( session1.sessionId ) )
                {
                    return true;
                }
                return false;
            }

            case 8:
            {
                Voicemail message1 = ( Voicemail ) oldItem;
                Voicemail message2 = ( Voicemail ) newItem;
                // Voicemails match by index; a null index on the new item throws a
                // NullPointerException.
                return message2.index.equals( message1.index );
            }

            default:
                Attendee attendee1 = ( Attendee ) oldItem;
                Attendee attendee2 = ( Attendee ) newItem;
                return false;
        }
    }

    /**
     * Every kind delegates to the item type's own equals, so identity here follows however each
     * model class defines equality.
     */
    @Override
    public final boolean areItemsTheSame( Object oldItem, Object newItem )
    {
        switch ( kind )
        {
            case 0:
                return ( ( CallQueue ) oldItem ).equals( newItem );

            case 1:
                return ( ( HuntGroupEntry ) oldItem ).equals( newItem );

            case 2:
                return ( ( ContactRecord ) oldItem ).equals( newItem );

            case 3:
                return ( ( AnsweringRule ) oldItem ).equals( newItem );

            case 4:
                return ( ( CallHistoryItem ) oldItem ).equals( newItem );

            case 5:
                return ( ( Contact ) oldItem ).equals( newItem );

            case 6:
                return ( ( MediaItemKey ) oldItem ).equals( newItem );

            case 7:
                return ( ( ConversationSession ) oldItem ).equals( newItem );

            case 8:
                return ( ( Voicemail ) oldItem ).equals( newItem );

            default:
                return ( ( Attendee ) oldItem ).equals( newItem );
        }
    }
}
