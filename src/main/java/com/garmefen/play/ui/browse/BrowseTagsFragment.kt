/*
 * Shows the child tags of one tag as browse entries and, in one app configuration, lets the user
 * filter them by name. The tag comes from the fragment arguments: loadData() reads it into the
 * lateinit field and passes it to loadData(tag), which subclasses override to list other content.
 * Search setup runs after view creation and reads that field, as do the screen title and the
 * filter.
 */
package com.garmefen.play.ui.browse

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Tag
import com.garmefen.play.ui.main.explore.materialsearchview.MaterialSearchView

open class BrowseTagsFragment : BrowseFragment() {

    companion object {
        private var TAG_KEY = "TAG_KEY"

        fun newInstance(
            tag: Tag
        ): BrowseTagsFragment {
            val fragment = BrowseTagsFragment()

            val args = Bundle()
            args.putSerializable(TAG_KEY, tag)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Must be set by loadData() before setupSearchBar or getScreenTitle reads it, since reading an
     * unset lateinit property throws.
     */
    lateinit var tag: Tag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSearchBar()
    }

    private fun setupSearchBar() {
        if (Common.instance.isZenoRadioApp) {
            // Search is offered only for location tags that have at least one child.
            if (this.tag.type == Tag.TypeEnum.LOCATION && this.tag.children.isNotEmpty()) {
                view?.findViewById<ImageView>(R.id.searchIcon)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.searchIcon)?.setOnClickListener {
                    view?.findViewById<MaterialSearchView>(R.id.searchView)?.showSearch()
                }

                view?.findViewById<MaterialSearchView>(R.id.searchView)
                    ?.setOnQueryTextListener(object: MaterialSearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            performSearch(query)
                            return true
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            performSearch(newText)
                            return true
                        }

                        // Filters the TagElement entries, child entries included, by
                        // case-insensitive name match; a null query leaves the list as it is, and
                        // an empty one matches every entry. Example: "ber" keeps "Berlin" and
                        // "Alberta".
                        private fun performSearch(newText: String?) {
                            if (newText == null) {
                                return
                            }

                            browseAdapter?.updateElements(
                                elements
                                    .filterIsInstance<TagElement>()
                                    .filter { tag ->
                                        tag.tag.name.contains(newText, ignoreCase = true)
                            })
                        }

                    })

                view?.findViewById<MaterialSearchView>(R.id.searchView)?.setHint(
                    StringsManager.instance.getString(R.string.an_browse_location_filter_placeholder))
            }
        }
    }

    override fun loadData() {
        // The cast throws when the arguments hold no tag, so the fragment has to be built through
        // newInstance.
        this.tag = arguments?.getSerializable(TAG_KEY) as Tag

        loadData(this.tag)
    }

    override fun getScreenTitle(): String {
        return tag.name
    }

    open fun loadData(tag: Tag) {
        val children = mutableListOf<BrowseElement>()
        tag.children.forEach() { t ->
            children.add(TagChildElement(t))
        }
        updateList(0, children)
    }

    /**
     * Returns true only when it closed an open search view; otherwise it returns false and changes
     * nothing.
     */
    fun onBackPressed(): Boolean {
        return if (view?.findViewById<MaterialSearchView>(R.id.searchView)?.isSearchOpen == true) {
            view?.findViewById<MaterialSearchView>(R.id.searchView)?.closeSearch()

            true
        }
        else {
            false
        }
    }

}
