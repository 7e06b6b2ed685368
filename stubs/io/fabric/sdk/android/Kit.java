// Stand-in for Fabric's Kit base class (io.fabric.sdk.android:fabric), which no registry serves:
// the type that Fabric.with takes. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
