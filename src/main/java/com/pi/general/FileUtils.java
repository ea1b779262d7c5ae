/*
 * Groups static file helpers. writeToFile writes a string to a new file in a folder under external
 * storage and throws IOException on failure. readAssetFile reads a raw resource or an asset as one
 * string and returns null on error. writeObjectToFile and readObjectFromFile store or load one
 * Serializable in app-private internal storage, with deleteFile and fileExists for the same names.
 * The internal-storage helpers print failures instead of throwing: a failed write can only be seen
 * by reading back, and a failed read returns null.
 */
package com.pi.general;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FileUtils {

    /**
     * Encodes with the platform default charset. The target must not already exist, because
     * getExternalFile refuses existing names.
     */
    public static void writeToFile(@NonNull final String fileName, @NonNull final String data,
                                   @NonNull final String folder) throws IOException {
        final File file = getExternalFile(fileName, folder);
        // The finally block closes the stream even when the write throws.
        final FileOutputStream fOut = new FileOutputStream(file);
        try {
            fOut.write(data.getBytes());
        } finally {
            fOut.close();
        }
    }

    private static File getExternalFile(final @NonNull String fileName, final @NonNull String folderName)
            throws IOException {
        if (!isExternalStorageWritable()) {
            throw new IOException("External storage not writable");
        }
        // For folder "logs", the directory is the external storage root followed by /logs.
        final String directory = Environment.getExternalStorageDirectory() + File.separator + folderName;
        final File file = new File(directory);
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        final String path = directory + File.separator + fileName;
        final File image = new File(path);
        // createNewFile returns false for an existing file, so an existing file is never
        // overwritten and an IOException is thrown instead.
        if (!image.createNewFile()) {
            throw new IOException("Failed to write file");
        }
        return image;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or removed storage makes writes fail.
     */
    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Nullable
    public static String readAssetFile(@NonNull final Context context, final @RawRes int resourceId) {
        try {
            final StringBuilder buf = new StringBuilder();
            final InputStream raw = context.getResources().openRawResource(resourceId);
            final BufferedReader in = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            String str;
            // readLine strips line endings and the lines are joined with no separator, so a
            // resource holding "a\nb" comes back as "ab".
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String readAssetFile(@NonNull final Context context, final @NonNull String fileName) {
        try {
            final StringBuilder buf = new StringBuilder();
            final InputStream raw = context.getAssets().open(fileName);
            final BufferedReader in = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeObjectToFile(final Context context, final Serializable object, final String filename) {
        // The old file is removed before writing. A failed write therefore leaves no file or a
        // partial one, never the previous object.
        context.deleteFile(filename);

        ObjectOutputStream objectOut = null;
        try {
            final FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            fileOut.getFD().sync();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Closing objectOut also closes the file stream beneath it. A failure while opening
            // leaves objectOut null, so nothing is closed here.
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    public static Serializable readObjectFromFile(final Context context, final String filename) {

        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        try {
            // A missing file raises FileNotFoundException, an IOException, so the method returns
            // null.
            fileIn = context.getApplicationContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            // Callers cast the result themselves. null means missing, unreadable or of an unknown
            // class, and a stored null also reads back as null.
            return (Serializable) objectIn.readObject();
        } catch (final IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (final IOException e) {
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (final IOException e) {
                }
            }
        }

        return null;
    }

    public static boolean deleteFile(final Context context, final String filename) {
        return context.deleteFile(filename);
    }

    public static boolean fileExists(final Context context, final String filename) {
        // Compares names exactly against the app's private files list, so case and any folder path
        // must match.
        final String[] files = context.fileList();
        for (final String file : files) {
            if (file.equals(filename)) {
                return true;
            }
        }
        return false;
    }


}
