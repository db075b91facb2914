/*
 * Feeds an ExpandableListView with groups of sized entries and lets the user tick single entries
 * or whole groups. Each GroupItem holds a list of ChildItem rows, and both carry an int state that
 * the adapter reads to pick a checkbox image and writes when a checkbox is tapped. A child tap
 * flips that child, reports through updateSelectedSize and then recomputes the group in
 * updateGroup; a group tap flips the group and copies its new state onto every child in
 * checkedGroup. Group row clicks only forward to expandGroupEvent.
 */
package com.callanix.optimizer.screens.memory.files;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.optimizer.R;
import com.callanix.optimizer.model.ChildItem;
import com.callanix.optimizer.model.GroupItem;
import com.callanix.optimizer.utils.Images;
import com.callanix.optimizer.utils.MemoryUtils;

import java.util.List;

public class ExpandableCleanAdapter extends BaseExpandableListAdapter {

    // Selection states of groups and children
    private static final int SELECTED = 1;
    /**
     * Children only ever hold SELECTED or NOT_SELECTED. SELECTED_NOT_ALL is set only on a group, by
     * updateGroup, when its children differ.
     */
    private static final int NOT_SELECTED = 2;
    private static final int SELECTED_NOT_ALL = 3;

    private Context              mContext;
    /**
     * The caller's list is kept by reference, and group and child positions index straight into
     * it; changes made to it show after notifyDataSetChanged.
     */
    private List<GroupItem>      mGroupItems;
    private PackageManager       mPm;
    /**
     * Called from click handlers without a null check, so it has to be set for taps to work.
     */
    private ExpandableListener   mExpandableListener;

    ExpandableCleanAdapter(Context context, ExpandableListener expandableListener, List<GroupItem> groupItems) {
        this.mContext = context;
        this.mGroupItems = groupItems;
        this.mExpandableListener = expandableListener;
        mPm = context.getPackageManager();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions are not range-checked here; an out-of-range group or child index throws
        // IndexOutOfBoundsException from the list.
        return mGroupItems.get(groupPosition).getChildItemList().get(
                childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child's position within its group, so children in different groups can
        // share an id.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildItem childItem = (ChildItem) getChild(groupPosition, childPosition);
        // Rows are recycled: a reused convertView keeps its old text, icon and listener until the
        // lines below overwrite them, which they do on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_child_files, null);
        }

        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvSize = convertView.findViewById(R.id.tvSize);
        final ImageView ivIcon = convertView.findViewById(R.id.ivIcon);
        final ImageView ivStatus = convertView.findViewById(R.id.ivStatus);

        tvName.setText(childItem.getName());
        tvSize.setText(MemoryUtils.INSTANCE.humanReadableByteCount(childItem.getFileSize(), true));

        // Icon source by priority: the app icon when ApplicationInfo is set, else the drawable
        // resource when its id is non-zero, else the empty_icon placeholder.
        if (childItem.getApplicationInfo() != null) {
            Images.INSTANCE.loadImageFromAppInfo(ivIcon, childItem.getApplicationInfo(), false);
        } else if (childItem.getDrawableResId() != 0){
            Images.INSTANCE.loadImageFromRes(ivIcon, childItem.getDrawableResId());
        } else {
            Images.INSTANCE.loadImageFromRes(ivIcon, R.drawable.empty_icon);
        }


        // Every state other than NOT_SELECTED shows the checked box.
        if (childItem.getState() == NOT_SELECTED) {
            ivStatus.setImageResource(R.drawable.circle_blue_dark);
        } else {
            ivStatus.setImageResource(R.drawable.ic_checkbox);
        }

        // A new listener replaces the previous row's one on each bind, so the captured childItem
        // and groupPosition always match the row now shown.
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childItem.getState() == NOT_SELECTED) {
                    childItem.setState(SELECTED);
                } else {
                    childItem.setState(NOT_SELECTED);
                }

                // The image changes at once, before updateGroup's notifyDataSetChanged redraws the
                // list.
                if (childItem.getState() == NOT_SELECTED) {
                    ivStatus.setImageResource(R.drawable.circle_blue_dark);
                }else {
                    ivStatus.setImageResource(R.drawable.ic_checkbox);
                }

