/*
 * Wraps a byte array so it can cross a Parcel. writeToParcel puts the length and then the bytes.
 * readFromParcel reads the length, allocates an array of that size and fills it, so the two
 * methods must keep the same order.
 */
package ru.meldator.vipnet.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Произвольный блок данных в виде последовательности байт.
 */
public final class DataBuffer implements Parcelable
{
    public static final Creator<DataBuffer> CREATOR = new Creator<DataBuffer>()
    {
        @Override
        public DataBuffer createFromParcel(Parcel in)
        {
            return new DataBuffer(in);
        }

        @Override
        public DataBuffer[] newArray(int size)
        {
            return new DataBuffer[size];
        }
    };

    public byte[] bytes;

    public DataBuffer()
    {
        bytes = new byte[0];
    }

    private DataBuffer(Parcel in)
    {
        readFromParcel(in);
    }

    public DataBuffer(byte[] array)
    {
        // Keeps the given array itself, not a copy. A null array makes writeToParcel throw at
        // bytes.length.
        bytes = array;
    }

    public static DataBuffer from(byte[] array)
    {
        return new DataBuffer(array);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(bytes.length);
        out.writeByteArray(bytes);
    }

    public void readFromParcel(Parcel in)
    {
        int size = in.readInt();
        bytes = new byte[size];
        in.readByteArray(bytes);
    }
}
