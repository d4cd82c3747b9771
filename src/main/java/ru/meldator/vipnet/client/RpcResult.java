/*
 * Holds a ResultCode and a message as the outcome of a call. It crosses a Parcel as the code's
 * enum name followed by the message. Only the SUCCESS code counts as successful, and the factory
 * methods without a message use an empty string.
 */
package ru.meldator.vipnet.client;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Результат вызова метода.
 */
public final class RpcResult implements Parcelable
{
    public static final Creator<RpcResult> CREATOR = new Creator<RpcResult>() {
        @Override
        public RpcResult createFromParcel(Parcel in)
        {
            return new RpcResult(in);
        }

        @Override
        public RpcResult[] newArray(int size)
        {
            return new RpcResult[size];
        }
    };

    /** Код ошибки */
    public ResultCode code;
    /** Описание ошибки */
    public String     message;

    public RpcResult()
    {
        // A result built with no arguments is an UNKNOWN failure, not a success.
        code = ResultCode.UNKNOWN;
        message = "";
    }

    private RpcResult(Parcel in)
    {
        readFromParcel(in);
    }

    public RpcResult(ResultCode code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * Успешное выполнение
     */
    public boolean isSuccessful()
    {
        return ResultCode.SUCCESS == code;
    }

    static public RpcResult from(ResultCode code, String message)
    {
        return new RpcResult(code, message);
    }

    static public RpcResult from(ResultCode code)
    {
        return new RpcResult(code, "");
    }

    static public RpcResult success()
    {
        return from(ResultCode.SUCCESS);
    }

    static public RpcResult unknown()
    {
        return from(ResultCode.UNKNOWN);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The code is sent by name, not by ordinal, so the reader matches codes by their names.
        out.writeString(code.name());
        out.writeString(message);
    }

    public void readFromParcel(Parcel in)
    {
        String strCode = in.readString();
        try
        {
            // A name that ResultCode does not contain becomes UNKNOWN instead of failing the whole
            // read.
            code = ResultCode.valueOf(strCode);
        }
        catch (IllegalArgumentException e)
        {
            code = ResultCode.UNKNOWN;
        }
        message = in.readString();
    }

    @Override
    public String toString()
    {
        // TextUtils.isEmpty counts both null and "" as empty. So a result with no message prints
        // as just TIMEOUT, and one with text prints as TIMEOUT: text.
        if (TextUtils.isEmpty(message))
        {
            return code.name();
        }
        else
        {
            return code.name() + ": " + message;
        }
    }
}
