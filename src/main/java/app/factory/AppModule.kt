/*
 * Dagger module supplying two app-wide singletons: one shared EventBus and the application Context
 * taken from the Application passed at construction.
 */
package app.factory

import android.app.Application
import android.content.Context
import com.landatro.ombroamigo.util.EventBus
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {
    @Provides @Singleton
    fun provideEventBus(): EventBus {
        return EventBus()
    }

    @Provides @Singleton
    fun provideApplication(): Context = application.applicationContext
}
