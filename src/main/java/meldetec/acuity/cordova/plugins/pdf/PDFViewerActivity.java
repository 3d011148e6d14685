/*
 * Viewer activity that shows the PDF file passed in its launch extras, with a styled toolbar and a
 * share menu item. onCreate reads the file, title and JSON style from the intent, deserializes the
 * style into toolbarStyle, styles the toolbar and loads the file into the PDFView.
 * onCreateOptionsMenu later tints the menu icons from that same toolbarStyle. Layouts, ids and
 * drawables are looked up by name at runtime in the application's package. The document file is
 * deleted from internal storage when the activity is destroyed.
 */
package meldetec.acuity.cordova.plugins.pdf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import meldetec.acuity.cordova.plugins.pdf.domain.ToolbarGradient;
import meldetec.acuity.cordova.plugins.pdf.domain.ToolbarStyle;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFViewerActivity extends AppCompatActivity {

    private File file = null;

    private String style = null;

    private String title = null;

    /**
     * Set while a share chooser was launched less than a second ago, so repeated taps on the share
     * item open only one chooser.
     */
    boolean hasActiveShareSession;

    /**
     * Stays the default-constructed style when no style extra is given.
     */
    ToolbarStyle toolbarStyle = new ToolbarStyle();

    private GradientDrawable createGradientFromArgs(ToolbarGradient gradient) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientHelper.getOrientationFromAngle(gradient.getAngleDegree()), gradient.getColors());

        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    private void setToolbarColour(Toolbar toolbar, ToolbarStyle toolbarStyle) {
        // A single colour is applied as a plain background. Any other count builds a linear
        // gradient, and any exception while building it falls back to a fixed colour.
        if (toolbarStyle.getGradient().getColors().length == 1) {
            toolbar.setBackgroundColor(toolbarStyle.getGradient().getColors()[0]);
        } else {
            try {
                toolbar.setBackground(createGradientFromArgs(toolbarStyle.getGradient()));
            } catch (Exception e) {
                Log.d(this.getClass().getSimpleName(), "Theme colour not found using default");
                toolbar.setBackgroundColor(Color.parseColor("#009de0"));
            }
        }
    }

    private void setToolbarTitle(TextView textView, String title, ToolbarStyle toolbarStyle) {
        // The title TextView sits inside the toolbar, so its layout params are
        // Toolbar.LayoutParams and the alignment is applied through their gravity. A text colour
        // that cannot be parsed falls back to DEFAULT_TEXT_COLOUR.
        Toolbar.LayoutParams lp = (Toolbar.LayoutParams) textView.getLayoutParams();
        lp.gravity = toolbarStyle.getAlignment();
        textView.setLayoutParams(lp);
        textView.setText(title);
        try {
            textView.setTextColor(Color.parseColor(toolbarStyle.getTextColor()));
        } catch (IllegalArgumentException e) {
            Log.d(this.getClass().getSimpleName(), "Text colour not valid using default");
            textView.setTextColor(Color.parseColor(ToolbarStyle.DEFAULT_TEXT_COLOUR));
        }
    }

    private void setupToolbar(Toolbar toolbar, String title, ToolbarStyle toolbarStyle) {
        TextView textView = toolbar.findViewById(
                getResources().getIdentifier("toolbar_title", "id",
                        getApplicationContext().getPackageName()));

        setToolbarTitle(textView, title, toolbarStyle);
        setToolbarColour(toolbar, toolbarStyle);

        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used for the back icon below.
        setSupportActionBar(toolbar);
        Drawable rawIcon = ContextCompat.getDrawable(this,
                getResources().getIdentifier("baseline_arrow_back_24", "drawable",
                        getApplicationContext().getPackageName()));
        // If the named arrow drawable cannot be loaded, its raw resource id is passed instead, and
        // the icon stays untinted.
        if (rawIcon != null) {
            Drawable icon = DrawableCompat.wrap(rawIcon);
            DrawableCompat.setTint(icon, Color.parseColor(toolbarStyle.getIconColor()));
            getSupportActionBar().setHomeAsUpIndicator(icon);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getIdentifier("baseline_arrow_back_24", "drawable",
                    getApplicationContext().getPackageName()));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("activity_pdfviewer", "layout",
                getApplicationContext().getPackageName()));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.file = (File) bundle.get(PDFHelper.PDF_DOCUMENT);
            this.style = (String) bundle.get(PDFHelper.PDF_STYLE);
            this.title = (String) bundle.get(PDFHelper.PDF_TITLE);
        }

        if (style != null) {
            try {
                JSONObject obj = new JSONObject(style);
                toolbarStyle.deserializeFromJSON(obj);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = findViewById(
                getResources().getIdentifier("toolbar", "id",
                        getApplicationContext().getPackageName()));
        // Clearing the toolbar's built-in title leaves only the custom TextView title that
        // setupToolbar fills.
        toolbar.setTitle(null);

        setupToolbar(toolbar, title, toolbarStyle);
        PDFView pdfView = findViewById(getResources().getIdentifier("pdfView", "id",
                getApplicationContext().getPackageName()));

        pdfView.fromFile(file)
                .spacing(2)
                .load();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(getResources().getIdentifier("pdf_menu", "menu",
                getApplicationContext().getPackageName()), menu);

        // Tint the menu icons

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // SRC_IN keeps each icon's shape and replaces its colours with the style's icon
                // colour.
                drawable.setColorFilter(Color.parseColor(toolbarStyle.getIconColor()), PorterDuff.Mode.SRC_IN);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.file != null) {
            // deleteFile resolves the name in the app's private files directory, which is where
            // PDFHelper wrote the document.
            deleteFile(this.file.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == getResources().getIdentifier("share_file", "id",
                getApplicationContext().getPackageName())) {
            if (!hasActiveShareSession) {
                hasActiveShareSession = true;
                PDFHelper.shareFile(this, file);
                // The flag is cleared after 1000 ms through a handler on this thread, so a second
                // tap within that time is ignored.
                new Handler().postDelayed(() -> hasActiveShareSession = false, 1000);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow finishes the viewer, and the later onDestroy removes the
            // file.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
