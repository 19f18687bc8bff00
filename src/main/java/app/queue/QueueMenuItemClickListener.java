/*
 * Handles the popup menu shown for a hunt group entry, with two actions on the entry's subscriber
 * user. One places a call through the hosting LinphoneActivity. The other builds a participant
 * list, sorts it, joins it into a string, hashes that with md5Hex and passes the result with the
 * number as navigation arguments to a conversation screen. Both actions reach the
 * QueueAgentsFragment through the QueueFragment's listener.
 */
package app.queue;

import app.callcenter.model.HuntGroupEntry;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.crypto.keys.StringBuilders;
import app.logging.AppUtils;

import app.util.CallIdMapper;

import validation.PhoneNumberValidator;

import sorting.ContactComparator;

import app.api.ApiClient;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.linphone.LinphoneActivity;

public final class QueueMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
    public final QueueFragment fragment;
    public final HuntGroupEntry entry;

    public QueueMenuItemClickListener( QueueFragment fragment, HuntGroupEntry entry )
    {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick( MenuItem item )
    {
        // Any id other than the two handled ones does nothing but is still reported as handled.
        int id = item.getItemId();
        HuntGroupEntry entry = this.entry;
        QueueFragment fragment = this.fragment;
        QueueAgentsFragment agentsFragment;

        if ( id == 2131362841 )
        {
            // The cast throws a ClassCastException unless the fragment's listener is a
            // QueueAgentsFragment hosted in a LinphoneActivity.
            agentsFragment = ( QueueAgentsFragment ) fragment.listener;
            ( ( LinphoneActivity )
                    agentsFragment.requireActivity()
            ).makeCall( entry.subUser );
        }
        else if ( id == 2131362842 )
        {
            agentsFragment = ( QueueAgentsFragment ) fragment.listener;
            agentsFragment.getClass();
            // Opening a conversation with oneself is skipped; nothing happens for the own
            // subscriber user.
            if ( !Objects.equals( UserSession.getSubscriberUser(), entry.subUser ) )
            {
                Bundle arguments = new Bundle();
                arguments.putString( "number", entry.subUser );
                arguments.putStringArrayList( "participants", null );
                ArrayList<String> participants = new ArrayList();
                String phone = entry.subUser;
                DirectoryFilter largestPrefixFilter = null;
                // A number the validator rejects is treated as an in-domain user, so the domain,
                // the own user at the domain and the entry at the domain become the participants.
                if ( !PhoneNumberValidator.isValid( phone ) )
                {
                    participants.add( UserSession.getDomain() );
                    participants.add( UserSession.getSubscriberUser() + "@" + UserSession.getDomain() );
                    participants.add( phone + "@" + UserSession.getDomain() );
                }
                else
                {
                    ArrayList history = DirectoryFilter.history;
                    if ( history != null && !history.isEmpty() )
                    {
                        // The entry chosen is the one whose index is saved under "Saved SMS
                        // Number"; that index must be within the history list or get throws.
                        largestPrefixFilter = ( DirectoryFilter ) history.get(
                                CallIdMapper.getInt( agentsFragment.preferences, "Saved SMS Number" ) );
                    }

                    // Exactly ten digits gain a leading 1, so "5551234567" becomes "15551234567";
                    // other lengths are kept as they are.
                    if ( phone.length() == 10 )
                    {
                        phone = "1" + phone;
                    }
                    participants.add( phone );

                    // The saved entry's prefix joins the participants only when the history list
                    // is not empty.
                    if ( largestPrefixFilter != null )
                    {
                        participants.add( largestPrefixFilter.prefix );
                    }
                    participants.add( UserSession.getSubscriberUser() + "@" + UserSession.getDomain() );
                    participants.add( UserSession.getDomain() );
                }

                // Sorting first makes the joined string, and so the hash, depend only on who takes
                // part, not on the order the list was built in.
                Collections.sort( participants, new ContactComparator( 5, agentsFragment ) );

                // The session id is the sorted participants joined, without commas
                String sessionId = "";
                // Participants are concatenated with no separator; for example "a" and "b" give
                // "ab".
                for ( int i = 0; i < participants.size(); i++ )
                {
                    sessionId = StringBuilders.newBuilder( sessionId ).append( participants.get( i ) ).toString();
                }
                // Commas are removed from the joined string before hashing, so commas inside
                // participant strings do not change the id.
                String cleanSessionId = sessionId.replaceAll( ",", "" );

                AppUtils.logDebugDetail( "Session id before hash", cleanSessionId );
                arguments.putString(
                        "",
                        ApiClient.md5Hex( cleanSessionId )
                );

                ( ( LinphoneActivity )
                        agentsFragment.requireActivity()
                ).getNavController().navigate(
                        2131362532,
                        arguments
                );
            }
        }
        // Returns true for every item, so the menu always treats the click as consumed.
        return true;
    }
}
