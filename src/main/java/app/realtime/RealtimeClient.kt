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
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.ak_2
import com.neovisionaries.ws.client.al_2
import com.neovisionaries.ws.client.ap_2
import com.neovisionaries.ws.client.at_2
import com.landatro.ombroamigo.util.InvalidRealtimeException
import gs.b_2
import gs.e_2
import gs.m_2
import gs.o_2
import gw.d_2
import java.nio.charset.Charset
import java.util.concurrent.Callable

class RealtimeClient(
    private var webSocket: ak_2,
    private val prefs: PaperPreferences
) {
    /**
     * 1000 is the WebSocket normal-closure code. It is also used when a close frame carries no
     * code.
     */
    private val closeCode = 1000

    private val gson by lazy { Gson() }

    fun observeMessages(): m_2<SealedBase<Comment>> {
        return observeInternal<ChatPayload, Comment>(
            prefix = "c1",
            joinedFlag = "JOINED",
            transformer = CompletedItemMapper::toItem
        )
    }

    fun observeUpdates(): m_2<SealedBase<HistoricMessage>> {
        return observeInternal<MessagePayload, HistoricMessage>(
            prefix = "h1",
            joinedFlag = "JOINED",
            transformer = CompletedTaskMapper::toTask
        )
    }

    /**
     * Socket events map to states. The connected callback gives Loading, CONNECTING gives Idle and
     * CLOSED gives Success. Any other state emits nothing.
     */
    fun observeStates(): m_2<SealedState> {
        return m_2.a(o_2<SealedState> { emitter ->
            try {
                val callback = object : al_2() {
                    override fun a(ws: ak_2?, headers: MutableMap<String, MutableList<String>>?) {
                        if (!emitter.b()) {
                            emitter.a(SealedState.Loading)
                        }
                    }

                    override fun a(ws: ak_2?, state: at_2?) {
                        if (emitter.b()) {
                            return
                        }

                        val value = when (state) {
                            at_2.CONNECTING -> SealedState.Idle
                            at_2.CLOSED -> SealedState.Success
                            else -> null
                        }

                        if (value != null) {
                            emitter.a(value)
                        }
                    }
                }

                // The registered d_2 removes the callback again, so repeated subscriptions do not
                // leave listeners on the socket.
                webSocket.a(callback)
                emitter.a(object : d_2 {
                    override fun a() {
                        webSocket.b(callback)
                    }
                })
            } catch (e: Exception) {
                if (!emitter.b()) {
                    emitter.a(e)
                }
            }
        })
    }

    /**
     * The headers are set as soon as connect is called. Closing, replacing the socket and o() run
     * only inside the emitter. A missing token or id is passed through as null.
     */
    fun connect(): m_2<ak_2> {
        webSocket.c()
        webSocket.a("x-user-token", prefs.get<String>("user_token"))
        webSocket.a("x-user-uuid", prefs.get<String>("user_id"))

        return m_2.a(o_2<ak_2> { emitter ->
            try {
                webSocket.b(closeCode)

                // The field is reassigned, so sendMessage, close and observers subscribed
                // afterwards use the returned socket.
                webSocket = webSocket.a()
                webSocket.o()

                if (!emitter.b()) {
                    emitter.a(webSocket)
                    emitter.c()
                }
            } catch (e: Exception) {
                if (!emitter.b()) {
                    emitter.a(e)
                }
            }
        })
    }

    fun sendMessage(message: String): b_2 {
        // toByteArray encodes the message as UTF-8. These same bytes are compared against outgoing
        // frames below.
        val data = message.toByteArray()

        return b_2.a(e_2 { emitter ->
            val callback = object : al_2() {
                // Completes once a binary frame carrying this message's payload went out
                override fun i(ws: ak_2?, obj: ap_2?) {
                    if (obj != null && obj.h()) {
                        if (!emitter.b()) {
                            val payload = obj.o()

                            if (payload?.contentEquals(data) == true) {
                                emitter.c()
                            }
                        }
                    }
                }

                // Errors are not matched to this payload. Any non-null exception fails the
                // completable.
                override fun b(ws: ak_2?, e: WebSocketException?, obj: ap_2?) {
                    if (e != null && !emitter.b()) {
                        emitter.a(e)
                    }
                }
            }

            // The callback is added before the frame is queued, so the event for this frame cannot
            // fire before a listener exists.
            webSocket.a(callback)
            webSocket.a(data)

            emitter.a(object : d_2 {
                override fun a() {
                    webSocket.b(callback)
                }
            })
        })
    }

    fun close(): b_2 {
        return b_2.a(Callable {
            webSocket.b(closeCode)
        })
    }

    /**
     * Shared by observeMessages and observeUpdates. T is the Gson payload class, read through the
     * reified type, and V is the mapped model.
     */
    private inline fun <reified T, V> observeInternal(
        prefix: String,
        joinedFlag: String,
        crossinline transformer: (T) -> V
    ): m_2<SealedBase<V>> {
        return m_2.a(o_2<SealedBase<V>> { emitter ->
            val callback = object : al_2() {
                override fun e(websocket: ak_2?, frame: ap_2?) {
                    if (emitter.b()) {
                        return
                    }

                    val code = frame?.q() ?: closeCode

                    // Close code 1007 marks the realtime session as invalid
                    if (code == 1007) {
                        emitter.a(
                            InvalidRealtimeException(frame?.r().orEmpty())
                        )
                    }
                }

                override fun a(ws: ak_2?, message: String?) {
                    // Only text messages starting with the prefix are handled. For example,
                    // "c1{...}" is parsed as "{...}".
                    if (message == null || emitter.b() || !message.startsWith(prefix)) {
                        return
                    }

                    val data = message.removePrefix(prefix)

                    try {
                        val value = gson.fromJson(data, T::class.java)
                        val item = transformer(value)

                        emitter.a(Success(item))
                    } catch (e: Exception) {
                        emitter.a(e)
                    }
                }

                override fun b(ws: ak_2?, binary: ByteArray?) {
                    // Binary content is decoded with the default charset. Only an exact match with
                    // joinedFlag emits Empty, and anything else is ignored.
                    when (binary?.let { String(it, Charset.defaultCharset()) }) {
                        joinedFlag -> {
                            @Suppress("UNCHECKED_CAST")
                            emitter.a(Empty.EMPTY as SealedBase<V>)
                        }
                    }
                }
            }

            webSocket.a(callback)
            emitter.a(object : d_2 {
                override fun a() {
                    webSocket.b(callback)
                }
            })
        })
    }
}
