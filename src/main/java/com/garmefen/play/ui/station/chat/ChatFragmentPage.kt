/*
 * Shows and sends the chat comments of one station. The station id comes from the fragment
 * arguments. Loading the station gives the chat topic id, which is then used to fetch the comment
 * list and subscribe to live updates through ChatManager. Pushed comments and theme changes arrive
 * on ChatBus and UIEventBus. Sending checks the EULA and the access token first, and otherwise
 * asks for either by posting a ChatBus event; the matching reply event restarts the send. Every Rx
 * subscription is made at most once per view and disposed when the view is destroyed.
 */
package com.garmefen.play.ui.station.chat

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.api.ChatApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.AuthorizationSuccess
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.EulaAgreed
import com.garmefen.play.data.bus.NewChatCommentBus
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.ShowEulaDialog
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.topics.ChatManager
import com.garmefen.play.model.ChatComment
import com.garmefen.play.model.ChatUser
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ShareableContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChatFragmentPage : ShareableContentFragment(), View.OnClickListener {
    var station: Station? = null
    var stationId: String? = null
    /**
     * Stays null until the station has loaded; loadComments returns early and pushed comments are
     * not matched to a topic until it is set.
     */
    var chatTopicId: String? = null
    private var adapter: ChatListViewAdapter? = null
    /**
     * The four subscription fields are checked for null before subscribing, so repeated calls do
     * not stack observers, and onDestroyView nulls them so a new view subscribes again.
     */
    var subscription: Disposable? = null
    var uiSubscription: Disposable? = null
    var commentsSubscription: Disposable? = null
    var playerSubscription: Disposable? = null
    private var chatSubscription: Disposable? = null
    /**
     * Created on first use by getChatApi and then reused.
     */
    private var chatApi: ANRetrofit<ChatApi>? = null


    private val layoutResId: Int
        get() = R.layout.an_chat_fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.instance.start("ChatFragmentPage:onViewCreated")
        adapter = ChatListViewAdapter()
        // A tap on a comment offers to report it; the chosen reason is sent to the API.
        adapter?.listener = object : ChatListViewAdapter.OnItemClickListener {
            override fun onItemClick(chatComment: ChatComment) {
                val dialog = ChatReportCommentDialog()
                dialog.setListener(object : ChatReportCommentDialog.ChatCommentListener() {
                    override fun onSelected(reason: String) {
                        // The report call is fire-and-forget: it runs on the io scheduler, keeps
                        // no Disposable and only logs the outcome.
                        getChatApi().service?.reportComment(chatComment.id, reason)?.subscribeOn(Schedulers.io())
                                ?.subscribe({ Log.d(TAG, "comment reported") }, { throwable -> Log.e(TAG, "Failed to report comment", throwable) })
                    }
                })
                dialog.show(childFragmentManager, "dialog")
            }
        }
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // The id is put there by newInstance; a fragment created without it throws here.
        stationId = arguments?.getString("id") ?: throw NullPointerException()

        if (uiSubscription == null) {
            uiSubscription = UIEventBus.instance.observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        if (event is ChangeTheme) {
                            applyTheme()
                        }
                    }
        }
        // EulaAgreed and AuthorizationSuccess resume a send that sendCurrentComment stopped to
        // show the EULA or start authorisation. The typed text is still in the field at that
        // point, so the same comment goes out.
        if (chatSubscription == null) {
            chatSubscription = ChatBus.instance.observe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ chatEvent ->
                        if (chatEvent is EulaAgreed) {
                            sendCurrentComment()
                        } else if (chatEvent is AuthorizationSuccess) {
                            Log.v(TAG, "AuthorizationSuccess")
                            sendCurrentComment()
                        } else if (chatEvent is NewChatCommentBus) {
                            // Only comments whose topic equals the loaded station's topic are
                            // appended.
                            if (chatEvent.topicId == chatTopicId) {
                                // own comments are already shown locally
                                if (chatEvent.comment.user.code != ProfileManager.instance.getAuthUserCode()) {
                                    adapter?.addComment(chatEvent.comment)
                                    scrollToLastOne()
                                }
                            }
                        }
                    }, { throwable ->
                        Log.e(TAG, "chat subscription error", throwable)
                    })
        }

        applyTheme()
        // loadStation sets chatTopicId, then loads comments and subscribes to the topic, so the
        // list fills in only after the station arrives.
        loadStation()
        requireView().findViewById<ImageView>(R.id.send_comment)?.setOnClickListener(this)

        Profiler.instance.end("ChatFragmentPage:onViewCreated")
    }

    private fun scrollToLastOne() {
        val view = requireView().findViewById<RecyclerView?>(R.id.recyclerView)
        if (view != null) {
            // If the RecyclerView has no adapter the count falls back to 1, so position 0 is
            // requested; with 5 items it scrolls to position 4.
            val count = requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.adapter?.itemCount ?: 1
            view.scrollToPosition(count - 1)
        }
    }


    override fun onClick(view: View?) {
        if (view?.id == R.id.send_comment) {
            // An empty field ends the tap here, before the keyboard is hidden and before any EULA
            // or login check.
            if (requireView().findViewById<EditText?>(R.id.new_comment)?.text?.isEmpty() == true) {
                return
            }
            val focusedView = activity?.currentFocus
            if (focusedView != null) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
            sendCurrentComment()
        }
    }

    private fun sendCurrentComment() {
        // The branches are tried in order: EULA agreement, then access token, then empty text,
        // then a new comment. A send therefore reaches the network only when both checks pass.
        when {
            !ProfileManager.instance.isEulaAgreed -> {
                ChatBus.instance.post(ShowEulaDialog())
            }
            ProfileManager.instance.accessToken == null -> {
                ChatBus.instance.post(StartAuth())
            }
            // This branch runs when the send comes from a ChatBus event and the field is already
            // empty. A last comment with id 0 was added locally but never confirmed, so it is
            // posted again.
            requireView().findViewById<EditText?>(R.id.new_comment)?.text?.isEmpty() == true -> {
                Log.d(TAG, "new comment edittext has no text")
                // retry the last local comment if it was never posted
                val lastComment = adapter?.getLastComment()
                if (lastComment?.id == 0L) {
                    postComment(lastComment, true)
                }
            }
            else -> {
                val comment = ChatComment()
                comment.comment = requireView().findViewById<EditText?>(R.id.new_comment)?.text.toString()
                comment.user = ChatUser()
                comment.user.code = ProfileManager.instance.getAuthUserCode()
                comment.user.name = ProfileManager.instance.getAuthUserName()
                // Id 0 marks a comment that exists only locally; postComment replaces it with the
                // server id, or with -1 if a retry fails.
                comment.id = 0
                // The comment is shown before the server answers, which is why pushed copies of
                // the user's own comments are skipped.
                adapter?.addComment(comment)
                requireView().findViewById<EditText?>(R.id.new_comment)?.setText("")
                requireView().findViewById<EditText?>(R.id.new_comment)?.setText(null as CharSequence?)
                // This is a first attempt, so a failure leaves the id at 0 and the comment can be
                // retried by a later empty send.
                postComment(comment, false)
            }
        }
    }

    private fun  postComment(comment: ChatComment?, updateIdIfFail: Boolean) {
        Log.d(TAG, "posting chat comment $updateIdIfFail")
        scrollToLastOne()
        getChatApi().service?.postComment(chatTopicId, comment)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ chatComment ->
                    comment?.id = chatComment.id
                    comment?.user = chatComment.user
                    adapter?.notifyDataSetChanged()
                    ProfileManager.instance.apply {
                        // The name and code returned by the server are saved to the profile, so
                        // later local comments and the own-comment filter use them.
                        setAuthUserName(chatComment.user.name)
                        setAuthUserCode(chatComment.user.code)
                    }
                    // The whole list is fetched again after a post, replacing the local entries
                    // with the server's copy.
                    loadComments()
                }, { throwable ->
                    if (updateIdIfFail) {
                        // Only a failed retry sets -1. The id is then no longer 0, so the
                        // empty-field branch will not try this comment again. For example: first
                        // post fails (id stays 0), retry fails (id becomes -1).
                        comment?.id = -1L
                    }
                    adapter?.notifyDataSetChanged()
                    Log.e(TAG, "Failed to post comment", throwable)
                })
    }

    private fun loadStation() {
        Profiler.instance.start("ChatFragmentPage:loadStation")
        if (subscription == null) {
            // stationId is set in onViewCreated before this runs; the null check makes the station
            // load happen once per view.
            subscription = getStationObservable(stationId!!)
                    ?.subscribe({ s ->
                        station = s
                        chatTopicId = station?.chatTopic
                        // The topic id must be set before renderUi and subscribeToChatTopic, since
                        // both read it.
                        renderUi()
                        subscribeToChatTopic()
                    }, { throwable ->
                        Log.e(TAG, "Failed to load station", throwable)
                    })
        }
        Profiler.instance.end("ChatFragmentPage:loadStation")
    }

    private fun subscribeToChatTopic() {
        ChatManager.instance.subscribeToChat(chatTopicId)
    }

    /**
     * Runs once on view creation and again on each ChangeTheme event; the adapter is refreshed so
     * its rows pick up the new colours as well.
     */
    override fun applyTheme() {
        view?.setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<View?>(R.id.delimiter)?.setBackgroundColor(UIResources.instance.colorG)
        requireView().findViewById<EditText?>(R.id.new_comment)?.setTextColor(UIResources.instance.colorT)
        requireView().findViewById<EditText?>(R.id.new_comment)?.setHintTextColor(UIResources.instance.colorG)
        requireView().findViewById<ImageView?>(R.id.send_comment)?.setColorFilter(UIResources.instance.colorT)

        adapter?.notifyDataSetChanged()
    }

    private fun loadComments() {
        // A result delivered after the fragment has left its activity does not start a new
        // request.
        if (activity == null || isDetached) {
            return
        }
        val sub = commentsSubscription
        // A request still in flight is disposed, so an older list cannot arrive after a newer one
        // and overwrite it.
        if (sub != null && !sub.isDisposed) {
            sub.dispose()
        }
        if (chatTopicId == null) {
            return
        }

        // The null second argument is passed as is; the page replaces the whole adapter content
        // with what is returned.
        commentsSubscription = getChatApi().service
                ?.getCommentsForTopic(chatTopicId, null)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ commentsPage ->
                    Profiler.instance.start("ChatFragmentPage:loadedComments " + commentsPage.size)
                    adapter?.setComments(commentsPage)
                    scrollToLastOne()
                }, { throwable -> Log.e("ChatFragmentPage", "loadComments", throwable) })
    }


    fun renderUi() {
        Profiler.instance.start("ChatFragmentPage:renderUi")
        loadComments()
        Profiler.instance.end("ChatFragmentPage:renderUi")
    }

    /**
     * All subscriptions are disposed with the view so that no callback touches requireView after
     * it is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        subscription?.dispose()
        subscription = null
        uiSubscription?.dispose()
        uiSubscription = null
        playerSubscription?.dispose()
        playerSubscription = null
        commentsSubscription?.dispose()
        commentsSubscription = null
        chatSubscription?.dispose()
        chatSubscription = null
    }

    /**
     * Sharing posts a ShareEvent for the loaded station and records it in statistics.
     */
    override fun onShareClicked() {
        // Nothing is shared until the station has loaded.
        val station = station ?: return
        StatisticsManager.instance.trackShareStation(station)
        UIEventBus.instance.post(ShareEvent(station))
    }


    /**
     * Builds the API client from Common.instance.apiUrl the first time it is needed; later calls
     * return the cached instance.
     */
    private fun getChatApi(): ANRetrofit<ChatApi> {
        if (chatApi == null) {
            chatApi = ANRetrofit(Common.instance.apiUrl, ChatApi::class.java)
        }
        return chatApi!!
    }

    /**
     * Always true for this page.
     */
    override fun displayOptionsMenu(): Boolean {
        return true
    }

    companion object {
        /**
         * The id is stored under "id", the key onViewCreated reads; a fragment made without this
         * method has no id and fails there.
         */
        fun newInstance(id: String): ChatFragmentPage {
            val args = Bundle()
            args.putString("id", id)
            val fragment = ChatFragmentPage()
            fragment.arguments = args
            return fragment
        }
    }
}
