/*
 * Describes a node by id, IPv4 address and alias name. It crosses a Parcel as a long and two
 * strings in that order, and writeToParcel and readFromParcel must both keep that order.
 */
package ru.meldator.vipnet.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Информация об узле
 */
public final class NodeInfo implements Parcelable
{
    /**
     * Reserved ids for the local node, the coordinator and an unknown node. The no-argument
     * constructor uses NODE_UNKNOWN.
     */
    public static final long NODE_SELF = 0L;
    public static final long NODE_COORDINATOR = -1L;
    public static final long NODE_UNKNOWN = -2L;

    public static final Creator<NodeInfo> CREATOR = new Creator<NodeInfo>()
    {
        @Override
        public NodeInfo createFromParcel(Parcel in)
        {
            return new NodeInfo(in);
        }

        @Override
        public NodeInfo[] newArray(int size)
        {
            return new NodeInfo[size];
        }
    };

    /** Идентификатор */
    public long id;
    /** IPv4-адрес */
    public String ip;
    /** Имя, заданное в алиасе */
    public String name;

    public NodeInfo()
    {
        id = NODE_UNKNOWN;
        ip = "0.0.0.0";
        name = "NODE_UNKNOWN";
    }

    private NodeInfo(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeLong(id);
        out.writeString(ip);
        out.writeString(name);
    }

    public void readFromParcel(Parcel in)
    {
        id = in.readLong();
        ip = in.readString();
        name = in.readString();
    }

    @Override
    public String toString()
    {
        // %08X prints the id as hex padded to eight digits. A negative id such as NODE_COORDINATOR
        // prints as sixteen F digits, because the value is a long.
        return String.format("NodeInfo{ %08X, %s, %s }", id, ip, name);
    }
}
