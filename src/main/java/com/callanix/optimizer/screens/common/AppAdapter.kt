/*
 * Shows a list of apps, each row with an icon, a name and a status image that stands for the
 * item's selected or unselected state. Tapping a row flips that item's state, redraws the row and
 * reports the list's combined state to the OnItemClick callback. In the battery protection
 * category the whole row takes the tap; otherwise only the status icon does. changeDataSet submits
 * a new list and then sets every item to one state. A rebind carrying a Boolean payload only shows
 * or hides the status icon, depending on isEditMode.
 */
package com.callanix.optimizer.screens.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.NOT_SELECTED
import com.callanix.optimizer.model.SELECTED
import com.callanix.optimizer.model.SELECTED_NOT_ALL
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.utils.Images

class AppAdapter
constructor(private val onItemClick: OnItemClick, private val category: Int) :
    ListAdapter<AppItem, RecyclerView.ViewHolder>(
        AppItem.diffCallbackAppItem
    ) {

    // Holds its own copy of the last list passed to changeDataSet; the other methods read rows
    // from the ListAdapter's list through getItem.
    val apps= ArrayList<AppItem>()
    var isEditMode = false
    var selectedCount = 0

    // 1 - all selected, 2 - none selected, 3 - partially selected
    private fun getCommonState():Int{
        // Reset and recounted on every call, so it always matches the list as of the last tap.
        selectedCount = 0
        var isAnyAllow = false
        var isAnyBlock = false
        for (i in 0 until super.getItemCount()){
            val item :AppItem = getItem(i)
            if (item.state == SELECTED){
                isAnyAllow = true
                selectedCount++
            } else {
                isAnyBlock = true
            }
        }

        return if (isAnyAllow && isAnyBlock){
            SELECTED_NOT_ALL
        } else if (isAnyAllow){
            SELECTED
        } else {
            NOT_SELECTED
        }
    }

    private val internalListener =
        View.OnClickListener { v ->
            val item =
                v.tag as AppItem
            if (item.state == SELECTED) {
                item.state = NOT_SELECTED
            } else {
                item.state = SELECTED
            }

            // Finds the row's position by package name so only that row is redrawn; the loop stops
            // at the first match.
            for (i in 0 until super.getItemCount()) {
                val itemCompare:AppItem = getItem(i)
                if (item.packageName == itemCompare.packageName) {
                    itemCompare.state = item.state
                    notifyItemChanged(i)
                    break
                }
            }

            onItemClick.onStateAllChange(getCommonState())
        }

    fun changeState(state: Int) {
        // Items are changed in place, so the submitted list does not change and ListAdapter finds
        // nothing to diff; notifyDataSetChanged forces every row to redraw.
        for (i in 0 until super.getItemCount()) {
            getItem(i).state = state
        }
        notifyDataSetChanged()
    }

    fun changeDataSet(appItems: List<AppItem>, state: Int) {
        apps.clear()
        apps.addAll(appItems)
        isEditMode = false
        // A list that replaces another is diffed in the background, so the state goes on once it is in.
        submitList(appItems) { changeState(state) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout depends on SPEED_UP, but the click target depends on BATTERY_PROTECTION. Any
        // other category gets the battery layout with clicks on the status icon.
        val res: Int = if (category == SPEED_UP) {
            R.layout.item_app
        } else {
            R.layout.item_app_battery
        }
        return AppItemHolder(LayoutInflater.from(parent.context).inflate(res, parent, false))
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        (baseHolder as AppItemHolder).bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is checked; a payload that is not a Boolean leaves the row
        // unchanged.
        if (payloads.isNotEmpty()) {
            val o: Any = payloads.get(0)
            if (o is Boolean && holder is AppItemHolder) {
                holder.switchEditMode()
            }
        } else {
            // With no payloads the base class falls back to the two-argument onBindViewHolder, a
            // full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    interface OnItemClick {
        /**
         * The default empty body lets implementers ignore the aggregate state.
         */
        fun onStateAllChange(state: Int) {}
    }

    inner class AppItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon : AppCompatImageView = itemView.findViewById(R.id.ivIcon)
        private val tvName : AppCompatTextView = itemView.findViewById(R.id.tvName)
        private val ivStatus : AppCompatImageView = itemView.findViewById(R.id.ivStatus)

        init {
            // in category 2 the whole row toggles the state, otherwise only the status icon
            if (category == BATTERY_PROTECTION) {
                itemView.setOnClickListener(internalListener)
            } else {
                ivStatus.setOnClickListener(internalListener)
            }
        }

        fun bind(appItem: AppItem) {
            // Any state other than NOT_SELECTED, including a partial one, shows the selected
            // image.
            if (category == BATTERY_PROTECTION) {
                itemView.tag = appItem
                if (appItem.state == NOT_SELECTED) {
                    ivStatus.setImageResource(R.drawable.border_gray_dark)
                } else {
                    ivStatus.setImageResource(R.drawable.checkbox_white_selected)
                }
            } else {
                ivStatus.tag = appItem
                if (appItem.state == NOT_SELECTED) {
                    ivStatus.setImageResource(R.drawable.circle_blue_dark)
                } else {
                    ivStatus.setImageResource(R.drawable.ic_checkbox)
                }
            }
            tvName.text = appItem.name
            Images.loadImageFromAppInfo(ivIcon, appItem.applicationInfo)
        }

        fun switchEditMode() {
            // Reads the adapter's isEditMode. Outside edit mode the icon is reset to the gray
            // border and made INVISIBLE, so it keeps its space in the row.
            if (isEditMode) {
                ivStatus.visibility = View.VISIBLE
            } else {
                ivStatus.setImageResource(R.drawable.border_gray_dark)
                ivStatus.visibility = View.INVISIBLE
            }
        }
    }

}
