/*
 * Keeps a realtime websocket tied to a lifecycle and republishes its connection state. onCreate
 * forwards every client state into a relay that later subscribers see through state. onStart
 * registers a connectivity receiver and merges three streams: an initial connect with retries, a
 * reconnect after a settled Success state, and a reconnect when the network returns. onStop
 * cancels that foreground work and closes the socket, and onDestroy clears every subscription.
 * updateState is the only path into the relay, and it is synchronized because the client stream,
 * connect errors and the receiver may call it from different threads.
 */
package com.landatro.ombroamigo.service

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.jakewharton.rxrelay2.PublishRelay
import com.neovisionaries.ws.client.WebSocket
import com.landatro.ombroamigo.util.AlertHelper
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import logging.ErrorLogger
import app.model.SealedState
import app.realtime.RealtimeClient
import java.util.concurrent.TimeUnit

class RealtimeService(
        private val context: Context,
        private val realTimeDataSource: RealtimeClient
) : LifecycleObserver {

    private val disposables = CompositeDisposable()

    /**
     * A relay cannot carry an error or completion, so the state stream never terminates.
     */
    private val stateEvent = PublishRelay.create<SealedState>()
    private val connectivitySubject = PublishSubject.create<Boolean>()

    /**
     * replay(1) together with connect() keeps the latest state from construction onward, so any
     * later subscriber, including the reconnect streams, receives it immediately.
     */
    val state: Observable<SealedState> = stateEvent.replay(1).apply { this.connect() }

    fun observeState(): Observable<SealedState> = state

    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Held separately so onStop cancels only the foreground streams, while the state subscription
     * from onCreate stays alive.
     */
    private var foregroundDisposable: Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val connectionDisposable = realTimeDataSource
                .observeStates()
                .doOnNext { updateState(it) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { ErrorLogger.log(">>> $it") },
                        { ErrorLogger.logError(it) }
                )

        disposables += connectionDisposable
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(connectivityReceiver, filter)

        val stateDisposable = Observable.merge(
                connectionObservable(),
                stateReconnectObservable(),
                connectivityReconnectObservable()
        )
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { },
                        { ErrorLogger.logError(it) }
                )

        foregroundDisposable = stateDisposable
        disposables += stateDisposable
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver)
        }

        // Disposing before close is requested means the reconnect streams no longer react to the
        // state changes the close produces.
        foregroundDisposable?.dispose()

        val disconnectDisposable = realTimeDataSource
                .close()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { },
                        { ErrorLogger.logError(it) }
                )

        disposables += disconnectDisposable
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // clear disposes every subscription but leaves the container usable, unlike dispose.
        disposables.clear()
    }

    private fun updateState(state: SealedState) {
        synchronized(this) {
            stateEvent.accept(state)
        }
    }

    private fun connectionObservable(): Observable<WebSocket> {
        return realTimeDataSource
                .connect()
                .compose(RxUtils.retryWithDelay<WebSocket>(5))
                .compose(errorConnection())
    }

    // Turns a connection error into a Failure state and completes the stream instead of erroring.
    private fun <T : Any> errorConnection(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable
                    .onErrorResumeNext { throwable: Throwable ->
                        updateState(SealedState.Failure)
                        ErrorLogger.logError(throwable)
                        Observable.empty()
                    }
        }
    }

    private fun stateReconnectObservable(): Observable<Any> {
        // The first five reconnect errors are swallowed, later ones are passed on.
        var retries = 5

        // The 3-second debounce waits until the state has stayed unchanged that long. Only a
        // settled Success with the network present starts a new connect, and any other state emits
        // Unit, so the merged stream keeps running.
        return state.debounce(3, TimeUnit.SECONDS)
                .flatMap {
                    if (it is SealedState.Success && AlertHelper.isConnected(context)) {
                        realTimeDataSource.connect()
                                .onErrorResumeNext { error: Throwable ->
                                    when {
                                        // retries is shared by every connect attempt in this
                                        // stream. The first five errors resume empty, and the
                                        // sixth reaches errorConnection, which records Failure and
                                        // ends only that inner attempt.
                                        retries-- > 0 -> Observable.empty()
                                        else -> Observable.error(error)
                                    }
                                }.compose(errorConnection())
                    } else {
                        Observable.just(Unit)
                    }
                }
    }

    private fun connectivityReconnectObservable(): Observable<Any> {
        // combineLatest emits only after both sides have a value, and the first connectivity value
        // arrives with the receiver's first broadcast.
        return Observables.combineLatest(connectivitySubject, state)
                .debounce(2, TimeUnit.SECONDS)
                .flatMap { (hasConnection, state) ->
                    if (hasConnection && state is SealedState.Success) {
                        realTimeDataSource.connect().compose(errorConnection<Any>())
                    } else {
                        Observable.empty<Any>()
                    }
                }
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        /**
         * Starts as null, so the first broadcast always differs from it and is forwarded.
         */
        private var lastConnected: Boolean? = null

        override fun onReceive(context: Context, intent: Intent) {
            val isConnected = AlertHelper.isConnected(context)

            if (isConnected == lastConnected) {
                return
            }

            // A lost connection publishes Success, and connectivityReconnectObservable connects
            // only once a later true arrives alongside that state.
            if (!isConnected) {
                updateState(SealedState.Success)
            }

            connectivitySubject.onNext(isConnected)
            lastConnected = isConnected
        }
    }
}
