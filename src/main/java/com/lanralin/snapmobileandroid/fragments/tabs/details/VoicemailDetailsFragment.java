/*
 * Shows one voicemail's details and actions, using the Voicemail passed as the "voicemail"
 * argument and the contact, if any, whose number matches the caller. onCreate resolves both, sets
 * slide transitions and builds one VoicemailDetailsClickListener per action with codes 0 to 5. It
 * also observes the dialog visibility and message of an activity-scoped DialogStateViewModel.
 * onCreateView binds the voicemail, the matched contact, a formatted number, a short display name
 * and an m:ss duration to the data-binding layout, then picks an avatar. It also shows or hides
 * buttons according to folder, chat setting, restricted mode and UI configuration.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.ViewModelProvider;

import app.contacts.details.DetailBindingBase;
import app.contacts.details.ContactDetailBinding;

import app.adapters.ContactAdapter;

import app.calllog.VoicemailFragment;

import app.chat.ContactObserver;
import app.chat.VoicemailDetailsClickListener;

import addparticipants.DrawableLoadListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.callhistory.Voicemail;

import app.viewmodel.DialogStateViewModel;

import app.logging.AppUtils;

import com.google.android.material.transition.MaterialSharedAxis;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.databinding.DataBindingUtil;

import org.linphone.LinphoneActivity;

public class VoicemailDetailsFragment extends Fragment implements CallUpdateListener {
    public ImageView callerIconSmall;
    public Voicemail voicemail;
    public LayoutInflater layoutInflater;
    public SearchView searchView;
    public SharedPreferences preferences;
    public ContactAdapter binding;
    public AppCompatActivity hostActivity;
    public String contactName;
    /**
     * Set to true by onCallUpdated once a contact's extension has been submitted to the search
     * view.
     */
    public boolean contactLoaded;
    /**
     * Stays null when no contact matches the caller's number; several views in onCreateView are
     * shown or hidden depending on it.
     */
    public Contact matchedContact = null;
    public CircleImageView contactIconLarge;
    public CircleImageView callerIconLarge;
    /**
     * Each listener is built once in onCreate with this fragment and its own code, and attached as
     * a click listener in onCreateView.
     */
    public VoicemailDetailsClickListener onPlayClick;
    public VoicemailDetailsClickListener onSaveClick;
    public VoicemailDetailsClickListener onCallClick;
    public VoicemailDetailsClickListener onForwardClick;
    public VoicemailDetailsClickListener onContactClick;
    public VoicemailDetailsClickListener onDeleteClick;

    @Override
    public final void onCallUpdated(Contact contact) {
        // The query is submitted with the contact's extension (second argument true), and then the
        // search view is hidden.
        contactName = contact.getExtension();
        searchView.setQuery(contactName, true);
        searchView.setVisibility(View.GONE);
        contactLoaded = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        hostActivity = (AppCompatActivity) getActivity();
        layoutInflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Private shared preferences whose name comes from the shared_pref_app_key string.
        preferences = getActivity().getSharedPreferences(getString(R.string.shared_pref_app_key), Context.MODE_PRIVATE);

        voicemail =
                (Voicemail)
                        getArguments()
                                .getSerializable("voicemail");

        // Without a voicemail the fragment backs out and returns early, skipping the listeners and
        // observers. For the same reason, onCreateView then returns null.
        if (voicemail == null) {
            getActivity().onBackPressed();
            return;
        }

        // A null result leaves matchedContact null.
        Contact contact = ContactUtility.findContact(voicemail.fromNumber);
        if (contact != null) {
            matchedContact = contact;
        }

        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

        onPlayClick = new VoicemailDetailsClickListener(this, 0);
        onSaveClick = new VoicemailDetailsClickListener(this, 1);
        onCallClick = new VoicemailDetailsClickListener(this, 2);
        onForwardClick = new VoicemailDetailsClickListener(this, 3);
        onContactClick = new VoicemailDetailsClickListener(this, 4);
        onDeleteClick = new VoicemailDetailsClickListener(this, 5);

        DialogStateViewModel dialogStateViewModel =
                (DialogStateViewModel) new ViewModelProvider(requireActivity()).get(
                        DialogStateViewModel.class);

        // Both observers are tied to this fragment's lifecycle, so they stop receiving updates
        // when it is destroyed.
        dialogStateViewModel.dialogVisible.observe(
                this,
                new ContactObserver(this, 0));
        dialogStateViewModel.dialogMessage.observe(
                this,
                new ContactObserver(this, 1));
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup vg,
            Bundle bundle) {
        if (voicemail == null) {
            return null;
        }
        // The inflated binding is cast to ContactDetailBinding to reach its setters, so the layout
        // must produce that class.
        DetailBindingBase detailBindingBase = (DetailBindingBase)
                DataBindingUtil.inflate(
                        inflater,
                        R.layout.fragment_voicemail_details,
                        vg, false);
        View view = detailBindingBase.getRoot();

        ContactDetailBinding contactDetailBinding = (ContactDetailBinding) detailBindingBase;

        contactDetailBinding.setContact(matchedContact);
        contactDetailBinding.setVoicemail(voicemail);
        contactDetailBinding.setNumber(PhoneFormatter.format(voicemail.fromNumber));

        // An empty fromName shows the formatted number, and a name of at most one character shows
        // nothing. A name without a space is shown whole; otherwise only the part before the first
        // space is shown. Each non-empty result starts with a space. Example: "Jane Doe" gives "
        // Jane".
        String displayName;

        if ("".equals(voicemail.fromName)) {
            displayName = " " + PhoneFormatter.format(voicemail.fromNumber);
        } else if (voicemail.fromName.length() <= 1) {
            displayName = "";
        } else if (!voicemail.fromName.contains(" ")
                || voicemail.fromName.length() < (voicemail.fromName.indexOf(" ") + 1)) {
            displayName = " " + voicemail.fromName;
        } else {
            displayName = " " + voicemail.fromName.substring(0, voicemail.fromName.indexOf(" "));
        }

        contactDetailBinding.setExtension(displayName);

        // Attach this fragment as the binding's lifecycle owner
        detailBindingBase.setLifecycleOwner(this);

        TextView txtCallCount = view.findViewById(R.id.txtCallCount);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtCallCountSeperator = view.findViewById(R.id.txtCallCountSeperator);

        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshMenu();
        ((LinphoneActivity) requireActivity()).refreshToolbar();

        // The initials text appears when a record time exists; the avatar branch below may hide it
        // again.
        if (!"".equals(voicemail.recordTime)) {
            txtCallCount.setVisibility(View.VISIBLE);
        }

        // The separator dot is shown when a contact matched or when the date text is already
        // filled.
        if (matchedContact != null) {
            txtCallCountSeperator.setText("·");
        } else if (!txtDate.getText().toString().equals("")) {
            txtCallCountSeperator.setText("·");
        }

        CircleImageView contactUserProfileIcon = view.findViewById(R.id.contactUserProfileIcon);

        // First choice is the image at the contact's avatar URL when Gravatar is enabled. In that
        // case the text is hidden, and a DrawableLoadListener with code 2 receives txtCallCount
        // for load errors. Otherwise the contact's initials are shown on a bluish grey circle.
        // Failing that, the text stays visible when the voicemail has a caller name, and if not, a
        // default contact image is shown.
        if (matchedContact != null
                && matchedContact.getAvatarUrl() != null
                && !matchedContact.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(getContext())) {

            txtCallCount.setVisibility(View.GONE);

            ImageLoadRequest request = new ImageLoadRequest(getContext());
            request.path = matchedContact.getAvatarUrl();
            request.height = R.color.bluish_grey;
            request.errorImage = new DrawableLoadListener(this, 2, txtCallCount);
            request.target = contactUserProfileIcon;

            AppUtils.loadImage(request);
        } else {
            if (matchedContact != null && matchedContact.getInitials(getContext()) != null &&
                    !matchedContact.getInitials(getContext()).equals("")) {
                txtCallCount.setVisibility(View.VISIBLE);
                contactUserProfileIcon.setImageResource(R.color.bluish_grey);
                txtCallCount.setText(matchedContact.getInitials(getContext()));
            } else {
                if (voicemail.fromName != null && !voicemail.fromName.equals("") && voicemail.fromName.length() > 0) {
                    txtCallCount.setVisibility(View.VISIBLE);
                } else {
                    txtCallCount.setVisibility(View.GONE);
                    contactUserProfileIcon.setImageResource(R.drawable.contact_img_large);
                }
            }
        }


        // duration holds whole seconds as text, and seconds below ten get a leading zero. Example:
        // "125" is 2 minutes and 5 seconds, shown as "2:05". A null or empty duration shows
        // "0:00".
        if (voicemail.duration != null && !voicemail.duration.equals("")) {
            int fullDuration = Integer.parseInt(voicemail.duration);
            int seconds = fullDuration % 60;
            String formattedSeconds = (seconds < 10) ? ("0" + seconds) : Integer.toString(seconds);
            int minutes = fullDuration / 60;

            contactDetailBinding.setSubtitle(
                    minutes + ":" + formattedSeconds);
        } else {
            contactDetailBinding.setSubtitle("0:00");
        }

        RelativeLayout contactPlay = view.findViewById(R.id.contactPlay);
        contactPlay.setOnClickListener(onPlayClick);

        RelativeLayout contactSave = view.findViewById(R.id.contactSave);
        contactSave.setOnClickListener(onSaveClick);
        // The save button is hidden when chat is disabled for this context.
        if (!UserSession.isChatEnabled(getContext())) {
            contactSave.setVisibility(View.GONE);
        }

        RelativeLayout contactCall = view.findViewById(R.id.contactCall);
        contactCall.setOnClickListener(onCallClick);

        // In the "vmail/save" folder, the binding switches to its save-button state.
        if (VoicemailFragment.getCurrentFolder().equals("vmail/save")) {
            contactDetailBinding.showSaveButton();
        }

        RelativeLayout contactForward = view.findViewById(R.id.contactForward);
        contactForward.setOnClickListener(onForwardClick);

        // Forward is hidden in restricted mode or when the UI config flag
        // PORTAL_USERS_VMAIL_HIDE_FORWARD is true; the flag defaults to false.
        if (UserSession.instance.restrictedMode || UserSession.getUiConfigBoolean(requireContext(), "PORTAL_USERS_VMAIL_HIDE_FORWARD", false)) {
            contactForward.setVisibility(View.GONE);
        }

        RelativeLayout contactContact = view.findViewById(R.id.contactContact);

        contactIconLarge = view.findViewById(R.id.contactUserProfileIconLarge);
        callerIconLarge = view.findViewById(R.id.contactUserProfileIconLarge1);
        callerIconSmall = view.findViewById(R.id.contactUserProfileIcon1);

        // The contact button and the large contact icon show only when a contact matched, and the
        // same condition decides whether the caller icons are visible.
        if (matchedContact != null) {
            contactContact.setOnClickListener(onContactClick);
            contactContact.setVisibility(View.VISIBLE);
            contactIconLarge.setImageResource(matchedContact.getPlaceholderResId());

            setCallerIconVisible(true);
        } else {
            contactContact.setVisibility(View.GONE);
            contactIconLarge.setVisibility(View.GONE);

            setCallerIconVisible(false);
        }

        RelativeLayout contactDelete = view.findViewById(R.id.contactDelete);
        contactDelete.setOnClickListener(onDeleteClick);

        // Delete is not offered inside the trash folder.
        if (VoicemailFragment.getCurrentFolder().equals("trash")) {
            contactDelete.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onResume() {
        // The toolbar and menu are refreshed on every resume, in the same sequence as in
        // onCreateView.
        super.onResume();
        ((LinphoneActivity) requireActivity()).refreshToolbar();
        ((LinphoneActivity) requireActivity()).refreshMenu();
        ((LinphoneActivity) requireActivity()).refreshToolbar();
    }

    /**
     * Toggles the small and large caller icons together; false uses GONE so they take up no space.
     */
    public final void setCallerIconVisible(boolean isVisible) {
        if (isVisible) {
            callerIconSmall.setVisibility(View.VISIBLE);
            callerIconLarge.setVisibility(View.VISIBLE);
        } else {
            callerIconSmall.setVisibility(View.GONE);
            callerIconLarge.setVisibility(View.GONE);
        }
    }
}
