// Stand-in for the face SDK's renderscript toolkit (not served): the part of an image an operation covers.
package com.qualevik.sdk.renderscript;

public class Restriction {
    public int startX;
    public int endX;
    public int startY;
    public int endY;

    public Restriction(int startX, int endX, int startY, int endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }
}
