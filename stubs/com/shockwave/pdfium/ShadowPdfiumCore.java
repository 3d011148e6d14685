// Stand-in for pdfium's native library (the JNI side of PdfiumCore), bound by Robolectric as a shadow of PdfiumCore.
// It reads the page count and each page's MediaBox from the document and renders every page as a blank white sheet.
package com.shockwave.pdfium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    private static final Pattern OBJECT = Pattern.compile("obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final float[] LETTER = {612, 792};

    /** Each open document's page sizes in points, by handle; a page's handle is its document's times 1000 plus its index. */
    private static final Map<Long, List<float[]>> documents = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();

    @RealObject
    private PdfiumCore realCore;

    /** The descriptor's number can't be read on the host: the document is read from the descriptor itself. */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] data;
        // Reads the file into memory and opens it as a memory document, where the real core opens
        // the descriptor natively.
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            data = in.readAllBytes();
        }
        PdfDocument document = realCore.newDocument(data, password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // The password goes unchecked, so encrypted files open here, where the real core throws
        // PdfPasswordException.
        if (!text.startsWith("%PDF-")) {
            throw new IOException("cannot create document: not a PDF");
        }
        Matcher box = MEDIA_BOX.matcher(text);
        float[] inherited = box.find() ? size(box) : LETTER;
        List<float[]> pages = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        // Pages inside compressed object streams are missed here, though pdfium reads them.
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                Matcher own = MEDIA_BOX.matcher(object.group(1));
                pages.add(own.find() ? size(own) : inherited);
            }
        }
        long handle = handles.incrementAndGet();
        documents.put(handle, pages);
        return handle;
    }

    private static float[] size(Matcher box) {
        return new float[]{
                Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) {
        documents.remove(docPtr);
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get(docPtr).size();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        return docPtr * 1000 + pageIndex;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        float[] points = documents.get(docPtr).get(pageIndex);
        return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
    }

    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawSizeHor, int drawSizeVer, boolean renderAnnot) {
        // Fills the whole bitmap white, ignoring the offsets, draw sizes and annotation flag,
        // where pdfium draws the page's content into that region.
        new Canvas(bitmap).drawColor(Color.WHITE);
    }
}
