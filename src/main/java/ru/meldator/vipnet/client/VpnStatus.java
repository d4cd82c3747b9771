/*
 * Holds a VPN status and an update GUID as an IStatusInfo that can also cross a Parcel. It is
 * written as the status's enum name and then the GUID, and readFromParcel reads them back in that
 * order. isEqualTo compares both fields, while equals and hashCode are still those of Object.
 */
package ru.meldator.vipnet.client;

import android.os.Parcel;
import android.os.Parcelable;

import ru.meldator.vipnet.client.provider.IStatusInfo;

/**
 * Состояние VPN
 */
public final class VpnStatus implements Parcelable, IStatusInfo
{
    public static final Creator<VpnStatus> CREATOR = new Creator<VpnStatus>()
    {
        @Override
        public VpnStatus createFromParcel(Parcel in)
        {
            return new VpnStatus(in);
        }

        @Override
        public VpnStatus[] newArray(int size)
        {
            return new VpnStatus[size];
        }
    };

    private IStatusInfo.Status status;
    private String updateGuid;

    public VpnStatus()
    {
        // A new instance is DISABLED and has the GUID text none.
        status      = Status.DISABLED;
        updateGuid  = "none";
    }

    private VpnStatus(Parcel in)
    {
        readFromParcel(in);
    }

    public VpnStatus(IStatusInfo.Status status, String updateGuid)
    {
        this.status     = status;
        this.updateGuid = updateGuid;
    }

    /**
     * Copies both values out of any IStatusInfo, so a status from another implementation can be
     * put into a Parcel.
     */
    public VpnStatus(IStatusInfo statusInfo)
    {
        this.status      = statusInfo.getStatus();
        this.updateGuid  = statusInfo.getUpdateGuid();
    }

    @Override
    public Status getStatus()
    {
        return status;
    }

    @Override
    public String getUpdateGuid()
    {
        return updateGuid;
    }

    @Override
    public String toString()
    {
        return status.name() + " / " + updateGuid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(status.name());
        out.writeString(updateGuid);
    }

    public void readFromParcel(Parcel in)
    {
        // Here an unknown status name is not caught, so Status.valueOf throws
        // IllegalArgumentException and the read fails.
        status      = Status.valueOf(in.readString());
        updateGuid  = in.readString();
    }

    public boolean isEqualTo(VpnStatus otherVpnStatus)
    {
        if (otherVpnStatus == null)
        {
            return false;
        }

        boolean isEqual = true;

        isEqual &= status == otherVpnStatus.status;
        // This object's updateGuid must not be null. A null GUID on the other object just makes
        // the result false.
        isEqual &= updateGuid.equals(otherVpnStatus.updateGuid);

        return isEqual;
    }
}
