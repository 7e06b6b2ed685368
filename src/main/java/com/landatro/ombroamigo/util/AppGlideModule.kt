/*
 * Makes Glide fetch URL images through OkHttp. registerComponents builds one OkHttpClient; on API
 * 25 and below it first installs an SSLContext initialised with the trust managers from
 * TrustManagerProvider. It then swaps Glide's GlideUrl-to-InputStream loader for an OkHttp-backed
 * factory.
 */
package com.landatro.ombroamigo.util

import android.content.Context
import android.os.Build

import okhttp3.OkHttpClient

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader

import com.bumptech.glide.load.model.GlideUrl

import java.io.InputStream

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

import com.bumptech.glide.module.AppGlideModule as BaseGlideModule

import security.TrustManagerProvider

/**
 * Glide's annotation processor finds this module through the annotation and generates the code
 * that registers it.
 */
@GlideModule
class AppGlideModule : BaseGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val builder = OkHttpClient.Builder()
        // API 25 and below use the app's own trust managers for TLS
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            val trustManagerFactory = TrustManagerProvider.create()
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagerFactory.trustManagers, null)
            val sslSocketFactory = sslContext.socketFactory
            // OkHttp gets only the first trust manager; if it is not an X509TrustManager, this
            // cast throws and registration fails.
            val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
            builder.sslSocketFactory(sslSocketFactory, trustManager)
        }

        // Glide loads GlideUrl models through the client built above, so the TLS setup applies to them.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(builder.build())
        )
    }
}
