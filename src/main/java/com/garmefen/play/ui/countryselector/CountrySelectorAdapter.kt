/*
 * Backs the country list: it keeps the full list, a filtered view of it, and the one selected
 * country. The Filter from getFilter builds a new filtered list, and publishResults swaps it in
 * and refreshes every row. Row clicks are turned into positions through the RecyclerView captured
 * in onAttachedToRecyclerView, toggle selectedCountry, and notify the callback. Because the
 * selection is held as a Country rather than a position, it survives filtering and its checkmark
 * reappears when the country is back in view.
 */
package com.garmefen.play.ui.countryselector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.model.Country
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback
import java.util.ArrayList

class CountrySelectorAdapter(
    private val countries: List<Country>,
    private val countrySelectionCallback: ItemSelectionCallback<Country>) :
    RecyclerView.Adapter<CountrySelectorAdapter.ViewHolder>(), Filterable {

    private var recyclerView: RecyclerView? = null
    /**
     * Starts as the full list; only publishResults replaces it, and both binding and click
     * handling index into it.
     */
    private var countriesFiltred: List<Country> = countries
    /**
     * Readable by the activity for the result; only a row click changes it.
     */
    var selectedCountry: Country? = null
        private set

    override fun onBindViewHolder(holder: CountrySelectorAdapter.ViewHolder, position: Int) {
        // The last row hides its border, and a row shows the checkmark when its country equals
        // selectedCountry.
        holder.bind(
            countriesFiltred[position],
            position == countriesFiltred.size -1,
            selectedCountry == countriesFiltred[position]
        )
    }

    override fun getItemCount(): Int {
        return countriesFiltred.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountrySelectorAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                parent.context).inflate(R.layout.country_item, parent, false),
            clickListener
        )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val query = charSequence.toString()
                // Filled here, off the main thread; the adapter's list changes in publishResults.
                val filtered: List<Country>
                // The match is a case-insensitive substring of the name, so a query of "AN" keeps
                // "Japan"; an empty query restores the full list.
                if (query.isEmpty()) {
                    filtered = countries
                } else {
                    val qresults = arrayListOf<Country> ()
                    for (c in countries) {
                        if (c.name.toLowerCase().contains(query.toLowerCase())) {
                            qresults.add(c)
                        }
                    }
                    filtered = qresults
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                countriesFiltred = filterResults.values as ArrayList<Country>
                // Rebinding every row is needed because both the row count and which row is last
                // can change.
                notifyDataSetChanged()
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so clickListener can map a clicked view to its adapter position.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    class ViewHolder(itemView: View,
                     clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        init {
            // One listener is shared by all holders; the checkbox tint is set once here since it
            // never changes per row.
            itemView.setOnClickListener(clickListener)

            itemView.findViewById<ImageView>(R.id.checkbox).setColorFilter(UIResources.instance.colorA)
        }

        fun bind(country: Country, isLastOne: Boolean, isSelected: Boolean) {

            itemView.findViewById<ImageView>(R.id.imageView).setImageResource(
                CountryUtils.getFlagByIso(country.iso)
            )
            itemView.findViewById<TextView>(R.id.title_textView).setTextColor(UIResources.instance.colorT)
            itemView.findViewById<TextView>(R.id.title_textView).text = country.name
            // Views are looked up on each bind, so recycled holders are fully reset for the new
            // country.
            itemView.findViewById<View>(R.id.border).visibility = if (isLastOne) View.INVISIBLE else View.VISIBLE
            itemView.findViewById<View>(R.id.checkbox).visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Created with the adapter and passed to every ViewHolder from onCreateViewHolder.
     */
    private val clickListener = View.OnClickListener {view ->
        val itemPosition = recyclerView?.getChildAdapterPosition(view)
        // getChildAdapterPosition gives a negative value for a view with no current position, and
        // recyclerView is null once detached; both cases ignore the click.
        if (itemPosition != null && itemPosition >= 0) {
            // Tapping the selected country clears the selection; tapping any other replaces it, so
            // at most one country is selected.
            if (countriesFiltred[itemPosition] == selectedCountry) {
                selectedCountry = null
                countrySelectionCallback.onNoItemSelected()
            } else {
                selectedCountry = countriesFiltred[itemPosition]
                countrySelectionCallback.onItemSelected(selectedCountry!!)
            }
            // All rows are rebound so the old checkmark disappears and the new one shows.
            notifyDataSetChanged()
        }
    }
}
