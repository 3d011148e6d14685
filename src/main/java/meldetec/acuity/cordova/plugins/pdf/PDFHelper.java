package meldetec.acuity.cordova.plugins.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFHelper {

    /**
     * Constant used to pass the PDF document to the PDF viewer activity.
     */
    public static String PDF_DOCUMENT = "statement";

    /**
     * Constant used to pass the style from JS to the PDF viewer activity.
     */
    public static String PDF_STYLE = "style";

    /**
     * Constant used to pass the title to the PDF viewer activity.
     */
    public static String PDF_TITLE = "title";

    @NonNull
    public static File createPdfFileFromBase64(Context context, String base64EncodedString, String fileName) {
        fileName = fileName + ".pdf";
        try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fileOutputStream.write(Base64.decode(base64EncodedString, Base64.DEFAULT));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // openFileOutput writes into getFilesDir, so this File is the one just written.
        return new File(context.getFilesDir(), fileName);
    }

    public static void shareFile(Context context, File generatedFile) {
        // The authority must match a FileProvider declared as "<package>.fileprovider" whose paths
        // cover the files dir. Otherwise getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", generatedFile);

        // The read grant lets the chosen app open the content URI without storage permission.
        Intent intent = new ShareCompat.IntentBuilder(context)
                .setType("application/pdf")
                .setStream(fileUri)
                .setChooserTitle("Share file")
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }
}
