package com.garmefen.play.ui.main.profile.addstation

import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.itemselector.BaseItemSelectionCallback
import com.garmefen.play.ui.itemselector.ItemSelectorDialog

/**
 * Dialog for tag selection
 *
 */
class TagsDialog(private val tags: List<Tag>) : ItemSelectorDialog<Tag>() {

    /**
     * A new adapter is built on every call, so the list does not keep selection
     * state between calls.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> =
        TagSelectorAdapter(tags, object : BaseItemSelectionCallback<Tag>() {
            override fun onItemSelected(item: Tag) {
                // postValue delivers the selection on the main thread even if the callback runs
                // elsewhere.
                selectedItemLiveData.postValue(item)
                dismiss()
            }
        })


}
