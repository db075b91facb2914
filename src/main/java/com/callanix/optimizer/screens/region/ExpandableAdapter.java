/*
 * Backs an expandable list in which each Country is a group row and each of its Server entries is
 * a child row. Both row builders inflate a layout only when no recycled view is passed in, then
 * fill the name, the locale icon and the selection check, and set click handlers that report
 * positions to the ExpandableListener given at construction. A country row tap reports child index
 * -1, which separates it from a server tap. The arrow reports the group's expanded state as it was
 * when the row was bound.
 */
package com.callanix.optimizer.screens.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callanix.optimizer.R;
import com.callanix.optimizer.model.proxy.Country;
import com.callanix.optimizer.model.proxy.Server;
import com.callanix.optimizer.utils.Utility;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Groups and children are read straight from this list on every call, so changes made to it
     * are seen by the next getGroup, getChild or count call.
     */
    private List<Country> countries;
    private ExpandableListener mExpandableListener;

    /**
     * Callbacks for row taps: clickItem gets the group index, the child index or -1 for the
     * country row itself, and the row's selected flag as it was when the view was bound.
     */
    interface ExpandableListener {
        void clickItem(int group, int child, boolean isSelected);
        void expandGroupEvent(int group, boolean isExpanded);
    }

    ExpandableAdapter(Context context, ExpandableListener expandableListener, List<Country> countries) {
        this.mContext = context;
        this.countries = countries;
        this.mExpandableListener = expandableListener;
    }

    @Override
    public Object getChild(int position, int index) {
        // Indexes the country at position, then its server list at index; an index out of range
        // throws from the list.
        return countries.get(position).getServers().get(index);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final Server server = (Server) getChild(groupPosition, childPosition);
        // Reuses the recycled row when the list supplies one; otherwise inflates item_server with
        // no parent, so the layout's root layout params are not resolved against a parent.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate( R.layout.item_server, null);
        }
        TextView loc = view.findViewById(R.id.tvName);
        ImageView icon = view.findViewById(R.id.ivIcon);
        ImageView check = view.findViewById(R.id.ivCheck);
        ImageView latency = view.findViewById(R.id.ivLatency);
        // The label joins city and server id with a space, for example a city of Paris and an id
        // of 3 gives "Paris 3".
        loc.setText(server.getCity() + " " + server.getId());
        // Both icons are looked up through Utility.getDrawable by a built name: the locale
        // appended to ic_, and the latency value appended to ic_latency_.
        icon.setImageDrawable(Utility.getDrawable(mContext, "ic_" + server.getLocale()));
        latency.setImageDrawable(Utility.getDrawable(mContext, "ic_latency_" + server.getLatency()));
        // Both branches set an image, so a recycled row never keeps the check state of the row it
        // showed before.
        if (server.isSelected()) {
            check.setImageResource(R.drawable.ic_checkbox);
        } else {
            check.setImageResource(R.drawable.circle_blue_dark);
        }
        // The lambda captures isSelected at bind time; the listener receives that value, not a
        // later change, until the row is bound again.
        view.setOnClickListener(v -> mExpandableListener.clickItem(groupPosition, childPosition, server.isSelected()));
        return view;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return countries.get(groupPosition).getServers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return countries.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return countries.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        Country group = (Country) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null)
                view = inflater.inflate(R.layout.item_country, null);
        }
        TextView countryName = view.findViewById(R.id.tvName);
        ImageView icon = view.findViewById(R.id.ivIcon);
        ImageView arrow = view.findViewById(R.id.ivArrow);
        ImageView check = view.findViewById(R.id.ivCheck);

        RelativeLayout rlArrow = view.findViewById(R.id.rlArrow);

        // The arrow container is hidden for a country with no servers, since there would be no
        // children to expand.
        if (group.getServers().isEmpty())
            rlArrow.setVisibility(View.GONE);
        else
            rlArrow.setVisibility(View.VISIBLE);

        countryName.setText(group.getName());
        icon.setImageDrawable(Utility.getDrawable(mContext, "ic_" + group.getLocale()));
         // The arrow points up while expanded and down while collapsed.
         if (isExpanded)
            arrow.setImageResource(R.drawable.ic_drop_up);
        else
            arrow.setImageResource(R.drawable.ic_drop_down);
        if (group.isSelected())
            check.setImageResource(R.drawable.ic_checkbox);
        else
            check.setImageResource(R.drawable.circle_blue_dark);


        // Tapping the country row reports child index -1, so the listener can tell a whole-country
        // pick from a server pick.
        view.setOnClickListener(v -> mExpandableListener.clickItem(groupPosition, -1, group.isSelected()));
        // The arrow has its own handler, which passes isExpanded as it was when this row was
        // bound, that is, the state before the tap.
        arrow.setOnClickListener(v -> mExpandableListener.expandGroupEvent(groupPosition, isExpanded));

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
