/*
 * Binder interface of the client's "ViPNetClientApiService", in the form aidl generates
 * (interface, Stub, Proxy). The methods are the ones ViPNetClientApi calls; the transaction codes
 * are their order here, and both sides must use this file.
 */
package ru.meldator.vipnet.client;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * Methods returning RpcResult report their outcome in it; NodeInfo, UserInfo and output DataBuffer
 * arguments are filled in place from the reply by the proxy.
 */
public interface IViPNetClientService extends IInterface
{
    ClientStatus getStatus() throws RemoteException;
    RpcResult installKeys(Uri archiveUri, CharSequence password) throws RemoteException;
    RpcResult removeKeys() throws RemoteException;
    RpcResult startVpn(CharSequence password) throws RemoteException;
    RpcResult stopVpn() throws RemoteException;
    /** @param nodeInfo out */
    RpcResult getNodeInfo(long nodeId, NodeInfo nodeInfo) throws RemoteException;
    boolean isCipherSuiteSupported(long cipherSuite) throws RemoteException;
    /** @param output out */
    RpcResult encryptBlob(long target, DataBuffer input, DataBuffer output) throws RemoteException;
    RpcResult encryptBlobEx(long cipher, long target, DataBuffer input, DataBuffer output) throws RemoteException;
    RpcResult decryptBlob(long source, DataBuffer input, DataBuffer output) throws RemoteException;
    RpcResult decryptBlobEx(long cipher, long source, DataBuffer input, DataBuffer output) throws RemoteException;
    CharSequence getClientAppId() throws RemoteException;
    boolean isRestrictedUiMode() throws RemoteException;
    void setRestrictedUiMode(boolean value) throws RemoteException;
    long getCurrentUserId() throws RemoteException;
    /** @param userInfo out */
    RpcResult getUserInfo(long userId, UserInfo userInfo) throws RemoteException;
    void connected(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IViPNetClientService
    {
        /**
         * Written first into every request by Proxy.args and checked by onTransact before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "ru.meldator.vipnet.client.IViPNetClientService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION; onTransact's range check relies on
         * getStatus being the lowest and connected the highest, and its default case stands for
         * connected.
         */
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_installKeys = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeKeys = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startVpn = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopVpn = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getNodeInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isCipherSuiteSupported = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_encryptBlob = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_encryptBlobEx = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_decryptBlob = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_decryptBlobEx = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getClientAppId = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_isRestrictedUiMode = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setRestrictedUiMode = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getCurrentUserId = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_connected = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub()
        {
            // Lets queryLocalInterface find this stub, so asInterface in the same process returns
            // it without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself is returned; otherwise calls go through a Proxy.
         */
        public static IViPNetClientService asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IViPNetClientService) {
                return (IViPNetClientService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Answers the standard descriptor query with the token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the interface's range go to Binder's own handling.
            if (code < TRANSACTION_getStatus || code > TRANSACTION_connected) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the request's token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // Made for every call but used only by the four blob cases, as their out argument.
            DataBuffer output = new DataBuffer();
            switch (code) {
                case TRANSACTION_getStatus:
                    reply.writeNoException();
                    // writeTypedObject writes a 1 and the object, or a single 0 for null; Proxy's
                    // readTypedObject reads the same layout.
                    reply.writeTypedObject(getStatus(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_installKeys: {
                    // Arguments are read in the order Proxy.installKeys writes them: the Uri with
                    // its presence flag, then the password.
                    Uri uri = data.readTypedObject(Uri.CREATOR);
                    RpcResult result = installKeys(uri, readCharSequence(data));
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_removeKeys:
                    reply.writeNoException();
                    reply.writeTypedObject(removeKeys(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_startVpn: {
                    RpcResult result = startVpn(readCharSequence(data));
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_stopVpn:
                    reply.writeNoException();
                    reply.writeTypedObject(stopVpn(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getNodeInfo: {
                    // The service fills this empty instance; it is written after the result, where
                    // Proxy.callWithOut reads it back into the caller's object.
                    NodeInfo nodeInfo = new NodeInfo();
                    RpcResult result = getNodeInfo(data.readLong(), nodeInfo);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeTypedObject(nodeInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isCipherSuiteSupported: {
                    boolean result = isCipherSuiteSupported(data.readLong());
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Both directions share one layout: node id, then the input buffer; the reply
                // holds the result, then the output buffer.
                case TRANSACTION_encryptBlob:
                case TRANSACTION_decryptBlob: {
                    long node = data.readLong();
                    DataBuffer input = data.readTypedObject(DataBuffer.CREATOR);
                    RpcResult result = code == TRANSACTION_encryptBlob
                            ? encryptBlob(node, input, output) : decryptBlob(node, input, output);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeTypedObject(output, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The cipher comes before the node id, matching Proxy.blob, which writes it only
                // for the Ex variants.
                case TRANSACTION_encryptBlobEx:
                case TRANSACTION_decryptBlobEx: {
                    long cipher = data.readLong();
                    long node = data.readLong();
                    DataBuffer input = data.readTypedObject(DataBuffer.CREATOR);
                    RpcResult result = code == TRANSACTION_encryptBlobEx
                            ? encryptBlobEx(cipher, node, input, output) : decryptBlobEx(cipher, node, input, output);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeTypedObject(output, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getClientAppId: {
                    CharSequence result = getClientAppId();
                    reply.writeNoException();
                    writeCharSequence(reply, result);
                    return true;
                }
                case TRANSACTION_isRestrictedUiMode: {
                    boolean result = isRestrictedUiMode();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRestrictedUiMode:
                    // Any non-zero int counts as true.
                    setRestrictedUiMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurrentUserId: {
                    long result = getCurrentUserId();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    UserInfo userInfo = new UserInfo();
                    RpcResult result = getUserInfo(data.readLong(), userInfo);
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeTypedObject(userInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Only connected can reach here, since the range check and the cases above cover
                // every other code.
                default: // TRANSACTION_connected
                    connected(data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * A 1 followed by the text, or a single 0 for null, so a null password reaches the service
         * as null rather than as empty text.
         */
        static void writeCharSequence(Parcel parcel, CharSequence value)
        {
            if (value != null) {
                parcel.writeInt(1);
                TextUtils.writeToParcel(value, parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static CharSequence readCharSequence(Parcel parcel)
        {
            // The counterpart of writeCharSequence; both sides must use the pair for every
            // CharSequence.
            return parcel.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) : null;
        }

        private static class Proxy implements IViPNetClientService
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            /** Writes the interface token and the arguments, transacts, and checks the reply for an exception. */
            private Parcel call(int code, Parcel data) throws RemoteException
            {
                // The request parcel is always recycled here; the reply is recycled here only on
                // failure, otherwise the caller owns it and must recycle it.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel args()
            {
                // Every request starts with the interface token so the stub's enforceInterface
                // accepts it.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private RpcResult callForResult(int code, Parcel data) throws RemoteException
            {
                // The reply has a presence flag and then the result, as written by the stub's
                // writeTypedObject.
                Parcel reply = call(code, data);
                try {
                    return reply.readTypedObject(RpcResult.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            /** Reads the RpcResult and then the out parcelable into target. */
            private RpcResult callWithOut(int code, Parcel data, NodeInfo node, UserInfo user, DataBuffer buffer) throws RemoteException
            {
                Parcel reply = call(code, data);
                try {
                    RpcResult result = reply.readTypedObject(RpcResult.CREATOR);
                    // The flag is the presence marker of writeTypedObject; on 0 the caller's
                    // object is left untouched, on 1 its fields are read in place. Each caller
                    // passes exactly one non-null target, the one the stub wrote.
                    if (reply.readInt() != 0) {
                        if (node != null) node.readFromParcel(reply);
                        if (user != null) user.readFromParcel(reply);
                        if (buffer != null) buffer.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ClientStatus getStatus() throws RemoteException
            {
                // Returns null when the service returned null, since readTypedObject reads the
                // presence flag.
                Parcel reply = call(TRANSACTION_getStatus, args());
                try {
                    return reply.readTypedObject(ClientStatus.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public RpcResult installKeys(Uri archiveUri, CharSequence password) throws RemoteException
            {
                Parcel data = args();
                // The Uri is written with a presence flag, so a null Uri is sent as a single 0.
                data.writeTypedObject(archiveUri, 0);
                writeCharSequence(data, password);
                return callForResult(TRANSACTION_installKeys, data);
            }

            @Override
            public RpcResult removeKeys() throws RemoteException
            {
                return callForResult(TRANSACTION_removeKeys, args());
            }

            @Override
            public RpcResult startVpn(CharSequence password) throws RemoteException
            {
                Parcel data = args();
                writeCharSequence(data, password);
                return callForResult(TRANSACTION_startVpn, data);
            }

            @Override
            public RpcResult stopVpn() throws RemoteException
            {
                return callForResult(TRANSACTION_stopVpn, args());
            }

            @Override
            public RpcResult getNodeInfo(long nodeId, NodeInfo nodeInfo) throws RemoteException
            {
                Parcel data = args();
                data.writeLong(nodeId);
                return callWithOut(TRANSACTION_getNodeInfo, data, nodeInfo, null, null);
            }

            @Override
            public boolean isCipherSuiteSupported(long cipherSuite) throws RemoteException
            {
                Parcel data = args();
                data.writeLong(cipherSuite);
                Parcel reply = call(TRANSACTION_isCipherSuiteSupported, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * A null cipher selects the layout without one. For example, encryptBlob(5, in, out)
             * writes token, 5, input, while encryptBlobEx(2, 5, in, out) writes token, 2, 5,
             * input, the order onTransact reads.
             */
            private RpcResult blob(int code, Long cipher, long node, DataBuffer input, DataBuffer output) throws RemoteException
            {
                Parcel data = args();
                if (cipher != null) {
                    data.writeLong(cipher);
                }
                data.writeLong(node);
                data.writeTypedObject(input, 0);
                return callWithOut(code, data, null, null, output);
            }

            @Override
            public RpcResult encryptBlob(long target, DataBuffer input, DataBuffer output) throws RemoteException
            {
                return blob(TRANSACTION_encryptBlob, null, target, input, output);
            }

            @Override
            public RpcResult encryptBlobEx(long cipher, long target, DataBuffer input, DataBuffer output) throws RemoteException
            {
                return blob(TRANSACTION_encryptBlobEx, cipher, target, input, output);
            }

            @Override
            public RpcResult decryptBlob(long source, DataBuffer input, DataBuffer output) throws RemoteException
            {
                return blob(TRANSACTION_decryptBlob, null, source, input, output);
            }

            @Override
            public RpcResult decryptBlobEx(long cipher, long source, DataBuffer input, DataBuffer output) throws RemoteException
            {
                return blob(TRANSACTION_decryptBlobEx, cipher, source, input, output);
            }

            @Override
            public CharSequence getClientAppId() throws RemoteException
            {
                Parcel reply = call(TRANSACTION_getClientAppId, args());
                try {
                    return readCharSequence(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isRestrictedUiMode() throws RemoteException
            {
                Parcel reply = call(TRANSACTION_isRestrictedUiMode, args());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setRestrictedUiMode(boolean value) throws RemoteException
            {
                Parcel data = args();
                data.writeInt(value ? 1 : 0);
                // The reply carries no value, so it is recycled at once; call has already rethrown
                // any remote exception.
                call(TRANSACTION_setRestrictedUiMode, data).recycle();
            }

            @Override
            public long getCurrentUserId() throws RemoteException
            {
                Parcel reply = call(TRANSACTION_getCurrentUserId, args());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public RpcResult getUserInfo(long userId, UserInfo userInfo) throws RemoteException
            {
                Parcel data = args();
                data.writeLong(userId);
                return callWithOut(TRANSACTION_getUserInfo, data, null, userInfo, null);
            }

            @Override
            public void connected(String packageName) throws RemoteException
            {
                Parcel data = args();
                data.writeString(packageName);
                // connected also returns no value; only a remote exception can come back.
                call(TRANSACTION_connected, data).recycle();
            }
        }
    }
}
