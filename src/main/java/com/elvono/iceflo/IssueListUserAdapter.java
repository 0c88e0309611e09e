/*
 * Fills a list of Issue rows from the item_issue_list_user layout and filters them by keyword or
 * by name. It uses the same two-list scheme as IssueListAdapter: the constructor's full list is
 * kept, and the list currently shown is swapped in by the nested filter. The swap is followed by
 * notifyDataSetChanged. Each row also shows the task id, the owning team and the soe name. The soe
 * name is prefixed with a label read from the "IcefloPrefs" shared preferences, or "STP" when none
 * is stored. Each row view is tagged with the issue id.
 */
package com.elvono.iceflo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IssueListUserAdapter extends BaseAdapter implements Filterable {

    /**
     * This one filter object serves every getFilter call for the adapter's lifetime.
     */
    private ItemFilter mFilter = new ItemFilter();
    private Context mContext;
    /**
     * This is the unfiltered source list, which every query scans from the start.
     */
    private List<Issue> mIssueList;
    /**
     * getCount, getItem and getView read positions from this list. It begins as the same object as
     * mIssueList and is later replaced by each published result.
     */
    private List<Issue> mIssueListFiltered;
    /**
     * The file name matches LoginActivity.PREFS_NAME, so both classes use one preferences store.
     */
    public static final String PREFS_NAME = "IcefloPrefs";
    /**
     * This field is assigned anew inside every getView call, not in the constructor.
     */
    private SharedPreferences sharedPreferences;

    private static final String PREF_USERNAME = "username";

    private static final String PREF_DATADICISSUE = "dataDicIssue";
    private static final String PREF_DATADICISSUES = "dataDicIssues";
    /**
     * This key names the label shown before the soe name in each row.
     */
    private static final String PREF_DATADICSTP = "dataDicSTP";
    private static final String PREF_DATADICSTPS = "dataDicSTPs";
    private static final String PREF_DATADICDOWNLOADED = "dataDicDownloaded";


    public IssueListUserAdapter(Context context, List<Issue> mIssueList) {
        this.mContext = context;
        this.mIssueList = mIssueList;
        // Sharing the constructor's list means all issues appear until a query is published.
        mIssueListFiltered = mIssueList;
    }

    @Override
    public int getCount() {
        return mIssueListFiltered.size();
    }


    @Override
    public Object getItem(int position) {
        return mIssueListFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the filtered position and changes with the query; the issue id itself is
        // stored in the row's tag.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from item_issue_list_user, with no parent view.
        View v = View.inflate(mContext, R.layout.item_issue_list_user, null);
        TextView tvName = (TextView) v.findViewById(R.id.issueNameLabel);
        TextView tvOwner = (TextView) v.findViewById(R.id.issueOwner);
        TextView tvRaisedAt = (TextView) v.findViewById(R.id.issueRaisedAt);
        TextView tvResolution = (TextView) v.findViewById(R.id.issueResolution);
        TextView tvTaskID = (TextView) v.findViewById(R.id.taskIDlabel);
        TextView tvSTP = (TextView) v.findViewById(R.id.stpIDname);
        TextView tvTeam = (TextView) v.findViewById(R.id.owningTeamTextView);
        ImageView issueImage = (ImageView) v.findViewById(R.id.issuesSevImage);
        ImageView issueStateImage = (ImageView) v.findViewById(R.id.issueStateImage);

        String name = mIssueListFiltered.get(position).getName();
        // The owner text is the first and second names separated by a single space, after the
        // "Owner: " prefix.
        String owner = "Owner: " + mIssueListFiltered.get(position).getIoFirstName() + " "
                + mIssueListFiltered.get(position).getIoSecondName();
        String owningteam = "Team: " + mIssueListFiltered.get(position).getOwningTeam();
        String raisedAt = "Raised at: " + mIssueListFiltered.get(position).getRaisedAt();
        String resolution = "Resolution: " + mIssueListFiltered.get(position).getResolution();
        String taskid = "Task: " + mIssueListFiltered.get(position).getTaskid();
        String severity = mIssueListFiltered.get(position).getSaverity();
        String soeName = mIssueListFiltered.get(position).getSoeName();
        String state = mIssueListFiltered.get(position).getIncStateCode();
        String systemRaised = mIssueListFiltered.get(position).getSystemRaised();
        // A systemRaised value of exactly "Y" overrides the state icon. Otherwise "OI" and "CI"
        // choose the open and closed drawables, and any other value keeps the layout's image.
        if (systemRaised.equals("Y"))
        {
            issueImage.setImageResource(R.drawable.systemissue);
        }
        else if(state.equals("OI")) {
            issueImage.setImageResource(R.drawable.openissue);
        }
        else if (state.equals("CI")){
            issueImage.setImageResource(R.drawable.closedissue);
        }

        // The severity icon is set only for the exact codes "LS", "MS" and "HS"; an unknown code
        // leaves the layout's default.
        if (severity.equals("LS"))
        {
            issueStateImage.setImageResource(R.drawable.lowseverity);
        }
        else if(severity.equals("MS")) {
            issueStateImage.setImageResource(R.drawable.mediumseverity);
        }
        else if (severity.equals("HS")){
            issueStateImage.setImageResource(R.drawable.highseverity);
        }


        // The label is read per row from the shared store. A value written under dataDicSTP shows
        // up the next time rows are drawn.
        sharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String datadicSTP = sharedPreferences.getString(PREF_DATADICSTP, "STP");

        // For example, a stored label "Plan" and soe name "X1" give "Plan: X1". With nothing
        // stored, the row reads "STP: X1".
        String soeText = datadicSTP + ": " + soeName;

        tvName.setText(name);
        tvOwner.setText(owner);
        tvTeam.setText(owningteam);
        tvRaisedAt.setText(raisedAt);
        tvResolution.setText(resolution);
        tvTaskID.setText(taskid);
        tvSTP.setText(soeText);

        // The issue id in the tag stays correct however the filtered positions shift.
        v.setTag(mIssueListFiltered.get(position).getId());

        return v;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The matching runs on a worker thread, and the list swap runs on the UI thread, as
     * android.widget.Filter arranges.
     */
    private class ItemFilter extends Filter {

        // Keywords select by state or severity; any other text matches on the issue name.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased before the keyword equals checks, so case does not matter,
            // but any extra characters send it to the name branch.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Issue> list = mIssueList;

            int count = list.size();
            // The capacity is the full count, since every issue may match.
            final ArrayList<Issue> nlist = new ArrayList<Issue>(count);

            if (filterString.equals("system"))
            {
                for (int i = 0; i < count; i++) {
                    String systemRaised = list.get(i).getSystemRaised();

                    // The lowercased contains test accepts "Y" or "y".
                    if (systemRaised.toLowerCase().contains("y")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else if (filterString.equals("closed"))
            {
                for (int i = 0; i < count; i++) {
                    String systemRaised = list.get(i).getSystemRaised();
                    String state = list.get(i).getIncStateCode();

                    // An issue must not be system-raised and must have a state containing "ci".
                    // This keeps the list in line with the icon rule in getView.
                    if (!systemRaised.toLowerCase().contains("y") && state.toLowerCase().contains("ci")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else if (filterString.equals("open"))
            {
                for (int i = 0; i < count; i++) {
                    String state = list.get(i).getIncStateCode();

                    // Open ignores systemRaised, so system-raised open issues appear here too.
                    if (state.toLowerCase().contains("oi")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else if (filterString.equals("low"))
            {
                for (int i = 0; i < count; i++) {
                    String severity = list.get(i).getSaverity();

                    if (severity.toLowerCase().contains("ls")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else if (filterString.equals("med") || filterString.equals("medium"))
            {
                for (int i = 0; i < count; i++) {
                    String severity = list.get(i).getSaverity();

                    // The aliases "med" and "medium" share this branch, matching severities that
                    // contain "ms".
                    if (severity.toLowerCase().contains("ms")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else if (filterString.equals("high"))
            {
                for (int i = 0; i < count; i++) {
                    String severity = list.get(i).getSaverity();

                    if (severity.toLowerCase().contains("hs")) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            else {

                for (int i = 0; i < count; i++) {
                    String nameFilter = list.get(i).getName();
                    // The fallback is a substring match on the lowercased name. An empty query
                    // matches all issues.
                    if (nameFilter.toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
            }


            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The new result list replaces only the shown list; mIssueList keeps every issue for
            // later queries.
            mIssueListFiltered = (ArrayList<Issue>) results.values;
            notifyDataSetChanged();
        }
    }

}
