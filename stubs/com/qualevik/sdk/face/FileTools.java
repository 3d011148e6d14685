// Stand-in for the face SDK (com.qualevik.sdk, not served): writes a file in the app's files folder.
package com.qualevik.sdk.face;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
    public static void write(Context context, String name, byte[] data) throws IOException {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        }
    }
}
