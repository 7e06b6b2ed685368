// Stand-in for the Reprint fingerprint library (com.github.ajalt.reprint:core, served only from
// JitPack), which no registry here serves: only the members the app's fingerprint facade calls
// (start/stop/isHardwareDetected/hasEnrolledFingerprints = authenticate/cancelAuthentication/
// isHardwarePresent/hasFingerprintRegistered). This host has no fingerprint hardware: nothing is
// present or registered, and authenticate fails at once with NO_HARDWARE (fatal).
package com.github.ajalt.reprint.core;

public class Reprint {

    private Reprint() {
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                "Fingerprint hardware not available.", 0, 0);
    }

    public static void cancelAuthentication() {
    }
}
