package com.elvarix.meldetec.daonfido.model;

/**
 * One entry of a UAF message header's "exts" list.
 */
public class FidoResponseExtension {

    private String id;
    private String data;

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
