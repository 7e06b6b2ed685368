/*
 * Wraps one WebSocket as Rx streams. Comments and historic messages arrive as text frames tagged
 * with a prefix, are parsed with Gson and mapped to models; a binary join flag is reported as
 * Empty, and a 1007 close frame ends the stream with an error. Each stream adds a listener when
 * subscribed and removes it when disposed. connect() sets the auth headers, then on subscription
 * closes, recreates and connects the socket; sendMessage and close act on whichever socket the
 * field holds at that moment.
 */
package app.realtime

import app.mapping.status.CompletedItemMapper
import app.mapping.status.CompletedTaskMapper
import app.model.Comment
import app.model.Empty
import app.model.HistoricMessage
import app.model.SealedBase
import app.model.SealedState
import app.model.Success
import app.network.payload.ChatPayload
import app.network.payload.MessagePayload
import app.prefs.PaperPreferences
import com.google.gson.Gson
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFrame
import com.neovisionaries.ws.client.WebSocketState
import com.landatro.ombroamigo.util.InvalidRealtimeException
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Cancellable
import java.nio.charset.Charset
import java.util.concurrent.Callable

class RealtimeClient(
    private var webSocket: WebSocket,
    private val prefs: PaperPreferences
) {
    /**
     * This normal-closure code is used for this client's own disconnects and as the fallback when
     * a close frame carries no code.
     */
    private val closeCode = 1000

    /**
     * The Gson instance is created on the first parse and shared by both message streams.
     */
    private val gson by lazy { Gson() }

    /**
     * Text frames prefixed "c1" become Comment items through CompletedItemMapper.
     */
    fun observeMessages(): Observable<SealedBase<Comment>> {
        return observeInternal<ChatPayload, Comment>(
            prefix = "c1",
            joinedFlag = "JOINED",
            transformer = CompletedItemMapper::toComment
        )
    }

    /**
     * Text frames prefixed "h1" become HistoricMessage items through CompletedTaskMapper.
     */
    fun observeUpdates(): Observable<SealedBase<HistoricMessage>> {
        return observeInternal<MessagePayload, HistoricMessage>(
            prefix = "h1",
            joinedFlag = "JOINED",
            transformer = CompletedTaskMapper::toMessage
        )
    }

    /**
     * Loading comes from onConnected, while state changes yield only Idle for CONNECTING and
     * Success for CLOSED. This stream never completes by itself and ends only on dispose or error.
     */
    fun observeStates(): Observable<SealedState> {
        return Observable.create(ObservableOnSubscribe<SealedState> { emitter ->
            try {
                val callback = object : WebSocketAdapter() {
                    override fun onConnected(ws: WebSocket?, headers: MutableMap<String, MutableList<String>>?) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(SealedState.Loading)
                        }
                    }

                    override fun onStateChanged(ws: WebSocket?, state: WebSocketState?) {
                        if (emitter.isDisposed()) {
                            return
                        }

                        // Example: a transition to OPEN or CLOSING maps to null and emits nothing.
                        val value = when (state) {
                            WebSocketState.CONNECTING -> SealedState.Idle
                            WebSocketState.CLOSED -> SealedState.Success
                            else -> null
                        }

                        if (value != null) {
                            emitter.onNext(value)
                        }
                    }
                }

                // The registered Cancellable removes the callback again, so repeated subscriptions do not
                // leave listeners on the socket.
                webSocket.addListener(callback)
                emitter.setCancellable(object : Cancellable {
                    override fun cancel() {
                        webSocket.removeListener(callback)
                    }
                })
            } catch (e: Exception) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e)
                }
            }
        })
    }

    /**
     * The headers are set as soon as connect is called. Closing, replacing the socket and connect() run
     * only inside the emitter. A missing token or id is passed through as null.
     */
    fun connect(): Observable<WebSocket> {
        // Clearing first keeps repeated connect calls from accumulating duplicate header entries.
        webSocket.clearHeaders()
        webSocket.addHeader("x-user-token", prefs.get<String>("user_token"))
        webSocket.addHeader("x-user-uuid", prefs.get<String>("user_id"))

        return Observable.create(ObservableOnSubscribe<WebSocket> { emitter ->
            try {
                // A WebSocket of this library can connect only once, so the old one is closed and
                // a fresh copy is made with recreate() before connecting.
                webSocket.disconnect(closeCode)

                webSocket = webSocket.recreate()
                // connect() blocks until the handshake ends, so the subscribing thread waits here;
                // a failed handshake throws and reaches onError below.
                webSocket.connect()

                if (!emitter.isDisposed()) {
                    emitter.onNext(webSocket)
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e)
                }
            }
        })
    }

    fun sendMessage(message: String): Completable {
        // The message is encoded as UTF-8 once, so the exact bytes sent are also the bytes
        // compared in onFrameSent.
        val data = message.toByteArray()

        return Completable.create(CompletableOnSubscribe { emitter ->
            val callback = object : WebSocketAdapter() {
                // Completes once a binary frame carrying this message's payload went out
                override fun onFrameSent(ws: WebSocket?, obj: WebSocketFrame?) {
                    // Matching is by content, so if identical bytes are sent twice at once, the
                    // first outgoing frame completes both Completables.
                    if (obj != null && obj.isBinaryFrame()) {
                        if (!emitter.isDisposed()) {
                            val payload = obj.payload

                            if (payload?.contentEquals(data) == true) {
                                emitter.onComplete()
                            }
                        }
                    }
                }

                // Any send error the socket reports fails this Completable, whichever frame it
                // concerns.
                override fun onSendError(ws: WebSocket?, e: WebSocketException?, obj: WebSocketFrame?) {
                    if (e != null && !emitter.isDisposed()) {
                        emitter.onError(e)
                    }
                }
            }

            // The listener is added before sending, so the frame-sent callback cannot fire before
            // it is registered.
            webSocket.addListener(callback)
            webSocket.sendBinary(data)

            emitter.setCancellable(object : Cancellable {
                override fun cancel() {
                    webSocket.removeListener(callback)
                }
            })
        })
    }

    fun close(): Completable {
        // The disconnect runs on each subscription, against the socket the field holds at that
        // time.
        return Completable.fromCallable(Callable {
            webSocket.disconnect(closeCode)
        })
    }

    /**
     * T is reified so Gson receives the payload class at runtime, and transformer is crossinline
     * because it is called from inside the listener object.
     */
    private inline fun <reified T, V> observeInternal(
        prefix: String,
        joinedFlag: String,
        crossinline transformer: (T) -> V
    ): Observable<SealedBase<V>> {
        return Observable.create(ObservableOnSubscribe<SealedBase<V>> { emitter ->
            val callback = object : WebSocketAdapter() {
                override fun onCloseFrame(websocket: WebSocket?, frame: WebSocketFrame?) {
                    if (emitter.isDisposed()) {
                        return
                    }

                    // A missing frame counts as normal closure. Any code other than 1007 emits
                    // nothing and leaves the stream open.
                    val code = frame?.closeCode ?: closeCode

                    // Close code 1007 marks the realtime session as invalid
                    if (code == 1007) {
                        emitter.onError(
                            InvalidRealtimeException(frame?.closeReason.orEmpty())
                        )
                    }
                }

                override fun onTextMessage(ws: WebSocket?, message: String?) {
                    // Frames without this stream's prefix are ignored, so the comment and update
                    // streams can share one socket; "c1{...}" reaches only observeMessages.
                    if (message == null || emitter.isDisposed() || !message.startsWith(prefix)) {
                        return
                    }

                    val data = message.removePrefix(prefix)

                    // A payload that fails parsing or mapping ends the whole stream with onError
                    // rather than skipping that frame.
                    try {
                        val value = gson.fromJson(data, T::class.java)
                        val item = transformer(value)

                        emitter.onNext(Success(item))
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }

                override fun onBinaryMessage(ws: WebSocket?, binary: ByteArray?) {
                    // Binary frames are decoded with the platform default charset, and only a
                    // frame whose whole text equals joinedFlag emits Empty; all others are
                    // ignored.
                    when (binary?.let { String(it, Charset.defaultCharset()) }) {
                        joinedFlag -> {
                            @Suppress("UNCHECKED_CAST")
                            emitter.onNext(Empty as SealedBase<V>)
                        }
                    }
                }
            }

            webSocket.addListener(callback)
            emitter.setCancellable(object : Cancellable {
                override fun cancel() {
                    webSocket.removeListener(callback)
                }
            })
        })
    }
}
