/*
 * Presents a contact form and sends its fields through Ion as query parameters, then shows a toast
 * for the outcome. onCreateView inflates the layout once and reuses it afterwards. It also wires
 * touch handling for the message field, the send button and the home button. The send handler
 * checks connectivity and rejects any blank field before making the request. The visibility hooks
 * do nothing and back is never consumed.
 */
package com.brararex.manahej.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.brararex.manahej.MainActivity.PageType;
import com.brararex.manahej.R;
import com.brararex.manahej.model.helper.Connectivity;
import com.brararex.manahej.model.helper.Constants;

public class ContactUsFragment extends BaseFragment {

    //=================================================================================
    //
    //                                  Construction
    //
    //=================================================================================

    public static synchronized ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        // The arguments bundle is empty, and this fragment reads nothing from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //=================================================================================
    //
    //                                  Override Methods
    //
    //=================================================================================

    @Override
    public PageType getFragmentType() {
        return PageType.CONTACT_US;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Same reuse pattern as the book lists: the kept view is detached from its old parent and
        // returned unchanged, which also keeps whatever the user typed.
        if (parentView != null) {
            ViewGroup parentViewGroup = (ViewGroup) parentView.getParent();
            if (parentViewGroup != null)
                parentViewGroup.removeView(parentView);
            return parentView;
        }
        parentView = inflater.inflate(R.layout.contact_us_fragment, container, false);
        // Must be set here, before onActivityCreated, so the base class installs it as the action
        // bar with the CONTACT_US title and icon.
        toolbar = parentView.findViewById(R.id.toolbar);

        // Let the message field scroll inside the scrolling parent until the finger lifts
        parentView.findViewById(R.id.message_edit_text_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking strips the pointer index bits before comparing with ACTION_UP. Returning
                // false leaves the EditText's own handling of the touch in place.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        parentView.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a connection-error toast is shown and no request is made.
                if (!Connectivity.isConnected()) {
                    Toast.makeText(getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each value is trimmed, so a field holding only spaces counts as empty in the
                // check below.
                String firstName = ((EditText) parentView.findViewById(R.id.first_name_edit_text_view)).getText().toString().trim();
                String secondName = ((EditText) parentView.findViewById(R.id.second_name_edit_text_view)).getText().toString().trim();
                String email = ((EditText) parentView.findViewById(R.id.email_edit_text_view)).getText().toString().trim();
                String phoneNo = ((EditText) parentView.findViewById(R.id.phone_no_edit_text_view)).getText().toString().trim();
                String message = ((EditText) parentView.findViewById(R.id.message_edit_text_view)).getText().toString().trim();

                if (firstName.isEmpty() || secondName.isEmpty() || email.isEmpty() || phoneNo.isEmpty() || message.isEmpty()) {
                    Toast.makeText(getContext(), R.string.fail_contact_us_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The single phone field is sent under both PhoneNo and MobileNo. The response
                // body is read as a String.
                Ion.with(ContactUsFragment.this)
                        .load("https://contact.example/ContactUsJson.aspx")
                        .addQuery("FirstName", firstName)
                        .addQuery("LastName", secondName)
                        .addQuery("Email", email)
                        .addQuery("PhoneNo", phoneNo)
                        .addQuery("MobileNo", phoneNo)
                        .addQuery("Message", message)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(final Exception ex, final String result) {
                                Log.d(Constants.APP_LOG, "ContactUsFragment onCompleted:" + result, ex);
                                // The response can arrive after the user has left the page. If so,
                                // the callback returns without a toast once the fragment is no
                                // longer added or its activity is finishing.
                                if (!isAdded() || getActivity() == null || getActivity().isFinishing())
                                    return;

                                // Posting through the toolbar shows the toast on the UI thread.
                                toolbar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An exception or a null body counts as failure. Any other
                                        // response counts as done, whatever its text.
                                        int id = result == null || ex != null ? R.string.fail_message : R.string.done_message;
                                        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            }
        });

        parentView.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the manager set in the base class's onActivityCreated; it is null if the
                // host is not a delegate.
                appFragmentManager.open(PageType.MAIN, true);
            }
        });
        return parentView;
    }

    @Override
    public boolean onBack() {
        // Returns false here and in isRootFragment.
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    protected void onVisible(boolean animation) {

    }

    @Override
    protected void onInvisible(boolean animation) {

    }
}
