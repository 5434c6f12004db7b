/*
 * Shows a searchable list of countries fetched from the applications API and returns the one the
 * user picks to the calling activity as its result. On create, setup shows a progress bar, hides
 * the search box and subscribes to the countries request; when countries arrive, onCountriesLoaded
 * builds a CountrySelectorAdapter, applies strings and colors, and reveals search through
 * setupSearchView. The adapter reports taps back through onItemSelected and onNoItemSelected,
 * which fade the continue card in or out. A tap on that card reads the adapter's selectedCountry
 * and finishes with RESULT_OK.
 */
package com.garmefen.play.ui.countryselector

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmefen.play.R
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Country
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.itemselector.ItemSelectionCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_country_selector.*

class CountrySelectorActivity : AppCompatActivity(),
    ItemSelectionCallback<Country> {

    companion object {
        val TAG = javaClass::class.java.name
        /**
         * Request codes for callers to pass to showCountrySeletorActivity; this class never reads
         * them, they only come back to the caller's onActivityResult.
         */
        const val CHANGE_COUNTRY_REQ = 2992
        const val SELECT_COUNTRY_REQ = 2993

        /**
         * Started for a result so the caller gets the selectedCountryIso and selectedCountryName
         * extras with the same reqCode it passed.
         */
        fun showCountrySeletorActivity(activity: Activity, reqCode: Int) {
            val intent = Intent(activity, CountrySelectorActivity::class.java)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    private var countriesAdapter: CountrySelectorAdapter? = null
    // Kept in a field so both onCountriesLoaded and onDestroy can dispose it.
    private var countriesSupscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selector)
        setup()
    }

    private fun setup() {
        // Back visibility
        if (ProfileManager.instance.countryIso.isNullOrEmpty()) {
            // With no country stored in the profile yet, the screen offers no back control of its
            // own, so the first choice has to go through the continue card.
            back_layout.visibility = View.GONE
        } else {
            back_layout.visibility = View.VISIBLE
            back_layout.setOnClickListener { finish() }
        }
        // Loading state
        progressBar.visibility = View.VISIBLE
        // Search stays hidden until setupSearchView runs after the list arrives; before then
        // countriesAdapter is null and any query would do nothing.
        search_cardView.visibility = View.INVISIBLE
        
        // The fetch runs off the main thread and results come back on it, because
        // onCountriesLoaded touches views. A failed fetch is logged and asked again 2 s later,
        // while the progress bar shows.
        countriesSupscription = ApplicationsManager.INSTANCE.applicationsApi.service!!.countries
            .doOnError { error -> Log.e(TAG, "Error loading countries", error) }
            .retryWhen { errors -> errors.delay(2, TimeUnit.SECONDS) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ countries ->
                onCountriesLoaded(countries)
            }, { error ->
                Log.e(TAG, "Error loading countries", error)
            })

        // The extras go onto the intent that launched this screen, which is then handed back as
        // the result; with no selection both extras are null.
        continue_card.setOnClickListener {
            intent.putExtra("selectedCountryIso", countriesAdapter?.selectedCountry?.iso)
            intent.putExtra("selectedCountryName", countriesAdapter?.selectedCountry?.name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Colors
        title_textView.setTextColor(UIResources.instance.colorT)
        arrow.setColorFilter(UIResources.instance.colorT)
    }

    override fun onDestroy() {
        // The countries request, and its retries, end with the screen.
        countriesSupscription?.dispose()
        super.onDestroy()
    }

    private fun onCountriesLoaded(countries: List<Country>) {
        // The subscription is done once the list is in; disposing it again in onDestroy has no
        // further effect.
        countriesSupscription?.dispose()
        // The activity passes itself as the callback, so row taps in the adapter reach
        // onItemSelected and onNoItemSelected here.
        countriesAdapter = CountrySelectorAdapter(countries, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = countriesAdapter
        // Localization
        title_textView.text = StringsManager.instance.getString(R.string.an_select_country_title)
        continue_textView.text = StringsManager.instance.getString(R.string.an_continue)
        // Colors
        continue_card.setCardBackgroundColor(UIResources.instance.colorA)
        bg_container.setBackgroundColor(UIResources.instance.colorB1)
        // Search
        setupSearchView()
        // The progress bar is hidden only after the adapter and search box are ready.
        progressBar.visibility = View.INVISIBLE
    }

    private fun setupSearchView() {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.queryHint = StringsManager.instance.getString(R.string.an_select_country_placeholder)
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Without this the expanded SearchView is capped at its default width instead of filling
        // the card.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Filter runs asynchronously, so the list updates once publishResults runs;
                // returning false keeps the SearchView's default submit handling.
                countriesAdapter?.filter?.filter(query)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Every keystroke refilters, including clearing the text, which the adapter turns
                // back into the full list.
                countriesAdapter?.filter?.filter(query)
                return false
            }
        })
        search_cardView.visibility = View.VISIBLE
    }

    override fun onItemSelected(item: Country) {
        // Fading in only from INVISIBLE means picking another country while the card is already
        // shown does not restart the animation; alpha is zeroed first so the 180 ms fade starts
        // fully transparent.
        if (continue_card.visibility == View.INVISIBLE) {
            continue_card.alpha = 0F
            continue_card.visibility = View.VISIBLE
            continue_card.animate().alpha(1F).setDuration(180).setInterpolator (AccelerateInterpolator()).withEndAction {
            }.start()
        }
    }

    override fun onNoItemSelected() {
        if (continue_card.visibility == View.VISIBLE) {
            continue_card.alpha = 1F
            continue_card.visibility = View.VISIBLE
            // The card becomes INVISIBLE only when the fade ends, so it keeps its place in the
            // layout and onItemSelected's visibility check sees VISIBLE until then.
            continue_card.animate().alpha(0F).setDuration(180).setInterpolator (AccelerateInterpolator()).withEndAction {
                continue_card.visibility = View.INVISIBLE

            }.start()
        }
    }
}
