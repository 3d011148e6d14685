package com.elvarix.meldetec.daonfido.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One UAF protocol message as the server sends it; only its header is read.
 */
public class FidoResponseData {

    private Header header;

    public Header getHeader() {
        return header;
    }

    public static class Header {

        private List<FidoResponseExtension> exts;

        /** A header without "exts" gives an empty list. */
        public List<FidoResponseExtension> getExts() {
            return exts == null ? new ArrayList<>() : exts;
        }
    }
}
