/*
 * Supplies rows for a list of STP records, showing each one's name, state, implementation manager,
 * a colour-coded status icon, a backout status icon and three open-issue counts, and lets a text
 * query narrow the list. It keeps two lists: the full list given to the constructor, and a shown
 * list that getCount, getItem and getView all read from. The inner filter searches the full list
 * each time, then swaps in the result and notifies the attached view so it redraws.
 */
package com.elvono.iceflo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class STPListAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * The complete list is never replaced, so each new query searches every item rather than the
     * previous result.
     */
    private List<STP> mSTPList;
    /**
     * Starts as the same list object as mSTPList and becomes a new ArrayList after each filter
     * run.
     */
    private List<STP> mSTPListFiltered;
    /**
     * getFilter returns this one instance on every call.
     */
    private ItemFilter mFilter = new ItemFilter();

    public STPListAdapter(Context context, List<STP> stpList) {
        mContext = context;
        mSTPList = stpList;
        mSTPListFiltered = stpList;
    }


    @Override
    public int getCount() {
        return mSTPListFiltered.size();
    }

    @Override
    public Object getItem(int i) {
        return mSTPListFiltered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the shown list, so the same STP can get a different id after
        // filtering.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        View item = convertView;
        String backoutragcodeImage;
        if (item == null) {
            // Inflate only when no recycled row is supplied; a reused row keeps its old contents,
            // so every view below must be overwritten.
            item = View.inflate(mContext, R.layout.item_stp_list, null);
        }

        final ImageView ragImage = item.findViewById(R.id.imageView);
        final ImageView backOutragImage = item.findViewById(R.id.imageView2);
        // Clear both icons first, since a recycled row still holds the previous item's drawables.
        ragImage.setImageDrawable(null);
        backOutragImage.setImageDrawable(null);

        String ragCodeImage;

        String lowOpenIssueCount = mSTPListFiltered.get(i).getLowOpenIssueCount();
        String medOpenIssueCount = mSTPListFiltered.get(i).getMedOpenIssueCount();
        String highOpenIssueCount = mSTPListFiltered.get(i).getHighOpenIssueCount();

        ragCodeImage = mSTPListFiltered.get(i).getRagcode();

        // Maps the one-letter code to an icon, e.g. "A" gives the amber drawable; any code other
        // than R, A, G or Y shows the placeholder.
        switch (ragCodeImage) {
            case "R":
                ragImage.setImageResource(R.drawable.rednew);
                break;
            case "A":
                ragImage.setImageResource(R.drawable.ambernew);
                break;
            case "G":
                ragImage.setImageResource(R.drawable.greennew);
                break;
            case "Y":
                ragImage.setImageResource(R.drawable.yellownew);
                break;
            default:
                ragImage.setImageResource(R.drawable.placeholdercircle);
                break;
        }

        // The backout icon follows the backout code only when the backout flag is exactly "Y";
        // otherwise it shows the placeholder.
        if (mSTPListFiltered.get(i).getHasbackout().equals("Y")) {
            backoutragcodeImage = mSTPListFiltered.get(i).getBackoutragcode();
            switch (backoutragcodeImage) {
                case "R":
                    backOutragImage.setImageResource(R.drawable.rednew);
                    break;
                case "A":
                    backOutragImage.setImageResource(R.drawable.ambernew);
                    break;
                case "G":
                    backOutragImage.setImageResource(R.drawable.greennew);
                    break;
                case "Y":
                    backOutragImage.setImageResource(R.drawable.yellownew);
                    break;
                default:
                    backOutragImage.setImageResource(R.drawable.placeholdercircle);
                    break;
            }
        }
        else {
            backOutragImage.setImageResource(R.drawable.placeholdercircle);
        }

        // STPs still in their initial state show no RAG status
        if (mSTPListFiltered.get(i).getStatename().equals("State: Initial")) {
            // This runs after both switches, so it overrides whatever icons they chose.
            ragImage.setImageResource(R.drawable.placeholdercircle);
            backOutragImage.setImageResource(R.drawable.placeholdercircle);
        }

        final TextView lowsev = item.findViewById(R.id.lowSeverityText);
        final TextView medsev = item.findViewById(R.id.mediumSeverityText);
        final TextView highsev = item.findViewById(R.id.highSeverityText);
        // Each count must be an integer string, since parseInt throws otherwise; values above 99
        // show as "99+", so 150 becomes "99+" while 99 stays "99".
        if (Integer.parseInt(lowOpenIssueCount) > 99){lowOpenIssueCount = "99+";}
        if (Integer.parseInt(medOpenIssueCount) > 99){medOpenIssueCount = "99+";}
        if (Integer.parseInt(highOpenIssueCount) > 99){highOpenIssueCount = "99+";}

        final TextView title = item.findViewById(R.id.stp_name);
        final TextView stpState = item.findViewById(R.id.stp_state);
        final TextView stpimp = item.findViewById(R.id.stp_imp_manager);

        ragImage.setBackgroundColor(Color.rgb(245, 245, 245));
        backOutragImage.setBackgroundColor(Color.rgb(245, 245, 245));

        title.setText(mSTPListFiltered.get(i).getName());
        stpState.setText(mSTPListFiltered.get(i).getStatename());
        stpimp.setText(mSTPListFiltered.get(i).getImp());

        // The row's tag carries the STP id, so a click handler can identify the item without
        // relying on its position.
        item.setTag(mSTPListFiltered.get(i).getStpid());

        lowsev.setText(lowOpenIssueCount);
        medsev.setText(medOpenIssueCount);
        highsev.setText(highOpenIssueCount);


        return item;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-casing both the query and each field makes matching case-insensitive; an empty
            // query matches every item because contains("") is true.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<STP> list = mSTPList;

            int count = list.size();
            final ArrayList<STP> nlist = new ArrayList<>(count);

            String filterableString;

            // Match on name, implementation manager or state name
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                // The else-if chain adds each STP at most once, even when several fields match.
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
                else if (list.get(i).getImp().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
                else if (list.get(i).getStatename().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the shown list is swapped only here, just before the redraw request.
            mSTPListFiltered = (ArrayList<STP>) results.values;
            notifyDataSetChanged();
        }
    }

}
