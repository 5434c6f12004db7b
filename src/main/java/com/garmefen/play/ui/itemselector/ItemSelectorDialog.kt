/*
 * Base dialog that shows a list in a RecyclerView whose adapter comes from the subclass's
 * getAdapter, on a background tinted with the theme's B1 colour. onCreateView inflates the dialog
 * layout, and onViewCreated then fits that view with a vertical linear layout manager and the
 * adapter. selectedItemLiveData is a public holder that observers can watch for the chosen item.
 */
package com.garmefen.play.ui.itemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

import kotlinx.android.synthetic.main.dialog_selector.view.*

abstract class ItemSelectorDialog<T> : DialogFragment() {

    val TAG = javaClass.simpleName

    val selectedItemLiveData = MutableLiveData<T>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_selector, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() is the view onCreateView just returned, so the synthetic recyclerView lookup
        // resolves inside the dialog layout.
        getView()!!.recyclerView.layoutManager = LinearLayoutManager(context)
        getView()!!.recyclerView.adapter = getAdapter()
        getView()!!.bg_container.setBackgroundColor(
            UIResources.instance.getColorB1()
        )
    }

    // Called from onViewCreated each time the view is created, after the layout manager is set.
    abstract fun getAdapter(): RecyclerView.Adapter<*>
}
