/*
 * Java bridge to a JNI library loaded on first use of the class; processImage forwards to the
 * native gettingTransparent with Color.RED and a threshold of 0 fixed.
 */
package com.lanlador.animbackgroundchanger;

import android.graphics.Color;

public class NativeInterface {

    static {
        System.loadLibrary("native-lib");
    }

    public int[] processImage(int[] sourceData,int red,int green,int blue,int tolerance,String nativeArgument) {
        return gettingTransparent(sourceData,red,green,blue,tolerance,Color.RED,0,nativeArgument);
    }

    public native int[] gettingTransparent(int[] sourceData, int red, int green, int blue, int tolerance, int color, int threshold,String nativeArgument);
}
