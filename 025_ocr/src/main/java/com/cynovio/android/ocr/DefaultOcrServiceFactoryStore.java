/*
 * Keeps OCR service factories in a map keyed by each service class's canonical name. get returns
 * the factory that put last stored for that name, or null when none was stored;
 * CynoVioOcrServices.create turns that null into an IllegalStateException.
 */
package com.cynovio.android.ocr;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

class DefaultOcrServiceFactoryStore implements OcrServiceFactoryStore {
    private final HashMap<String, OcrServiceFactory<?>> factories;

    DefaultOcrServiceFactoryStore() {
        this.factories = new HashMap<>();
    }

    @Nullable
    @MainThread
    @Override
    public <T extends OcrService> OcrServiceFactory<T> get(@NonNull Class<T> serviceClass) {
        // Local and anonymous classes have no canonical name, so both get and put reject them
        // instead of sharing a null key.
        String name = serviceClass.getCanonicalName();
        if (name != null) {
            @SuppressWarnings("unchecked")
            OcrServiceFactory<T> factory = (OcrServiceFactory<T>) factories.get(name);
            return factory;
        }
        throw new IllegalArgumentException("Local and anonymous classes can not be OcrService");
    }

    @MainThread
    @Override
    public <T extends OcrService> void put(@NonNull Class<T> serviceClass, @NonNull OcrServiceFactory<T> factory) {
        String name = serviceClass.getCanonicalName();
        if (name != null) {
            factories.put(name, factory);
        } else {
            throw new IllegalArgumentException("Local and anonymous classes can not be OcrService");
        }
    }
}
