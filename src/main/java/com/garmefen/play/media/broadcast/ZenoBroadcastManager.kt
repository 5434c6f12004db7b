/*
 * Streams the microphone to a conference over WebRTC, with signaling sent as protobuf messages on
 * two OkHttp WebSockets. After initialize, init opens the users socket and requestAccess asks for
 * access. receivedMessage stores this user's key, and when access is granted to that key it opens
 * the conference socket. That socket supplies TURN credentials, a join that builds the peer and
 * starts the offer, the answer and remote ICE candidates. hasRemoteSdp decides whether remote
 * candidates wait in a buffer, didSendSDP lets one offer out per session, and leaveCall tears
 * everything down and resets both flags.
 */
package com.garmefen.play.media.broadcast

import android.content.Context
import android.os.Handler
import android.util.Log

import com.google.protobuf.InvalidProtocolBufferException
import com.radiojar.conference.ConferenceProtobuf
import com.radiojar.stream.user.UsersProtobuf

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

import okio.ByteString

import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.IceServer
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription

/**
 * Built only through initialize; connectionUIListener gets socket open and close events from
 * SignalingListener and the call-ended event from leaveCall.
 */
class ZenoBroadcastManager private constructor(internal val connectionUIListener: ConnectionUIListener) {

    companion object {

        private var AUDIO_TRACK_ID = "ANDROID_AUDIO"
        private var LOCAL_MEDIA_STREAM_ID = "ANDROID_STREAM"

        internal val TAG = ZenoBroadcastManager::class.java.name
        /**
         * Null until initialize runs; each initialize call replaces it with a fresh manager.
         */
        var instance: ZenoBroadcastManager? = null
            private set
        /**
         * JvmName gives this function the Java name instanceOf so it does not clash with the
         * getInstance() getter Kotlin generates for the instance property.
         */
        @JvmName("instanceOf") fun getInstance() = instance

        fun initialize(connectionUIListener: ConnectionUIListener) {
            instance = ZenoBroadcastManager(connectionUIListener)
        }
    }

    /**
     * Users channel; replaced on every reconnect.
     */
    private var wsSignaling: WebSocket? = null
    /**
     * Conference channel, opened only after access is granted to this user.
     */
    private var wsWebRTC: WebSocket? = null

    private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Filled by onTurnCredentialsReceived and passed to createPeerConnection, so credentials must
     * arrive before the join to reach the peer; it is only appended to, three entries per
     * credentials message, and disconnect leaves it as is.
     */
    private val iceServers = ArrayList<IceServer>()

    /**
     * Remote candidates that arrived before the answer; onAnswer adds them once the remote
     * description is set.
     */
    private val localCandidates = ArrayList<IceCandidate>()
    /**
     * Remote candidates added after the answer; disconnect removes them from the peer before
     * disposing it.
     */
    private val iceCandidates = ArrayList<IceCandidate>()

    private var localPeer: PeerConnection? = null

    private var hasRemoteSdp: Boolean = false

    /**
     * Both SDP observers return early while this is true, until disconnect clears it.
     */
    private var didSendSDP: Boolean = false

    private var liveCallUIListener: LiveCallUIListener? = null

    /**
     * Built in init and reused by every startClientOkHttp call, including delayed retries.
     */
    private var mSocketAddress: String? = null
    private var baseUrl: String? = null
    private var conferenceId: String? = null

    /**
     * Set from userConnected, compared with the accessGranted user, overwritten on join and
     * cleared on disconnect.
     */
    private var userKey: String? = null

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so initialize must
     * run on a Looper thread; retries run there.
     */
    internal val handler = Handler()

    /**
     * A getter, so each access builds a new observer.
     */
    private val customSdpObserver
        get() = object : CustomSdpObserver() {

            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)

                if (didSendSDP)
                    return

