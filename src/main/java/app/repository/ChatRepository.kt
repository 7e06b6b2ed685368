/*
 * Gives chat access through server requests and a realtime connection, and each server request
 * carries the current language. The cursor for each conversation is a last-read date, kept in
 * PaperPreferences under "chat:" plus the conversation id. loadMessages and observeMessages send
 * this date to the server, and setLastRead only moves it forward.
 */
package app.repository

import app.advice.ServerRepository
import app.model.HistoricMessage
import app.model.SealedBase
import app.model.Chat
import app.prefs.LanguageStore
import app.prefs.PaperPreferences
import app.realtime.RealtimeClient
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.TimeUnit

class ChatRepository(
        private val remoteSource: ServerRepository,
        private val realtimeSource: RealtimeClient,
        private val languageSource: LanguageStore,
        private val ombroPref: PaperPreferences) {
    fun loadConversations(): Single<List<Chat>> {
        // When no "user_id" is stored, no request is made and the Single fails with a
        // NullPointerException.
        return ombroPref.get<String>("user_id")?.let {
            remoteSource.findChats(languageSource.getLanguage(), it)
        } ?: Single.error(NullPointerException("userId"))
    }

    fun fetchToken(userId: String): Single<String> {
        return remoteSource.createChat(languageSource.getLanguage(), userId)
    }

    fun observeEvents(): Observable<SealedBase<HistoricMessage>> {
        return realtimeSource.observeUpdates()
    }

    fun joinChat(token: String): Completable {
        val json = JSONObject()
        json.put("path", "chat")
        json.put("t", token)
        // For the token "abc" this sends JOIN|{"path":"chat","t":"abc"}, where the token comes
        // from fetchToken.
        return realtimeSource.sendMessage("JOIN|" + json.toString())
    }

    fun leaveChat(): Completable {
        val json = JSONObject()
        json.put("path", "chat")
        return realtimeSource.sendMessage("EXIT|" + json.toString())
    }

    fun loadMessages(conversation: String): Single<List<HistoricMessage>> {
        // The date is null for a conversation that was never read, and it is sent as null.
        val date = getLastRead(conversation)
        return remoteSource.findCompletedChatHistory(languageSource.getLanguage(), conversation, date)
    }

    fun observeMessages(conversation: String): Observable<HistoricMessage> {
        // defer makes every subscription, each retry included, read the last-read date again.
        // After any error the load is retried 5 seconds later with no limit, so subscribers never
        // see an error. Each successful load emits its messages one by one and then completes.
        return Observable.defer {
            loadMessages(conversation)
                    .toObservable()
                    .flatMapIterable { it }
        }.retryWhen { it.delay(5, TimeUnit.SECONDS) }
    }

    fun sendMessage(channel: String, text: String): Completable {
        return remoteSource.createChatHistory(languageSource.getLanguage(), channel, text)
                .ignoreElement()
    }

    fun loadMessagesSince(channel: String, date: Date?): Single<List<HistoricMessage>> {
        return remoteSource.findChatHistory(languageSource.getLanguage(), channel, date)
    }

    fun removeChannel(channel: String): Completable {
        return remoteSource.closeChat(languageSource.getLanguage(), channel)
    }

    fun setLastRead(conversation: String, created: Date) {
        val last = getLastRead(conversation)
        // With 10:00 stored, a created time of 11:00 is stored, while 9:00 or 10:00 leaves 10:00,
        // so the date never moves back.
        if (last == null || last < created) {
            ombroPref.put("chat:" + conversation, created)
        }
    }

    fun getLastRead(conversation: String): Date? {
        return ombroPref.get("chat:" + conversation)
    }
}
