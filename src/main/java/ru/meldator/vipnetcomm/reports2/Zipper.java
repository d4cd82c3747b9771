/*
 * Packs a list of files into one zip archive at a given path, streaming each file through one
 * shared 8 KB buffer. It is a single static call that returns a File for the archive.
 */
package ru.meldator.vipnetcomm.reports2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Zipper {
    private static final Logger L = LoggerFactory.getLogger(Zipper.class.getSimpleName());

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Each entry is named only by the file's base name, so two inputs with the same name in
     * different folders make ZipOutputStream throw. An input that cannot be opened stops the whole
     * call with an IOException, leaving a partial archive behind.
     */
    static File zipFiles(String zipFile, File... files) throws IOException {
        L.debug("zipFiles to {}", zipFile);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            byte data[] = new byte[BUFFER_SIZE];

            for (File file : files) {
                L.debug("Adding : {}", file.getAbsolutePath());

                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)) {
                    out.putNextEntry(new ZipEntry(file.getName()));

                    int count;
                    // read returns -1 at end of file. Only count bytes are written, because the
                    // final chunk is usually shorter than the buffer.
                    while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        }

        return new File(zipFile);
    }
}
