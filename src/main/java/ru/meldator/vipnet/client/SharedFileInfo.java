/*
 * Describes a shared file by name, Uri, size and last-modified time, and none of these can change
 * after construction. Both open methods go through the given Context's ContentResolver to read the
 * file. When no Uri is set, both throw FileNotFoundException.
 */
package ru.meldator.vipnet.client;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class SharedFileInfo
{
    private final String name;
    private final Uri uri;
    private final long size;
    private final long lastModified;

    public SharedFileInfo(String name,
                          Uri uri,
                          long size,
                          long lastModified)
    {
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getName()
    {
        return name;
    }

    public Uri getUri()
    {
        return uri;
    }

    public long getSize()
    {
        return size;
    }

    public long lastModified()
    {
        return lastModified;
    }

    public boolean exists()
    {
        // A file counts as existing only when it has a Uri and a non-zero modification time. A
        // time of zero means absent, even if a Uri is set.
        return uri != null && lastModified != 0L;
    }

    public ParcelFileDescriptor openFileDescriptor(Context context) throws FileNotFoundException
    {
        if (uri != null)
        {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        }
        else
        {
            // A missing Uri is reported like a missing file, so callers handle both cases with the
            // same exception.
            throw new FileNotFoundException();
        }
    }

    public InputStream openInputStream(Context context) throws FileNotFoundException
    {
        if (uri != null)
        {
            return context.getContentResolver().openInputStream(uri);
        }
        else
        {
            throw new FileNotFoundException();
        }
    }

    @Override
    public String toString()
    {
        return String.format("SharedFile(name=%s, size=%d, lastModified=%d, uri=%s)",
                name, size, lastModified, uri == null ? "null" : uri);
    }
}
