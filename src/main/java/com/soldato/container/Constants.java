package com.soldato.container;

public class Constants {

    /** Separator between the lines of an error message. */
    public static final String NL = "\n";
}
