/*
 * Describes a VipNet Client user account by id, name and linked node ids. It crosses a Parcel as
 * the id, the name, the node count and then each node id. readFromParcel builds the array from the
 * count, so both methods must keep this order.
 */
package ru.meldator.vipnet.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Информация об учетной записи Пользователя в VipNet Client.
 */
public final class UserInfo implements Parcelable
{
    /** Учетная запись неизвестна. */
    public static final long USER_UNKNOWN = -1L;
    /** Текущий пользователь не зарегистрирован в VipNet Client. */
    public static final long USER_NONE = 0L;

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in)
        {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size)
        {
            return new UserInfo[size];
        }
    };

    /** Идентификатор. */
    public long   id;
    /** Имя. */
    public String name;
    /** Список связанных с пользователем узлов. */
    public long[] nodeIds;

    public UserInfo()
    {
        // The defaults mark the account as unknown and give it an empty node list, so
        // writeToParcel and toString work on a new instance.
        id = USER_UNKNOWN;
        name = "UNKNOWN_USER";
        nodeIds = new long[0];
    }

    private UserInfo(Parcel in)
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
        out.writeString(name);
        // The count goes first so the reader can allocate the array before reading the ids. For
        // example, two nodes are written as 2 followed by two longs.
        out.writeInt(nodeIds.length);
        for(long nodeId: nodeIds) {
            out.writeLong(nodeId);
        }
    }

    public void readFromParcel(Parcel in)
    {
        id = in.readLong();
        name = in.readString();
        int nodesCount = in.readInt();
        nodeIds = new long[nodesCount];
        for (int i = 0; i < nodesCount; ++i) {
            nodeIds[i] = in.readLong();
        }
    }

    public String toString()
    {
        // The text starts with a space, and each id is added as hex followed by a space. So ids 1
        // and 2 give [ 00000001 00000002 ].
        StringBuilder nodesString = new StringBuilder(" ");
        for (long nodeId: nodeIds) {
            nodesString.append(String.format("%08X ", nodeId));
        }
        return String.format("UserInfo{ %08X, %s, [%s] }", id, name, nodesString.toString());
    }

}
