package state

import model.RemoteConfig

sealed class ConfigState {
    object Idle : ConfigState()
    /** No user is signed in, so there is no remote config to load. */
    object Empty : ConfigState()
    class Failed(val error: Throwable) : ConfigState()
    class Loaded(val remote: RemoteConfig) : ConfigState()
}
