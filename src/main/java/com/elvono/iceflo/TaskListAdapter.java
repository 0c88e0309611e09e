/*
 * Shows task rows in a list widget and narrows them by typed queries. Two lists are kept:
 * mTaskList is the source that filtering reads, and mTaskListFiltered is what getCount, getItem
 * and getView show. refreshEvents replaces both with one fresh copy, which drops any filter in
 * force. getFilter hands out a single ItemFilter. Its performFiltering builds a new list from a
 * copy of mTaskList, and its publishResults installs that list as the shown one and redraws.
 * getView builds each row from scratch, picks a state icon from the suspend, state, lateness and
 * critical-path flags, and caps issue counts at "99+".
 */
package com.elvono.iceflo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Task> mTaskList;
    /**
     * The rows on screen. This is either the same object as mTaskList or the newest filter result.
     */
    private List<Task> mTaskListFiltered;

    /**
     * Only one filter exists per adapter, so every query runs through this object and shares its
     * queryString field.
     */
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Set by getView and read by publishResults. It stays null until the first row is drawn.
     */
    ViewGroup listParent;

    /**
     * Both list fields start as the same caller-owned list. They only diverge once
     * publishResults installs a new result list as mTaskListFiltered.
     */
    public TaskListAdapter(Context context, List<Task> taskList) {
        this.mContext = context;
        this.mTaskList = taskList;
        this.mTaskListFiltered = taskList;
    }

    /**
     * Any active filter is dropped here. The rows become the full new list until a query is run
     * again.
     */
    public void refreshEvents(List<Task> taskList){

        Log.d("refreshing", "refreshing");
        // A fresh copy becomes the source of later filters and the displayed list, so the caller's
        // list is never cleared and a filter running meanwhile copies a list that nobody changes.
        mTaskList = mTaskListFiltered = new ArrayList<>(taskList);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mTaskListFiltered.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskListFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, not the task's ID. The task ID travels on the row view's tag
        // instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Kept so publishResults has a Context for its dialog. Until a row is drawn, an empty
            // "filterbo" result shows no dialog.
            listParent = parent;

            // A new row is inflated on every call and convertView is not reused, so nothing from
            // an earlier row carries over. This is why each flag icon below is only set when its
            // flag is "Y" and is otherwise left as the layout defines it.
            View v = View.inflate(mContext, R.layout.item_task_list, null);
            TextView taskTitleTextView = (TextView) v.findViewById(R.id.taskItemTitle);
            ImageView stateImage = (ImageView) v.findViewById(R.id.taskListStateImage);
            ImageView relaItemLink = (ImageView) v.findViewById(R.id.taskListLinkImage);
            ImageView relaItemCritPath = (ImageView) v.findViewById(R.id.stpCritPath);
            ImageView relaItemTaskLateness = (ImageView) v.findViewById(R.id.taskIsLate);
            TextView relaItemStartTime = (TextView) v.findViewById(R.id.taskListStartLabel);
            TextView relaItemEndTime = (TextView) v.findViewById(R.id.taskListEndLabel);
            TextView relaItemDuration = (TextView) v.findViewById(R.id.taskListDurationLabel);
            TextView relaItemElapsedTime = (TextView) v.findViewById(R.id.taskListElapsedLabel);
            TextView relaItemLowSeverity = (TextView) v.findViewById(R.id.lowSeverityText);
            TextView relaItemMediumSeverity = (TextView) v.findViewById(R.id.mediumSeverityText);
            TextView relaItemHighSeverity = (TextView) v.findViewById(R.id.highSeverityText);

            String relaItemTitle = mTaskListFiltered.get(position).getTitle();
            String relaItemStartString = "Start: " + mTaskListFiltered.get(position).getStartTime();
            String relaItemEndString = "End: " + mTaskListFiltered.get(position).getEndTime();
            String relaItemDurationString = "Duration: " + mTaskListFiltered.get(position).getPlannedDuration();
            String relaItemElapsedTimeString = "Elapsed: " + mTaskListFiltered.get(position).getElapsedTime();
            String relaItemLowSeverityString = mTaskListFiltered.get(position).getLowIssueCount();
            String relaItemMediumSeverityString = mTaskListFiltered.get(position).getMedIssueCount();
            String relaItemHighSeverityString = mTaskListFiltered.get(position).getHighIssueCount();

            taskTitleTextView.setText(relaItemTitle);

            // Suspension outranks the state code, and within each group lateness outranks the
            // critical path. Late and critical picks the first icon, late only the second,
            // critical only the third, and neither the fourth. For example, a suspended, on-time,
            // critical task gets sua.
            if (mTaskListFiltered.get(position).getSuspend().equals("Y")) {
                if (mTaskListFiltered.get(position).getLateness().equals("Y")) {
                    if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                        stateImage.setImageResource(R.drawable.sur);
                    } else stateImage.setImageResource(R.drawable.suy);
                } else if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                    stateImage.setImageResource(R.drawable.sua);
                } else {
                    stateImage.setImageResource(R.drawable.sug);
                }
            } else if (mTaskListFiltered.get(position).getTaskStateCode().equals("AC")) {
                if (mTaskListFiltered.get(position).getLateness().equals("Y")) {
                    if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                        stateImage.setImageResource(R.drawable.acr);
                    } else stateImage.setImageResource(R.drawable.acy);
                } else if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                    stateImage.setImageResource(R.drawable.aca);
                } else {
                    stateImage.setImageResource(R.drawable.acg);
                }
            } else if (mTaskListFiltered.get(position).getTaskStateCode().equals("AV")) {
                if (mTaskListFiltered.get(position).getLateness().equals("Y")) {
                    if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                        stateImage.setImageResource(R.drawable.avr);
                    } else stateImage.setImageResource(R.drawable.avy);
                } else if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {
                    stateImage.setImageResource(R.drawable.ava);
                } else {
                    stateImage.setImageResource(R.drawable.avg);
                }
            } else {
                // Any other state code names its drawable directly. For example, code "CO" looks
                // up a drawable resource called "co" by name in this package.
                String imageFileName = mTaskListFiltered.get(position).getTaskStateCode().toLowerCase();
                stateImage.setImageResource(mContext.getResources().getIdentifier(imageFileName, "drawable", mContext.getPackageName()));
            }


            // One link icon covers both directions: a successor flag, a predecessor flag or both.
            if (mTaskListFiltered.get(position).getSuccChar().equals("Y") || mTaskListFiltered.get(position).getPredChar().equals("Y")) {
                relaItemLink.setImageResource(R.drawable.falink);

            }

            if (mTaskListFiltered.get(position).getCritPath().equals("Y")) {

                relaItemCritPath.setImageResource(R.drawable.stpcritpathcolour);
            }

            if (mTaskListFiltered.get(position).getLateness().equals("Y")) {
                relaItemTaskLateness.setImageResource(R.drawable.redtrianglefinal);
            }

            relaItemStartTime.setText(relaItemStartString);
            relaItemEndTime.setText(relaItemEndString);
            relaItemDuration.setText(relaItemDurationString);
            relaItemElapsedTime.setText(relaItemElapsedTimeString);

            // Counts arrive as strings and are parsed only to cap them: "150" shows as "99+" and
            // "42" stays "42". A count that is not a whole number makes parseInt throw
            // NumberFormatException, which propagates out of getView.
            if (Integer.parseInt(relaItemLowSeverityString) > 99) {
                relaItemLowSeverityString = "99+";
            }
            if (Integer.parseInt(relaItemMediumSeverityString) > 99) {
                relaItemMediumSeverityString = "99+";
            }
            if (Integer.parseInt(relaItemHighSeverityString) > 99) {
                relaItemHighSeverityString = "99+";
            }

            relaItemLowSeverity.setText(relaItemLowSeverityString);
            relaItemMediumSeverity.setText(relaItemMediumSeverityString);
            relaItemHighSeverity.setText(relaItemHighSeverityString);


            // Set the tag of the view to the task ID
            v.setTag(mTaskListFiltered.get(position).getTaskId());

        return v;
    }

   public void scrollToTop(){



   }

    /**
     * Always returns the same ItemFilter. As with any android.widget.Filter, calling filter on it
     * runs performFiltering on a worker thread and publishResults afterwards on the main thread.
     */
    public Filter getFilter() {
        return mFilter;

    }

    /**
     * Queries are lowercased and read as follows. An optional "sortit" word comes first. Then
     * "filterimp" or "filterbo" keeps tasks whose type code contains "i" or "b", optionally
     * followed by "crit", "late" or free text. Bare "crit", "late" and free text apply to every
     * type. Free text matches a task's title or its spelled-out state name.
     */
    private class ItemFilter extends Filter {

        String queryString;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Task> filteredTList = new ArrayList<Task>();
            final List<Task> list;
            String filterString = constraint.toString().toLowerCase();

            // The whole query, before "sortit" is stripped, for the log. publishResults reads its
            // own constraint, as this field may already hold a later query.
            queryString = constraint.toString().toLowerCase();
            Log.d("DELLBOY",queryString);

            FilterResults results = new FilterResults();

            // Copied so that sorting never reorders mTaskList. After the constructor or
            // refreshEvents, mTaskList is the very object on screen.
            list = new ArrayList<>(mTaskList);



            if (filterString.contains("sortit")) {

                // Removes the word together with the spaces around it. "sortit late" becomes
                // "late" and "filterimp sortit" becomes "filterimp", so the branches below never
                // see it.
                filterString = filterString.replaceAll("\\s*\\bsortit\\b\\s*", "");

                Log.d("filterstringg",filterString);

                // Sorts ascending by sequence key, so the rows follow that key instead of the
                // order passed to refreshEvents.
                Collections.sort(list, new Comparator<Task>() {

                    @Override
                    public int compare(Task lhs, Task rhs) {
                        return Double.compare(lhs.getTaskSeqSortKey(), rhs.getTaskSeqSortKey());
                    }

                });

                filteredTList = new ArrayList<>(list);

            } else {
                // Without sortit, the rows keep the source order.
                filteredTList = new ArrayList<>(mTaskList);
            }


            final int count = filteredTList.size();
            final ArrayList<Task> nlist = new ArrayList<Task>(count);

            // The exact queries "filterimp" and "filterbo" return early after only the type test.
            // Longer queries containing those words go to the contains branches further down.
            if (filterString.equals("filterimp")) {

                for (int i = 0; i < count; i++) {
                   Task task = filteredTList.get(i);

                    // Type codes are matched by containment, so a code holding both "i" and "b"
                    // appears under both filters.
                    if (task.getTypecode().toLowerCase().contains("i")) {
                        nlist.add(task);
                    }



                }
                results.values = nlist;
                results.count = nlist.size();

                return results;

            } else if (filterString.equals("filterbo")) {

                for (int i = 0; i < count; i++) {
                    Task task = filteredTList.get(i);

                    if (task.getTypecode().toLowerCase().contains("b")) {
                        nlist.add(task);
                    }

                }

                results.values = nlist;
                results.count = nlist.size();

                return results;

            } else if (filterString.contains("filterimp")) {

                // Drops the first nine characters, the length of "filterimp". For example,
                // "filterimpcrit" leaves "crit" and "filterimppump" leaves "pump".
                String filterStringTwo = filterString.substring(9);

                if (filterStringTwo.equals("crit")) {

                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);

                        // A flag counts when its lowercased value contains "y", so "Y" qualifies.
                        if (task.getCritPath().toLowerCase().contains("y") && task.getTypecode().toLowerCase().contains("i")) {
                            nlist.add(task);

                        }

                    }

                } else if(filterStringTwo.equals("late")) {

                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);

                        if (task.getLateness().toLowerCase().contains("y") && task.getTypecode().toLowerCase().contains("i")) {
                            nlist.add(task);

                        }

                    }
                }

                else
                {
                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);
                        if (task.getTitle().toLowerCase().contains(filterStringTwo) && task.getTypecode().toLowerCase().contains("i")) {
                            nlist.add(task);

                        }

                        // State names are searched as well. For example, "filterimpreview" keeps
                        // type-i tasks whose state code is RV.
                        String codeTemp = task.getTaskStateCode();

                        Log.d("DELLBOY", codeTemp);

                        // Skip tasks already matched by title
                        if (!nlist.contains(task) && getTaskStatename(codeTemp).toLowerCase().contains(filterStringTwo) && task.getTypecode().toLowerCase().contains("i")) {
                            nlist.add(task);
                        }

                    }
                }
            }

            else if (filterString.contains("filterbo")) {

                // Drops eight characters, the length of "filterbo". For example, "filterbolate"
                // leaves "late".
                String filterStringTwo = filterString.substring(8);

                if (filterStringTwo.equals("crit")) {

                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);

                        if (task.getCritPath().toLowerCase().contains("y") && task.getTypecode().toLowerCase().contains("b")) {
                            nlist.add(task);

                        }

                    }

                } else if(filterStringTwo.equals("late")) {

                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);

                        if (task.getLateness().toLowerCase().contains("y") && task.getTypecode().toLowerCase().contains("b")) {
                            nlist.add(task);

                        }

                    }
                }

                else
                {
                    for (int i = 0; i < count; i++) {
                        Task task = filteredTList.get(i);
                        if (task.getTitle().toLowerCase().contains(filterStringTwo) && task.getTypecode().toLowerCase().contains("b")) {
                            nlist.add(task);

                        }

                        String codeTemp = task.getTaskStateCode();
                        Log.d("DELLBOY", codeTemp);

                        // Skip tasks already matched by title
                        if ( !nlist.contains(task) && getTaskStatename(codeTemp).toLowerCase().contains(filterStringTwo) && task.getTypecode().toLowerCase().contains("b")) {
                            nlist.add(task);
                        }

                    }
                }

            }

            else if (filterString.equals("crit")) {

                // Bare "crit" and "late" ignore the type code entirely.
                for (int i = 0; i < count; i++) {
                    Task task = filteredTList.get(i);

                    if (task.getCritPath().toLowerCase().contains("y")) {
                        nlist.add(task);

                    }

                }

            } else if (filterString.equals("late")) {

                for (int i = 0; i < count; i++) {
                    Task task = filteredTList.get(i);

                    if (task.getLateness().toLowerCase().contains("y")) {
                        nlist.add(task);

                    }

                }

            }

            else {

                // For free text, an empty query is contained in every title, so every task is
                // shown. A query of "pend" keeps titles containing "pend", plus tasks in state PE
                // through the name "Pending".
                for (int i = 0; i < count; i++) {
                    Task task = filteredTList.get(i);
                    if (task.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(task);

                    }

                    String codeTemp = task.getTaskStateCode();
                    Log.d("DELLBOY", codeTemp);

                    // Skip tasks already matched by title
                    if ( !nlist.contains(task) && getTaskStatename(codeTemp).toLowerCase().contains(filterString) ) {
                        nlist.add(task);
                    }

                }
            }


            // Every branch that does not return early ends here with nlist, which is always a new
            // ArrayList.
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The query is read from this result's own constraint, since queryString may already
            // hold a later query. Before any row is drawn there is no screen to show the dialog on.
            if (constraint.toString().toLowerCase().equals("filterbo") && results.count == 0 && listParent != null) {

                // The dialog takes its Context from a view already on screen. OK only closes it,
                // and the empty list is still installed below.
                new AlertDialog.Builder(listParent.getContext())
                        .setTitle("No Backout Tasks")
                        .setMessage("There are no backout tasks to be shown")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //empty
                            }
                        })
                        .show();
            }

            // From here on, this is a new list separate from mTaskList.
            mTaskListFiltered = (ArrayList<Task>) results.values;
            // The cast holds because every branch of performFiltering stores an ArrayList.
            // Notifying then makes the widget call getCount and getView against the new list.
            notifyDataSetChanged();
        }

        /**
         * Maps a two-letter state code to the word a user would type. Unknown codes give "", which
         * only an empty query contains, so such tasks can be found only by title.
         */
        private String getTaskStatename(String buttonCode) {

            String taskStatename;

            switch(buttonCode) {

                case "AB":
                    taskStatename = "Abandoned";
                    break;

                case "CN":
                    taskStatename = "Construction";
                    break;

                case "RV":
                    taskStatename = "Review";
                    break;

                case "AP":
                    taskStatename = "Approved";
                    break;

                case "SC":
                    taskStatename = "Scheduled";
                    break;

                case "CT":
                    taskStatename = "Committed";
                    break;

                case "PE":
                    taskStatename = "Pending";
                    break;

                case "AV":
                    taskStatename = "Available";
                    break;

                case "SU":
                    taskStatename = "Suspended";
                    break;

                case "AC":
                    taskStatename = "Active";
                    break;

                case "CO":
                    taskStatename = "Complete";
                    break;

                case "NA":
                    taskStatename = "Not Available";
                    break;

                default:
                    taskStatename = "";
                    break;

            }

            Log.d("DELLBOY", taskStatename);
            return taskStatename;

        }


    }



}
