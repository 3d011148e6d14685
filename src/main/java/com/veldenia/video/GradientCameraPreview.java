/*
 * A FrameLayout that shows a centre-gradient image over a background of the gradient colour, with
 * an optional flat tint layer on top. Whenever the size changes, or the view is reattached with a
 * size, makeGradientOverlay builds a PNG for the current colours and size in the cache directory
 * (or reuses one already there). It decodes that PNG into _gradientBitmap and shows it in
 * _gradientView. Detaching recycles the bitmap. The colour setters only store their values, so the
 * change appears at the next rebuild.
 */
package com.veldenia.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldenia.smma.ImageContainer;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.ImageUtils;
import com.veldenia.smma.smma;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.slf4j.LoggerFactory;

public class GradientCameraPreview extends FrameLayout {
    /**
     * Also used as the view's background colour; see setGradientColor.
     */
    int _gradientColor = Color.BLACK;
    /**
     * TRANSPARENT means no tint layer is added.
     */
    int _overlayColor = Color.TRANSPARENT;
    int _centerColor = Color.TRANSPARENT;

    ImageView _gradientView;

    FrameLayout _colorOverlay;

    Bitmap _gradientBitmap;

    public GradientCameraPreview(@NonNull Context context) {
        this(context,null);
    }

    public GradientCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public GradientCameraPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Prepares the image library once per process, before ImageUtils is used in saveGradient.
        if(!smma.isInitialized)
            smma.init(context);

        _gradientView = new ImageView(getContext());
        addView(_gradientView);


    }


    protected void makeGradientOverlay(int width, int height) {


        try {
            // Gradient images are cached per colour pair and size
            String fname = String.format("gradient_0x%x_0x%x_%dx%d.png",
                    _gradientColor, _centerColor,
                    width, height);

            File directory = getContext().getCacheDir();
            File imageFile = new File(directory, fname);
            if (!imageFile.exists()) {
                saveGradient(width, height, imageFile);
            }

            // On a cache miss, saveGradient has just stored its own bitmap in _gradientBitmap, so
            // that encoded bitmap is the one recycled here before the decoded copy replaces it.
            if(_gradientBitmap != null)
                _gradientBitmap.recycle();

            _gradientBitmap = BitmapFactory.decodeFile(imageFile.toString());

            _gradientView.setImageBitmap(_gradientBitmap);

        }catch (Exception ex){
            // Any failure, such as an IOException while writing the cache file, is only logged;
            // the tint-layer step below still runs.
            LoggerFactory.getLogger(this.getClass()).error("{}",ex);
        }


        // Added after the gradient view, so this layer draws on top of it. The layer of an
        // earlier size is removed first, so only one tints the view.
        if(_overlayColor != Color.TRANSPARENT) {
            removeView(_colorOverlay);
            _colorOverlay = new FrameLayout(getContext());
            _colorOverlay.setForeground(new ColorDrawable(_overlayColor));
            addView(_colorOverlay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A view reattached at its old size gets no size change, so the gradient cleared at
        // detach is rebuilt here.
        if(getWidth() > 0 && getHeight() > 0)
            makeGradientOverlay(getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(_gradientBitmap != null)
            _gradientBitmap.recycle();

        // Clears the ImageView's bitmap right after the recycle, so the view is left without the
        // bitmap that was just recycled.
        _gradientView.setImageBitmap(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        makeGradientOverlay(w,h);
    }

    @SuppressLint("WrongThread")
    protected void saveGradient(int width, int height, File file) throws IOException {
        // Rows (height) come first here, while the bitmap takes cols as its width. The container's
        // data is copied as raw ARGB_8888, so it must hold at least 4 bytes for each of rows x
        // cols pixels.
        final ImageContainer sensoryImage = ImageUtils.makeCenterGradientImage(height, width, _gradientColor, _centerColor);
        final ImageDescriptor info = sensoryImage.getImageDescriptor();
        _gradientBitmap = Bitmap.createBitmap(info.getCols(),info.getRows(),Bitmap.Config.ARGB_8888);
        final ByteBuffer buffer = ByteBuffer.wrap(sensoryImage.getData());
        _gradientBitmap.copyPixelsFromBuffer(buffer);

        OutputStream fOut = new FileOutputStream(file);
        // For PNG the quality argument has no effect, since the format is lossless.
        _gradientBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.close();
    }

    public void setGradientColor(int color) {
        _gradientColor = color;
        // The background shows the same colour wherever the gradient image does not cover the
        // view.
        setBackgroundColor(_gradientColor);
    }

    public int getCenterColor() {
        return _centerColor;
    }

    public int getGradientColor() {
        return _gradientColor;
    }

    public int getOverlayColor() {
        return _overlayColor;
    }

    public void setCenterColor(int centerColor) {
        // Takes effect only at the next size change or reattach.
        _centerColor = centerColor;
    }

    public void setOverlayColor(int overlayColor) {
        // Takes effect only at the next size change or reattach; TRANSPARENT then adds no new tint
        // layer.
        _overlayColor = overlayColor;
    }
}
