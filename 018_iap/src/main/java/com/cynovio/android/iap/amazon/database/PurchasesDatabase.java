/*
 * An abstract SQLiteOpenHelper that also serves as a factory for the reservation and
 * purchase-status DAOs.
 */
package com.cynovio.android.iap.amazon.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public abstract class PurchasesDatabase extends SQLiteOpenHelper {
    public PurchasesDatabase(@Nullable Context context, @Nullable String name, int version) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context, name, null, version);
    }

    public abstract ReservationDao createReservationDao();
    public abstract PurchaseStatusDao createPurchaseStatusDao();
}