                // Runs before the group is recomputed, so at that moment child states are current
                // but the group state may still be stale.
                mExpandableListener.updateSelectedSize();
                // Example: ticking the last unticked child turns the group from SELECTED_NOT_ALL
                // into SELECTED.
                updateGroup(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupItems.get(groupPosition).getChildItemList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpand, View convertView,
                             ViewGroup parent) {

        final GroupItem groupInfo = (GroupItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.item_group_files, null);
            }
        }

        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvSize = convertView.findViewById(R.id.tvSize);
        final ImageView ivStatus = convertView.findViewById(R.id.ivStatus);
        ImageView ivDrop = convertView.findViewById(R.id.ivDrop);

        tvName.setText(groupInfo.getName());
        tvSize.setText(MemoryUtils.INSTANCE.humanReadableByteCount(groupInfo.getFileSize(), true));

        // Draws from the state stored on GroupItem; that state changes only through updateGroup or
        // the group tap below, never by looking at children here.
        update(ivStatus, groupInfo);

        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SELECTED_NOT_ALL counts as unselected here, so tapping a partly selected group
                // selects all of it.
                if (groupInfo.getState() == SELECTED) {
                    groupInfo.setState(NOT_SELECTED);
                } else {
                    groupInfo.setState(SELECTED);
                }

                update(ivStatus, groupInfo);
                // true means the group is now selected, and every child is selected. false
                // unselects every child.
                checkedGroup(groupPosition, groupInfo.getState() == SELECTED);
            }
        });
        // Passes the isExpand value from this bind to the listener, which decides whether to
        // expand or collapse; the adapter never changes expansion itself.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExpandableListener.expandGroupEvent(groupPosition, isExpand);
            }
        });


        if (isExpand) {
            ivDrop.setImageResource(R.drawable.ic_drop_up);
        } else {
            ivDrop.setImageResource(R.drawable.ic_drop_down);
        }

        return convertView;
    }

    /**
     * Any state other than SELECTED or NOT_SELECTED falls through to the partial-check image.
     */
    private void update(ImageView view, GroupItem groupItem) {
        if (groupItem.getState() == SELECTED) {
            view.setImageResource(R.drawable.ic_checkbox);
        } else if (groupItem.getState() == NOT_SELECTED) {
            view.setImageResource(R.drawable.circle_blue_dark);
        } else {
            view.setImageResource(R.drawable.checkbox_selected_not_all);
        }
    }

    /**
     * Derives the group state from its children. A mix gives SELECTED_NOT_ALL, all SELECTED gives
     * SELECTED, and anything else gives NOT_SELECTED. Example: children SELECTED, NOT_SELECTED,
     * NOT_SELECTED give SELECTED_NOT_ALL. An empty child list leaves both flags false and yields
     * NOT_SELECTED.
     */
    private void updateGroup(int groupPosition) {
        GroupItem groupItem = ((GroupItem) getGroup(groupPosition));

        boolean hasSelected = false;
        boolean hasUnselected = false;
        for (ChildItem cItem : groupItem.getChildItemList()) {
            // hasSelected marks at least one selected child. hasUnselected marks at least one child
            // in any other state.
            if (cItem.getState() == SELECTED) {
                hasSelected = true;
            } else {
                hasUnselected = true;
            }
        }

        int state;
        if (hasSelected && hasUnselected) {
            state = SELECTED_NOT_ALL;
        } else if (hasSelected) {
            state = SELECTED;
        } else {
            state = NOT_SELECTED;
        }

        groupItem.setState(state);

        // Redraws every row so the group checkbox shows the new state; the child's own image was
        // already set in its click handler.
        this.notifyDataSetChanged();
    }

    /**
     * Copies a group decision onto its children: every child becomes SELECTED when isSelected is
     * true, else NOT_SELECTED. The group state is set by the caller first and is not recomputed
     * from the children here.
     */
    private void checkedGroup(int groupPosition, boolean isSelected) {
        GroupItem group = ((GroupItem) getGroup(groupPosition));

        for (ChildItem cItem : group.getChildItemList()) {
            if (isSelected) {
                cItem.setState(SELECTED);
            } else {
                cItem.setState(NOT_SELECTED);
            }
        }
        // Called once after all children change, so the listener sees the whole new selection in
        // one update.
        mExpandableListener.updateSelectedSize();
        this.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * updateSelectedSize is called once per checkbox tap, on children and groups alike;
     * expandGroupEvent is called on a group row tap with the expand state the row had when bound.
     */
    interface ExpandableListener {
        void updateSelectedSize();
        void expandGroupEvent(int groupPosition, boolean isExpand);
    }
}
