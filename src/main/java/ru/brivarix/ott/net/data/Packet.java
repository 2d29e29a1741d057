package ru.brivarix.ott.net.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One paid or free channel package from the manifest's Settings.PremiumPacks array, filled by Gson.
 * Packets are ordered and compared by PackID. The subscribed state does not come from the manifest:
 * it is set from the server's subscription list or from an owned Google Play purchase.
 */
public class Packet implements Serializable, Comparable<Packet> {

    /**
     * Fixed, so serialized Packets still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("PackID")
    private int id;
    @SerializedName("PackStringID")
    private String packStringID;
    @SerializedName("PackName")
    private String name;
    @SerializedName("PackDescription")
    private String description;
    @SerializedName("PackPricing")
    private PackPricing packPricing;
    @SerializedName("PriceGooglePlay")
    private String priceGooglePlay;
    @SerializedName("ProductIdGoogle")
    private String productIdGoogle;
    /** Seconds the packet stays active once added. */
    @SerializedName("PacketLifeTime")
    private long packetLifeTime;
    @SerializedName("IsProsense")
    private boolean prosense;
    @SerializedName("IsMegogo")
    private boolean megogo;
    @SerializedName("IsVeon")
    private boolean veon;
    @SerializedName("IsPublic")
    private boolean isPublic;
    @SerializedName("IsArchive")
    private boolean archive;

    /**
     * Runtime state that no manifest key sets. It is kept when the Packet is serialized and is
     * false until setSubscribed.
     */
    private boolean subscribed;

    public final int getId() {
        return id;
    }

    public final String getPackStringID() {
        return packStringID;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final PackPricing getPackPricing() {
        return packPricing;
    }

    public final PackPricing getPricing() {
        return packPricing;
    }

    public final String getPriceGooglePlay() {
        return priceGooglePlay;
    }

    public final String getProductIdGoogle() {
        return productIdGoogle;
    }

    public final long getPacketLifeTime() {
        return packetLifeTime;
    }

    /**
     * Number of channels of the selected manifest channel list that belong to this packet.
     */
    public final int getCounter() {
        // Counted anew on each call against the current manifest, so the value follows the
        // selected channel list.
        return DataManifest2.getInstance().getChannelsByPacket(id).size();
    }

    public final boolean isProsense() {
        return prosense;
    }

    public final boolean isMegogo() {
        return megogo;
    }

    public final boolean isVeon() {
        return veon;
    }

    public final boolean isPublic() {
        return isPublic;
    }

    public final boolean isArchive() {
        return archive;
    }

    public final boolean isSubscribed() {
        return subscribed;
    }

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public int compareTo(Packet other) {
        // An explicit comparison, because id - other.id can overflow: Integer.MIN_VALUE - 1 wraps
        // to a positive number.
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // Equality by id only, matching compareTo and hashCode. Two packets with the same id are
        // equal whatever their other fields, so a Set keeps just one.
        return o instanceof Packet && ((Packet) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
