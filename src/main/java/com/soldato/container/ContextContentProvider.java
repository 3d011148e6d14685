package com.soldato.container;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created by the platform before Application.onCreate; keeps the application context for the
 * container. It serves no data.
 */
public class ContextContentProvider extends ContentProvider {

    private static Context applicationContext;

    /**
     * The context kept by onCreate, else the process's Application (for hosts that create no
     * manifest providers before the Application starts).
     */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return applicationContext;
    }

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            applicationContext = getContext().getApplicationContext();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
