/*
 * Shows a list of Issue objects as rows and lets the user narrow it with a text query. Two lists
 * are kept: mIssueList, the full list given to the constructor, and mIssueListFiltered, which
 * getCount, getItem and getView read. At first both fields point to the same list. ItemFilter
 * builds a new list of matches from the full list on each query. It then swaps that list into
 * mIssueListFiltered and calls notifyDataSetChanged, so the view redraws. Each row is inflated
 * from item_issue_list, filled with the issue's text fields and two status icons, and tagged with
 * the issue id.
 */
package com.elvono.iceflo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IssueListAdapter extends BaseAdapter implements Filterable {

    /**
     * A single filter instance is created with the adapter and returned by every getFilter call.
     */
    private ItemFilter mFilter = new ItemFilter();
    private Context mContext;
    /**
     * This full list is the source for every query, so a new query starts from all issues rather
     * than from the previous result.
     */
    private List<Issue> mIssueList;
    /**
     * Row positions index into this list. It stays the same object as mIssueList until the first
     * published filter result replaces it with a new ArrayList.
     */
    private List<Issue> mIssueListFiltered;


    public IssueListAdapter(Context context, List<Issue> mIssueList) {
        this.mContext = context;
        this.mIssueList = mIssueList;
        // Because both fields hold the constructor's list, every issue is shown before any filter
        // has run.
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
        // The id is the row's position in the filtered list, so it shifts when the query changes;
        // the issue's own id travels in the row view's tag instead.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row from item_issue_list, with no parent.
        View v = View.inflate(mContext, R.layout.item_issue_list, null);
        TextView tvName = (TextView) v.findViewById(R.id.issueNameLabel);
        TextView tvOwner = (TextView) v.findViewById(R.id.issueOwner);
        TextView tvOwnerTeam = (TextView) v.findViewById(R.id.issueTeamOwner);
        TextView tvRaisedAt = (TextView) v.findViewById(R.id.issueRaisedAt);
        TextView tvResolution = (TextView) v.findViewById(R.id.issueResolution);
        ImageView issueImage = (ImageView) v.findViewById(R.id.issuesSevImage);
        ImageView issueStateImage = (ImageView) v.findViewById(R.id.issueStateImage);
        TextView tvTaskID = (TextView) v.findViewById(R.id.issueListTaskID);

        String name = mIssueListFiltered.get(position).getName();
        // The owner line joins the first and second names with one space; for example, names "A"
        // and "B" give "Owner: A B".
        String owner = "Owner: " + mIssueListFiltered.get(position).getIoFirstName() + " " + mIssueListFiltered.get(position).getIoSecondName();
        String ownerTeam = "Team: " + mIssueListFiltered.get(position).getOwningTeam();
        String raisedAt = "Raised at: " + mIssueListFiltered.get(position).getRaisedAt();
        String resolution = "Resolution: " + mIssueListFiltered.get(position).getResolution();

        String severity = mIssueListFiltered.get(position).getSaverity();
        String state = mIssueListFiltered.get(position).getIncStateCode();
        String systemRaised = mIssueListFiltered.get(position).getSystemRaised();
        String taskID = mIssueListFiltered.get(position).getTaskid();

        // System-raised issues take precedence: with systemRaised "Y", the systemissue icon shows
        // even when the state is "OI" or "CI". Matches are exact and case-sensitive, so any other
        // value leaves the image from the layout.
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

        // This icon depends only on the severity code: "LS", "MS" and "HS" pick the low, medium
        // and high drawables, and any other code sets nothing.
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

        tvName.setText(name);
        tvOwner.setText(owner);
        tvRaisedAt.setText(raisedAt);
        tvResolution.setText(resolution);
        tvTaskID.setText("Task: " + taskID);
        tvOwnerTeam.setText(ownerTeam);

        // The tag holds the issue id, so code that receives this view can identify the issue
        // without relying on the position, which shifts under filtering.
        v.setTag(mIssueListFiltered.get(position).getId());

        return v;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * As with any android.widget.Filter, performFiltering runs on a worker thread and
     * publishResults runs on the UI thread.
     */
    private class ItemFilter extends Filter {

        // Keywords select by state or severity; any other text matches on the issue name.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once, so "Open" and "OPEN" both reach the open branch. The
            // keyword tests use equals, so "open " with a trailing space falls through to the name
            // match.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Issue> list = mIssueList;

            int count = list.size();
            // The capacity is the full size, because at most every issue can match.
            final ArrayList<Issue> nlist = new ArrayList<Issue>(count);

            if (filterString.equals("system"))
            {
                for (int i = 0; i < count; i++) {
                    String systemRaised = list.get(i).getSystemRaised();

                    // The test is a case-insensitive contains, so both "Y" and "y" count as
                    // system-raised.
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

                    // Closed leaves out system-raised issues even when their state contains "ci".
                    // This matches getView, where the system icon wins over the closed one.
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

                    // Open tests the state only, so a system-raised issue with state "OI" is
                    // included here, although its row shows the system icon.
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

                    // Both "med" and "medium" select severities containing "ms".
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
                    // Any other query keeps issues whose lowercased name contains it; for example,
                    // "disk" keeps an issue named "Disk Full". An empty query keeps every issue,
                    // because every string contains the empty string.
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
            // Only the shown list is replaced. mIssueList is untouched, so changing or clearing
            // the query can bring back any issue.
            mIssueListFiltered = (ArrayList<Issue>) results.values;
            notifyDataSetChanged();
        }
    }

}
