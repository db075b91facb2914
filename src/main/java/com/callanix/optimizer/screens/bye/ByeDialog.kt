/*
 * Shows a full-screen exit prompt with two buttons, a native ad for non-premium users and tiles
 * for other tasks. The host activity must implement OnDialogListener, which is held only between
 * onAttach and onDetach. Both buttons and all generated tiles share one onClick, which tells them
 * apart by view id and reads a tile's task type from its tag. The ad is requested in onViewCreated
 * and shown when the NativeCallBack method fires. The helper and the shown ad are released in
 * onDestroy.
 */
package com.callanix.optimizer.screens.bye

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.Type
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.common.BaseDialogFragment
import com.callanix.optimizer.utils.Images
import com.callanix.optimizer.utils.ad.AdHelper
import com.callanix.optimizer.utils.ad.NativeCallBack
import com.callanix.optimizer.utils.px
import javax.inject.Inject

// Диалог выхода: просьба не уходить + нативная реклама + плитки «у вас также есть…».
class ByeDialog : BaseDialogFragment(), View.OnClickListener, NativeCallBack {

    companion object {
        val TAG = ByeDialog::class.java.simpleName
    }

    interface OnDialogListener {
        fun onExitClick() // пользователь всё-таки решил уйти
    }

    @Inject lateinit var keyStorage: KeyStorage

    private var listener: OnDialogListener? = null
    private var adHelper = AdHelper()
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        // A DialogFragment style has to be set before its dialog is created, which is why this
        // runs in onCreate and not in onViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bye, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnGoOut).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnStay).setOnClickListener(this)
        // Premium users get no ad request, so rlAd is never filled.
        if (!keyStorage.isPremium) adHelper.initNative(requireContext(), this)

        fillTypes()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // An ad that arrives after the view is destroyed is not shown.
        if (view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
            val container = requireView().findViewById<RelativeLayout>(R.id.rlAd)
            AdHelper.populateNativeAdView(layoutInflater, nativeAd, container, AdHelper.SMALL)
            // Kept only once it is shown, so onDestroy destroys exactly the ad that was displayed.
            this.nativeAd = nativeAd
        }
    }

    @SuppressLint("InflateParams")
    private fun fillTypes() {
        // Each returned item supplies an icon, a title, a description and a type value; one tile
        // is inflated per item.
        val types = Type.getItems(-1, 2)
        for ((i, type) in types.withIndex()) {
            val itemView = layoutInflater.inflate(R.layout.item_type, null, false)
            val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
            val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)
            // Every tile inflates the same layout, so its ids are reassigned to stay distinct: the
            // tile at i = 1 gets 1001, its icon 2001, its title 3001 and its description 4001. A
            // tile id also never equals btnGoOut or btnStay, so tile clicks reach the else branch
            // of onClick.
            itemView.id = 1000 + i
            ivIcon.id = 2000 + i
            tvTitle.id = 3000 + i
            tvDesc.id = 4000 + i
            Images.loadImageFromRes(ivIcon, type.iconRes)
            tvTitle.setText(type.titleRes)
            tvDesc.setText(type.descRes)
            // The task type travels in the tag; onClick casts it back to Int and passes it to
            // BlankActivity, which picks the screen.
            itemView.tag = type.type
            itemView.setOnClickListener(this)
            itemView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 90.px)
            requireView().findViewById<LinearLayout>(R.id.llTypes).addView(itemView)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.destroy()
        nativeAd?.destroy()
    }

    override fun getTitleForMetric(): String {
        return "Выход - диалог"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnGoOut -> { // всё-таки уйти
                // The host is notified before dismissing; listener is null only after onDetach.
                listener?.onExitClick()
                dismiss()
            }
            R.id.btnStay -> { // остаться в приложении
                dismiss()
            }
            else -> { // нажали на одну из предложенных функций - переходим к ней, диалог закрываем
                // Any click that is not one of the two buttons is treated as a tile, so a view
                // registered here without an Int tag would make this cast throw.
                val type = view.tag as Int
                startActivity(BlankActivity.makeIntent(requireActivity(), type))
                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            // Attaching to a host without the interface fails right away instead of silently
            // dropping the exit callback.
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the dialog from holding the detached activity.
        listener = null
    }

}
