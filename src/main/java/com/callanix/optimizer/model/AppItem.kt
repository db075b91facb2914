/*
 * Holds one installed app's label, ApplicationInfo, package name, a mutable time and state, and a
 * system flag, and lets the object pass through a Parcel. The secondary constructor reads the
 * fields in exactly the order writeToParcel writes them. The companion object is also the
 * Parcelable CREATOR. It supplies two DiffUtil callbacks: one for lists of AppItem only, and one
 * for lists that mix AppItem with Int entries.
 */
package com.callanix.optimizer.model

import android.content.pm.ApplicationInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil

class AppItem(
    val name: String,
    val applicationInfo: ApplicationInfo,
    val packageName: String,
    var time: Long,
    var state: Int,
    val isSystem: Boolean = false
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. The isSystem flag comes back
     * from an Int, where 1 means true and any other value means false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<ApplicationInfo>(ApplicationInfo::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(applicationInfo, flags)
        parcel.writeString(packageName)
        parcel.writeLong(time)
        parcel.writeInt(state)
        parcel.writeInt(if (isSystem) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppItem> {
        const val NONE = 0
        const val SOCIAL = 1
        /**
         * Items match by package name. Contents count as unchanged whenever state is equal, so a
         * change to only the name or time is not reported as a change.
         */
        var diffCallbackAppItem: DiffUtil.ItemCallback<AppItem> = object : DiffUtil.ItemCallback<AppItem>() {
            override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem): Boolean {
                return oldItem.packageName == newItem.packageName
            }

            override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem): Boolean {
                return oldItem.state == newItem.state
            }
        }

        // Lists may mix AppItem entries with Int entries (e.g. headers)
        var DIFF_CALLBACK: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {
            // An AppItem never matches an Int. Two Int entries match only when they are equal, for
            // example 3 and 3.
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem is AppItem && newItem is AppItem && oldItem.packageName == newItem.packageName
                        || oldItem is Int && newItem is Int && oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem is AppItem && newItem is AppItem && oldItem.state == newItem.state
                        || oldItem is Int && newItem is Int && oldItem == newItem

            }
        }

        override fun createFromParcel(parcel: Parcel): AppItem {
            return AppItem(parcel)
        }

        override fun newArray(size: Int): Array<AppItem?> {
            return arrayOfNulls(size)
        }
    }
}
