/*
 * A FileProvider whose opened files are temporary. openFile wraps the descriptor from
 * FileProvider, and when that wrapper is written into a Parcel, this provider deletes the file
 * behind the Uri. getAuthority builds the authority from the package name and a fixed suffix, and
 * callers use it to build Uris for this provider.
 */
package ru.meldator.vipnet.client;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Провайдер временных файлов.
 *
 * Файл удаляется после передачи его дескриптора через Parcel.
 */
public class DstFileProvider extends FileProvider
{
    private static final Logger L = LoggerFactory.getLogger(DstFileProvider.class);

    /**
     * Получить имя авторизации DstFileProvider
     */
    public static String getAuthority(Context targetContext)
    {
        return targetContext.getPackageName() + ".dstProvider";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        ParcelFileDescriptor pfd = super.openFile(uri, mode);

        ParcelFileDescriptorWrapper pfdw = new ParcelFileDescriptorWrapper(uri, pfd);
        // The provider is set after construction. A wrapper without one still writes its
        // descriptor but deletes nothing.
        pfdw.setProvider(this);

        return pfdw;
    }

    private static class ParcelFileDescriptorWrapper extends ParcelFileDescriptor
    {
        private Uri uri;
        private DstFileProvider provider;

        public ParcelFileDescriptorWrapper(Uri uri, ParcelFileDescriptor pfd)
        {
            super(pfd);
            this.uri = uri;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // The descriptor is written before the delete, so the receiver gets an already open
            // descriptor even though the file's path is then removed.
            super.writeToParcel(out, flags);

            L.debug("Removing temporary file: {}", uri);
            // Copied to a local so the null check and the delete call use the same reference.
            DstFileProvider prov = provider;
            if (prov != null)
            {
                prov.delete(uri, null, null);
            }
        }

        public void setProvider(DstFileProvider prov)
        {
            provider = prov;
        }

        public static final Parcelable.Creator<ParcelFileDescriptorWrapper> CREATOR = new Parcelable.Creator<ParcelFileDescriptorWrapper>()
        {
            public ParcelFileDescriptorWrapper createFromParcel(Parcel in)
            {
                Uri uri = Uri.CREATOR.createFromParcel(in);
                ParcelFileDescriptor pfd = ParcelFileDescriptor.CREATOR.createFromParcel(in);
                // A wrapper built here has no provider set, so writing it to a Parcel again
                // deletes nothing.
                return new ParcelFileDescriptorWrapper(uri, pfd);
            }

            public ParcelFileDescriptorWrapper[] newArray(int size)
            {
                return new ParcelFileDescriptorWrapper[size];
            }
        };
    }
}
