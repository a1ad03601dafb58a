/*
 * Shows the device's phone contacts in a searchable list and sends an SMS invitation to the
 * numbers the user ticks. onCreate connects the SearchView to this activity and attaches
 * MobileAddressboxContactsAdapter. Its check-state callback shows the right-hand invite button
 * only while something is ticked. Each change in the search text re-runs loadContacts, which swaps
 * in a new cursor over the contacts provider, filtered by display name. Tapping the right header
 * view opens the SMS app addressed to the ticked numbers, with the recommendation text as the
 * body.
 */
package com.zendania.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.MobileAddressboxContactsAdapter;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class ContactListActivity extends RoboFragmentActivity
        implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIv;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightIv;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightTvInvited;

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;

    /**
     * Current name filter; null or "" means every contact is listed.
     */
    private String mCurFilter;
    /**
     * The columns bound to tvName and tvNumber; the adapter starts with a null cursor.
     */
    private static final String[] STORE_PHONES = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};

    private MobileAddressboxContactsAdapter simpleCursorAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_address_book_contacts_layout);

        // The invite button starts hidden and is shown only through the check-state callback
        // below.
        rightIv.setVisibility(View.GONE);
        rightIv.setText(R.string.contact_list_invited);
        rightTvInvited.setVisibility(View.GONE);
        leftIv.setImageResource(R.drawable.lx_btn_back_normal);
        centerTitleTv.setText(getString(R.string.contact_frd));


        ListView listView = (ListView) findViewById(R.id.listView);
        SearchView searchView = (SearchView) findViewById(R.id.svContacts);
        searchView.setOnQueryTextListener(this);

        simpleCursorAdapter = new MobileAddressboxContactsAdapter(this,
                R.layout.mobile_addressbox_contact_list_item,
                null,
                STORE_PHONES,
                new int[]{R.id.tvName, R.id.tvNumber});
        simpleCursorAdapter.setOnCheckStateChanged(new OnCheckStateChanged() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (isChecked) {
                    rightIv.setVisibility(View.VISIBLE);
                } else {
                    rightIv.setVisibility(View.GONE);
                }
            }
        });


        listView.setAdapter(simpleCursorAdapter);
        // The first load runs with no filter, so every contact is listed.
        loadContacts();


        rightFunctionView.setOnClickListener(this);
        leftFunctionView.setOnClickListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens in
        // onQueryTextChange as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newString) {
        // Empty text is treated as null, so clearing an already empty box counts as no change.
        String newFilter = !TextUtils.isEmpty(newString) ? newString : null;

        // Skips reloading when the filter has not changed, for example from null to "" or from
        // "an" to "an".
        if ((mCurFilter == null && newFilter == null)
                || (mCurFilter != null && mCurFilter.equals(newFilter))) {
            return true;
        }
        // mCurFilter keeps newString, which may be "" rather than null.
        mCurFilter = newString;
        loadContacts();
        return true;
    }

    /** The phone numbers of the device contacts (name, number, photo id), by name, matching the filter. */
    private void loadContacts() {
        // With the text "an", the selection becomes DISPLAY_NAME LIKE ? with the argument "%an%",
        // matching names that contain it anywhere. An empty filter passes a null selection and
        // null arguments to get every row. Either way the rows are sorted by display name.
        boolean all = TextUtils.isEmpty(mCurFilter);
        simpleCursorAdapter.changeCursor(getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone._ID},
                all ? null : Phone.DISPLAY_NAME + " LIKE ?", all ? null : new String[]{"%" + mCurFilter + "%"},
                Phone.DISPLAY_NAME));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.top_layout_right_view:
                StringBuilder phoneNumberStr = simpleCursorAdapter.getCheckedMobileMumbers();
                // Nothing happens when no number is ticked.
                if (!TextUtils.isEmpty(phoneNumberStr)) {
                    // All ticked numbers go into a single smsto: URI built from the adapter's
                    // string.
                    Uri uri = Uri.parse("smsto:" + phoneNumberStr.toString());
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    mIntent.putExtra("sms_body", getString(R.string.msg_recommand_fri_tex));
                    startActivity(mIntent);

                    phoneNumberStr.setLength(0);// clear
                }
                break;
            default:
                break;
        }
    }

    /**
     * The listener type handed to the adapter through setOnCheckStateChanged, used to toggle the
     * invite button.
     */
    public interface OnCheckStateChanged {
        public void onCheckStateChanged(boolean isChecked);
    }
}
