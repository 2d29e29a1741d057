/*
 * Wraps a Uuid whose dashed uppercase form is used as the cid text.
 */
package ru.brivarix.ott.core.client;

public final class DeviceId {
    public Uuid uuid;

    public DeviceId(Uuid uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
