/*
 * Stand-in for Fabric's Kit base type (io.fabric.sdk.android:fabric).
 * Not served here; crash reporting is a host service. A kit only names itself.
 */
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();
}
