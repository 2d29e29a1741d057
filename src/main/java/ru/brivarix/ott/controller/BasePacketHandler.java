/*
 * Abstract base for packet handlers tied to a checkout screen. It holds the screen only through a
 * weak reference, so the handler does not keep it in memory, and it leaves packet handling and
 * loading state to subclasses.
 */
package ru.brivarix.ott.controller;

import java.lang.ref.WeakReference;

import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;

public abstract class BasePacketHandler
{
    protected Packet packet;
    protected WeakReference<CheckoutActivity> viewRef;

    public BasePacketHandler(CheckoutActivity activity)
    {
        viewRef = new WeakReference<CheckoutActivity>(activity);
    }

    public abstract void handlePacket(Packet packet, boolean flag);

    public abstract void setLoading(boolean loading);

    public static final class NoOpHandler
    {
    }

}
