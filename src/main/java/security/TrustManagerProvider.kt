package security

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory

/**
 * Trust managers for TLS on old Android versions: the platform's default trust store.
 */
object TrustManagerProvider {

    fun create(): TrustManagerFactory {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory
    }
}