                // Cap the audio bandwidth at 128 kbps
                val description = sessionDescription.description
                // Each exact a=mid:audio line gains a b=AS:128 line after it; an SDP whose audio
                // section uses another mid value passes through unchanged and uncapped.
                val sdpDescription = description.replace("a=mid:audio\r\n", "a=mid:audio\r\nb=AS:128\r\n")

                val sdpLocal = SessionDescription(SessionDescription.Type.OFFER, sdpDescription)

                localPeer!!.setLocalDescription(sdpLocalDescriptionObserver, sdpLocal)
            }
        }

    private val sdpLocalDescriptionObserver
        get() = object : CustomSdpObserver() {

            override fun onSetSuccess() {
                super.onSetSuccess()

                if (didSendSDP)
                    return

                val actBuilder = ConferenceProtobuf.WebRTC.Act.Offer.newBuilder()
                // Reads the description back from the peer, so the edited SDP is what goes out.
                val localOffer = actBuilder.setSdp(localPeer!!.localDescription.description).build()
                // Nested as Member, WebRTC, Act, Offer, the same wrapping onIceCandidate uses for
                // outgoing candidates.
                val act = ConferenceProtobuf.WebRTC.Act.newBuilder().setOffer(localOffer).build()
                val webRTC = ConferenceProtobuf.WebRTC.newBuilder().setAct(act).build()
                val member = ConferenceProtobuf.Member.newBuilder().setWebRTC(webRTC).build()

                wsWebRTC!!.send(ByteString.of(*member.toByteArray()))

                didSendSDP = true
            }
        }

    /**
     * Call after initialize; the stored values feed both socket addresses.
     */
    fun init(context: Context, serverUrl: String?, conferenceId: String?) {

        this.baseUrl = serverUrl
        this.conferenceId = conferenceId

        // With conferenceId 7 the path after the base URL becomes /app/stream-7/users?guestKey=.
        mSocketAddress = "$baseUrl/app/stream-${conferenceId}/users?guestKey="

        startClientOkHttp(context)
    }

    /**
     * Needs init first so wsSignaling exists; the listener stored here later receives onJoined and
     * onCallEnded.
     */
    fun requestAccess(liveCallUIListener: LiveCallUIListener, user: String, desc: String) {

        this.liveCallUIListener = liveCallUIListener

        val request = UsersProtobuf.Content.Act.RequestAccess.newBuilder().setName(user).setDescription(desc).build()
        val act = UsersProtobuf.Content.Act.newBuilder().setRequestAccess(request).build()
        val content = UsersProtobuf.Content.newBuilder().setAct(act).build()

        val member = UsersProtobuf.Member.newBuilder().setContent(content).build()

        wsSignaling!!.send(ByteString.of(*member.toByteArray()))
    }

    // Opens the signaling socket of the stream's users channel.
    internal fun startClientOkHttp(context: Context) {


        val client = OkHttpClient()

        val requestBuilder = Request.Builder().addHeader("Sec-WebSocket-Protocol", "Users")

        // Each call gets a new SignalingListener, which routes frames to receivedMessage and
        // schedules a retry when the server closes.
        wsSignaling = client.newWebSocket(
            requestBuilder.url(mSocketAddress!!).build(),
            SignalingListener(this, context)
        )

        // shutdown stops this client's executor from taking new tasks while work already submitted
        // still runs; each call builds a fresh OkHttpClient.
        client.dispatcher().executorService().shutdown()
    }

    // Receive messages from signaling server.
    internal fun receivedMessage(context: Context, bytes: ByteString?) {
        try {
            // A frame that is not valid protobuf is logged by the catch below and ignored.
            val feedback = UsersProtobuf.Member.parseFrom(bytes?.toByteArray()).content.feedback
            val userConnected = feedback.userConnected
            val accessGranted = feedback.accessGranted

            // Records the key so a grant in this or a later message can be matched to it.
            if (userConnected.hasUser()) {
                userKey = userConnected.user.key
            }

            // Only a grant addressed to the recorded key opens the conference socket; grants for
            // other users are ignored.
            if (accessGranted.user.key == userKey) {
                val token = accessGranted.token
                if (token != null && baseUrl != null && conferenceId != null) {

                    // For user k1 and token t1 this gives rooms/$conferenceId?user=k1&token=t1
                    // after the base URL.
                    val socketAddress =
                        "$baseUrl/conference/rooms/$conferenceId" + "?user=" + userKey + "&token=" + token

                    val client = OkHttpClient()

                    val requestBuilder =
                        Request.Builder().addHeader("Sec-WebSocket-Protocol", "conference")

                    // Its listener forwards every frame to receivedMessageWebRTC with the same
                    // context.
                    wsWebRTC = client.newWebSocket(
                        requestBuilder.url(socketAddress).build(),
                        object : EchoWebSocketListener() {

                            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                                super.onMessage(webSocket, bytes)
                                receivedMessageWebRTC(context, bytes)
                            }
                        })

                    client.dispatcher().executorService().shutdown()
                }
            }
        } catch (e: InvalidProtocolBufferException) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the first populated field in order: TURN credentials, join, answer, remote
     * candidate; a message with several set reaches only the first, and one with none is dropped.
     */
    private fun receivedMessageWebRTC(context: Context, bytes: ByteString?) {
        try {
            val member = ConferenceProtobuf.Member.parseFrom(bytes?.toByteArray())
            val feedback = member.webRTC.feedback

            if (feedback.turnCredentialsReceived.hasCredentials()) {
                val credentials = feedback.turnCredentialsReceived.credentials

                onTurnCredentialsReceived(credentials)
            } else if (member.user.feedback.joined.hasUser()) {
                val user = member.user.feedback.joined.user

                onJoined(context, user)
            } else if (feedback.hasAnswer()) {
                val answer = feedback.answer

                onAnswer(answer)
            } else if (feedback.iceCandidateReceived.hasCandidate()) {
                val candidate = feedback.iceCandidateReceived.candidate

                onIceCandidateReceived(candidate)
            }
        } catch (e: InvalidProtocolBufferException) {
            e.printStackTrace()
        }
    }

    private fun onTurnCredentialsReceived(credentials: ConferenceProtobuf.WebRTC.TurnCredentials) {


        iceServers.add(IceServer("stun:stun3.l.google.com:19302", credentials.username, credentials.password))
        iceServers.add(IceServer("stun:stun.relay.example", credentials.username, credentials.password))
        iceServers.add(IceServer("turn:turn.relay.example:3478", credentials.username, credentials.password))
    }

    /**
     * The joined value replaces userKey.
     */
    private fun onJoined(context: Context, user: String) {

        userKey = user

        peerConnectionFactory = createPeerConnectionFactory(context)

        val audioTrack = createAudioTrack(peerConnectionFactory!!)


        // Constraints
        val constraints = MediaConstraints()

        localPeer = createPeerConnection(peerConnectionFactory!!, constraints)

        val stream = peerConnectionFactory!!.createLocalMediaStream(LOCAL_MEDIA_STREAM_ID)
        stream.addTrack(audioTrack)
        // The stream is on the peer before createOffer, so the offer carries the audio section the
        // bandwidth edit looks for.
        localPeer!!.addStream(stream)


        // Asynchronous: the result goes to customSdpObserver, then setLocalDescription, then
        // sdpLocalDescriptionObserver, which sends the offer.
        localPeer!!.createOffer(customSdpObserver, constraints)

        // The UI hears of the join right after the offer is requested, before it is sent.
        liveCallUIListener!!.onJoined()
    }

    private fun createAudioTrack(peerConnectionFactory: PeerConnectionFactory): AudioTrack {
        val audioSource = peerConnectionFactory.createAudioSource(MediaConstraints())
        return peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource)
    }

    private fun createPeerConnectionFactory(context: Context): PeerConnectionFactory {

        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()
        )

        return PeerConnectionFactory.builder()
            .createPeerConnectionFactory()
    }

    /**
     * The trailing !! throws if the factory returns null.
     */
    private fun createPeerConnection(peerConnectionFactory: PeerConnectionFactory, sdpConstraints: MediaConstraints): PeerConnection {

        return peerConnectionFactory.createPeerConnection(iceServers, sdpConstraints, object : CustomPeerConnectionObserver() {
            override fun onIceCandidate(iceCandidate: IceCandidate) {
                super.onIceCandidate(iceCandidate)

                val candidate =
                    ConferenceProtobuf.WebRTC.IceCandidate.newBuilder().setSdpMid(iceCandidate.sdpMid)
                        .setSdpMLineIndex(iceCandidate.sdpMLineIndex).setCandidate(iceCandidate.sdp).build()
                val sendIceCandidate =
                    ConferenceProtobuf.WebRTC.Act.SendIceCandidate.newBuilder().setCandidate(candidate)
                        .build()
                val act = ConferenceProtobuf.WebRTC.Act.newBuilder().setSendIceCandidate(sendIceCandidate)
                    .build()
                val webRTC = ConferenceProtobuf.WebRTC.newBuilder().setAct(act).build()
                val member = ConferenceProtobuf.Member.newBuilder().setWebRTC(webRTC).build()

                // Local candidates are sent as they are gathered, without waiting for the answer.
                wsWebRTC!!.send(ByteString.of(*member.toByteArray()))
            }

            override fun onIceConnectionChange(iceConnectionState: IceConnectionState) {
                super.onIceConnectionChange(iceConnectionState)

                // Only DISCONNECTED reports the end of the call.
                if (iceConnectionState == IceConnectionState.DISCONNECTED) {
                   liveCallUIListener!!.onCallEnded()
                }
            }

        })!!
    }

    private fun onAnswer(answer: ConferenceProtobuf.WebRTC.Feedback.Answer) {
        val sdp = SessionDescription(SessionDescription.Type.ANSWER, answer.sdp)

        // Set before the remote description is applied, so candidates arriving from now on go
        // straight to the peer.
        hasRemoteSdp = true

        localPeer!!.setRemoteDescription(CustomSdpObserver(), sdp)

        // Add Candidates
        for (ic in localCandidates) {
            // Buffered candidates stay in the list until disconnect clears it.
            localPeer!!.addIceCandidate(ic)
        }


    }

    private fun onIceCandidateReceived(iceCandidate: ConferenceProtobuf.WebRTC.IceCandidate) {
        val candidate = IceCandidate(iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.candidate)

        if (hasRemoteSdp) {
            iceCandidates.add(candidate)

            // leaveCall may have disposed the peer meanwhile, on the caller's thread.
            localPeer?.addIceCandidate(candidate)
        } else {
            localCandidates.add(candidate)
        }
    }

    /**
     * Disposes the peer before its factory, then closes the conference and users sockets, then
     * resets flags and lists so a later init and join send a fresh offer. It requires wsSignaling,
     * so a second leave without init in between throws at the !!.
     */
    private fun disconnect() {

        Log.d(TAG, "disconnect")

        if (localPeer != null && peerConnectionFactory != null) {

            localPeer!!.removeIceCandidates(iceCandidates.toTypedArray())
            localPeer!!.dispose()
            localPeer = null
            peerConnectionFactory!!.dispose()
            peerConnectionFactory = null
            PeerConnectionFactory.stopInternalTracingCapture()
            PeerConnectionFactory.shutdownInternalTracer()
        }

        if (wsWebRTC != null) {

            wsWebRTC!!.cancel()
            wsWebRTC!!.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null)
            wsWebRTC = null
        }

        wsSignaling!!.cancel()
        wsSignaling!!.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null)
        wsSignaling = null
        didSendSDP = false
        userKey = null
        hasRemoteSdp = false

        iceCandidates.clear()
        localCandidates.clear()
    }

    /**
     * The UI's call-ended event fires only after disconnect has finished.
     */
    internal fun leaveCall() {
        disconnect()

        connectionUIListener.zenoLiveCallEnded()
    }


}
