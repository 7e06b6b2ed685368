/*
 * Forms a thin key-value layer over the default Paper book, set up when constructed. Writing null
 * deletes the key, and reads are typed by the caller and give null when the key is absent.
 */
package app.prefs

import android.content.Context
import io.paperdb.Book
import io.paperdb.Paper

class PaperPreferences(
    private val context: Context
) {
    private val book: Book

    init {
        Paper.init(context)
        book = Paper.book()
    }

    fun <T : Any> put(key: String, value: T?) {
        if (value == null) {
            remove(key)
        } else {
            book.write(key, value)
        }
    }

    fun <T> get(key: String): T? {
        return book.read(key)
    }

    fun remove(key: String) {
        book.delete(key)
    }

    fun destroy() {
        book.destroy()
    }
}
