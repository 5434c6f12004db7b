/*
 * Collects a station proposal in a dialog and submits it through StationsManager.uploadStation.
 * The genre is not typed: a tap loads all tags from the tags API, offers the children of the GENRE
 * tags in a TagsDialog and writes the chosen name back into the field. The country field starts
 * with the profile's country name. Both requests go into one CompositeDisposable that
 * onDestroyView clears, so answers that arrive after the view is gone are dropped. A failed send
 * shows an error toast and leaves the form filled in for another try.
 */
package com.garmefen.play.ui.main.profile.addstation

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.OpenStationAddedDialogEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.model.Tag
import com.garmefen.play.model.UserStation
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Form to propose a new station: name, stream URL, country, genre (picked from the genre tags) and
 * a contact email. Sent, it closes and the thank-you dialog is shown.
 */
class AddStationDialog : DialogFragment() {

    companion object {
        private val TAG = AddStationDialog::class.java.simpleName

        /**
         * The dialog is shown under the tag "AddStationDialog", so that FragmentManager can find
         * it by that tag.
         */
        fun showDialog(fm: FragmentManager) {
            AddStationDialog().show(fm, "AddStationDialog")
        }
    }

    /**
     * A val that is cleared rather than disposed, so the container stays usable if the dialog's
     * view is created again.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_station_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(UIResources.getInstance().colorB1)
        view.findViewById<EditText>(R.id.country).setText(ProfileManager.getInstance().getCountryName())
        view.findViewById<TextView>(R.id.genre).setOnClickListener { pickGenre() }
        view.findViewById<TextView>(R.id.cancel).text = StringsManager.getInstance().getString(R.string.an_cancel)
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.send_button).text = StringsManager.getInstance().getString(R.string.an_ok)
        view.findViewById<TextView>(R.id.send_button).setOnClickListener { send() }
    }

    // The genres are the children of the GENRE tags.
    private fun pickGenre() {
        // Each tap builds a fresh client from the current API URL and runs the request on the IO
        // scheduler, then delivers the tags to the main thread, where the picker is shown.
        ANRetrofit(Common.getInstance().apiUrl, TagsApi::class.java).service?.get()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ tags ->
                val tagsDialog = TagsDialog(tags.filter { it.type == Tag.TypeEnum.GENRE }.flatMap { it.children })
                // The choice is observed with the view's lifecycle, so delivery stops once this
                // view is destroyed, and view?. covers the case where the view is already gone.
                tagsDialog.selectedItemLiveData.observe(viewLifecycleOwner) { tag ->
                    view?.findViewById<TextView>(R.id.genre)?.text = tag.name
                }
                // The picker is shown through the same FragmentManager as this dialog rather than
                // a child one.
                tagsDialog.show(parentFragmentManager, "TagsDialog")
            }, { e ->
                Log.e(TAG, "Could not load the genres", e)
            })?.let { subscriptions.add(it) }
    }

    private fun send() {
        // Every field is sent as it reads now, empty strings included; the genre is the picked
        // tag's name, or whatever the field held if nothing was picked.
        val userStation = UserStation()
        userStation.stationName = requireView().findViewById<EditText>(R.id.stationName).text.toString()
        userStation.streamUrl = requireView().findViewById<EditText>(R.id.streamUrl).text.toString()
        userStation.country = requireView().findViewById<EditText>(R.id.country).text.toString()
        userStation.genre = requireView().findViewById<TextView>(R.id.genre).text.toString()
        userStation.email = requireView().findViewById<EditText>(R.id.email).text.toString()
        // If uploadStation returns null, nothing is subscribed and the dialog stays open. Only
        // observeOn is set here, so StationsManager decides which thread the upload runs on.
        StationsManager.getInstance().uploadStation(userStation)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                dismiss()
                UIEventBus.getInstance().post(OpenStationAddedDialogEvent())
            }, { e ->
                Log.e(TAG, "Could not send the station", e)
                Toast.makeText(context, StringsManager.getInstance().getString(R.string.an_error), Toast.LENGTH_LONG).show()
            })?.let { subscriptions.add(it) }
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }
}
