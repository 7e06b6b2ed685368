/*
 * Dagger module that builds the HTTP and realtime networking objects as singletons. The Gson
 * instance, with its Date deserializer, and the OkHttpClient feed Retrofit, which creates the
 * ApiService against BaseData.baseUrl. The client wraps the disk cache and the AuthInterceptor.
 * The interceptor reads the stored user id and token from PaperPreferences on every request, so a
 * newly saved token is used from the next call without rebuilding the client. The WebSocket is
 * created for BaseData.baseRealtime but is not connected here.
 */
package app.factory

import android.content.Context
import app.network.api.ApiService
import app.prefs.PaperPreferences
import app.repository.BaseData
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketFactory
import com.landatro.ombroamigo.util.DateDeserializer
import com.landatro.ombroamigo.util.RxCallAdapterFactory
import dagger.Module
import dagger.Provides
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
class NetworkModule() {
    @Provides @Singleton
    fun provideApi(client: OkHttpClient, gson: Gson): ApiService {
        return Retrofit.Builder()
                .baseUrl(BaseData.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService::class.java)
    }

    @Provides @Singleton
    fun provideRealtimeSocket(): WebSocket {
        return WebSocketFactory()
                .setConnectionTimeout(5000)
                .createSocket(BaseData.baseRealtime)
    }

    @Provides @Singleton
    fun provideAuthInterceptor(ombroPref: PaperPreferences): Interceptor {
        return AuthInterceptor(ombroPref)
    }

    @Provides @Singleton
    fun provideHttpCache(context: Context): Cache {
        // Responses are cached under cacheDir/responses, capped at 512 * 1024 = 524,288 bytes.
        return Cache(File(context.cacheDir, "responses"), 512 * 1024)
    }

    @Provides @Singleton
    fun provideHttpClient(cache: Cache, interceptor: Interceptor): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
    }

    @Provides @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .create()
    }

    private class AuthInterceptor(private val ombroPref: PaperPreferences): Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            val userId = ombroPref.get<String>("user_id")
            val userToken= ombroPref.get<String>("user_token")
            // Each request URL is logged to Crashlytics, where it is attached to later crash
            // reports.
            Crashlytics.log("URL: ${request.url()}")

            // Requests carrying a No-Authentication header are sent without user credentials
            if(request.header("No-Authentication") == null) {
                // Each credential header is added only when its stored value exists, so with
                // nothing stored neither header is sent.
                if (userToken != null) {
                    builder.addHeader("Authorization", userToken)
                }

                if (userId != null) {
                    builder.addHeader("X-User", userId)
                }
            }

            // The version header goes on every request, including those marked No-Authentication;
            // that marker header itself is not removed and is sent along too.
            builder.addHeader("X-Version", 50.toString())

            return chain.proceed(builder.build())
        }
    }
}
