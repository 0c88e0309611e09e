package com.elvono.iceflo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of contacts with text filtering. mContactList holds every contact.
 * mContactListFiltered holds the rows shown, and starts as the same list passed in. Each row's
 * email, call and text buttons start their intents through mActivity, because mContext may be
 * the application context, which cannot start an activity without a new task.
 */
public class ContactListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private List<Contact> mContactList;
    private List<Contact> mContactListFiltered;
    private Activity mActivity;
    private ItemFilter mFilter = new ItemFilter();

    public ContactListAdapter(Context context, List<Contact> mContactList, Activity activity) {
        mContext = context;
        this.mContactList = mContactList;
        mContactListFiltered = mContactList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mContactListFiltered.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactListFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(mContext, R.layout.item_contact_list, null);
        }
        TextView tvName = (TextView) v.findViewById(R.id.contactName);
        TextView tvRole = (TextView) v.findViewById(R.id.contactRole);
        TextView tvTeam = (TextView) v.findViewById(R.id.contactTeam);
        Button emailButton = (Button) v.findViewById(R.id.contactEmailButton);
        Button callButton = (Button) v.findViewById(R.id.contactCallButton);
        Button textButton = (Button) v.findViewById(R.id.contactTextButton);

        final Contact contact = mContactListFiltered.get(position);
        final String name = contact.getForename() + " " + contact.getSurname();
        final String phone = formatPhone(contact.getMobile());

        tvName.setText(name);
        tvRole.setText("Role: " + contact.getRoleName());
        tvTeam.setText("Team: " + contact.getTeamName());

        // A recycled row keeps the previous row's listeners, so all three are set again here.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // message/rfc822 narrows the chooser to mail apps. The catch turns a missing
                // handler into a toast instead of a crash.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{contact.getEmail()});
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    mActivity.startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone == null) {
                    Toast.makeText(mActivity, "No mobile added", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + phone, null));
                    mActivity.startActivity(callIntent);
                }
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone == null) {
                    Toast.makeText(mActivity, "No mobile added", Toast.LENGTH_SHORT).show();
                } else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + "+" + phone));
                    mActivity.startActivity(smsIntent);
                }
            }
        });

        return v;
    }

    /**
     * Gives the number as country code followed by the national number, with no "+" or spaces,
     * the way STPActivity does. For example, "44 7700 900123" becomes "447700900123", and the "+"
     * is added back when dialling or texting. If parsing fails, the raw digits are used. A
     * missing number, or the service's "No Mobile" / "No Workphone added" placeholders, give
     * null.
     */
    private static String formatPhone(String mobile) {
        if (mobile == null || mobile.trim().isEmpty() || mobile.equals("null")
                || mobile.equals("No Mobile") || mobile.equals("No Workphone added")) {
            return null;
        }
        // A leading "+" is dropped, because one is always put back in front
        String raw = mobile.trim().replaceFirst("^\\+", "");
        try {
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse("+" + raw, "");
            return Integer.toString(phoneNumber.getCountryCode()) + String.valueOf(phoneNumber.getNationalNumber());
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return raw;
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty constraint keeps every row, because every string contains "".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // This always filters the full list, not the previous result, so shortening the text
            // brings rows back.
            final List<Contact> list = mContactList;

            int count = list.size();
            final ArrayList<Contact> nlist = new ArrayList<>(count);

            // Match on name (forename and surname), role or team. The else-if chain adds each
            // contact at most once, even when several fields match.
            for (int i = 0; i < count; i++) {
                Contact contact = list.get(i);
                String name = contact.getForename() + " " + contact.getSurname();
                if (name.toLowerCase().contains(filterString)) {
                    nlist.add(contact);
                }
                else if (String.valueOf(contact.getRoleName()).toLowerCase().contains(filterString)) {
                    nlist.add(contact);
                }
                else if (String.valueOf(contact.getTeamName()).toLowerCase().contains(filterString)) {
                    nlist.add(contact);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread. The shown list is swapped before the list view is told
            // to redraw.
            mContactListFiltered = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();
        }
    }

}
