package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.file.AppendableObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File for storing objects.
 *
 * @param <T> The object type.
 */
public class ObjectsFile<T> extends File {
    /**
     * File is Serializable, so this subclass fixes its own stream version id.
     */
    private static final long serialVersionUID = -7992264512187863921L;

    /**
     * Cached data.
     */
    @Nullable
    private List<T> mCachedObjects;

    /**
     * Creates a {@link ObjectsFile} instance with the given path.
     *
     * @param path The file path.
     */
    public ObjectsFile(@NonNull String path) {
        super(path);
    }

    /**
     * Creates a {@link ObjectsFile} instance with an existing file.
     *
     * @param file The file.
     */
    public ObjectsFile(@NonNull File file) {
        // The path is resolved to an absolute path once, at construction, so later changes of the
        // working directory do not move this file.
        super(file.getAbsolutePath());
    }

    /**
     * Read object list from the file.
     *
     * @return The object list.
     * @throws IOException            An error has occurred during reading.
     * @throws ClassNotFoundException Unable to find class of objects from the log file.
     */
    @NonNull
    private List<T> readObjects() throws IOException, ClassNotFoundException {
        List<T> objects = new ArrayList<>();

        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            fileInputStream = new FileInputStream(this);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // The ObjectInputStream constructor reads the stream header, so an empty file throws
            // EOFException here and yields an empty list. A missing file throws
            // FileNotFoundException, which propagates.
            objectInputStream = new ObjectInputStream(bufferedInputStream);

            // No count is stored, so the loop stops only at EOFException. Any other IOException or
            // ClassNotFoundException propagates after the streams are closed.
            while (true) {
                @SuppressWarnings("unchecked")
                T object = (T) objectInputStream.readObject();
                objects.add(object);
            }
        } catch (EOFException e) {
            // Reached the end of the file.
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return objects;
    }

    /**
     * Write object list to the file.
     *
     * @param objects The object list.
     * @param append  Append a object to the file if {@code true}, otherwise overwrite the object to file.
     * @throws IOException An error has occurred during writing.
     */
    private void writeObjects(@NonNull List<T> objects, boolean append) throws IOException {
        FileOutputStream fileOutputStream = null;
        OutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // readObjects opens one ObjectInputStream for the whole file, and a second stream
            // header in the middle would not read back. For that reason, appending goes through
            // AppendableObjectOutputStream. A missing file always takes the overwrite path, which
            // writes a fresh header.
            if (exists() && append) {
                fileOutputStream = new FileOutputStream(this, true);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new AppendableObjectOutputStream(bufferedOutputStream);
            } else {
                fileOutputStream = new FileOutputStream(this, false);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
            }

            for (T object : objects) {
                objectOutputStream.writeObject(object);
            }
            objectOutputStream.flush();
        } finally {
            // Closing the outermost stream first flushes the buffered bytes into the file before
            // the underlying streams are closed.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the object list in this file.
     *
     * @return The object list.
     * @throws IOException            If an I/O error occurred.
     * @throws ClassNotFoundException Unable to find class of objects from the log file.
     */
    @NonNull
    public List<T> getObjects() throws IOException, ClassNotFoundException {
        // The cached list itself is returned, not a copy. It is read from disk at most once per
        // instance, so writes made through other instances are not seen.
        if (mCachedObjects != null) {
            return mCachedObjects;
        }

        mCachedObjects = readObjects();
        return mCachedObjects;
    }

    /**
     * Save the objects to the file.
     *
     * @param objects The objects.
     * @param append  Append object to existing file, or overwrite object to file.
     * @throws IOException            An error has occurred during writing.
     * @throws ClassNotFoundException Unable to find class of objects from the log file.
     */
    public void saveObjects(@NonNull List<T> objects, boolean append) throws IOException, ClassNotFoundException {
        // The cache must reflect the whole file before appending; otherwise it would afterwards
        // hold only the new objects. This read is also why the method declares
        // ClassNotFoundException.
        if (mCachedObjects == null) {
            if (exists() && append) {
                mCachedObjects = readObjects();
            } else {
                mCachedObjects = new ArrayList<>();
            }
        } else if (!append) {
            mCachedObjects.clear();
        }

        // The cache gains the new objects only after the write returns without throwing.
        writeObjects(objects, append);
        mCachedObjects.addAll(objects);
    }
}
