package com.lanlador.animbackgroundchanger;

import android.graphics.Color;

public class NativeInterface {

    static {
        // Runs at class initialisation, so a missing library fails on first use of this class.
        System.loadLibrary("native-lib");
    }

    public int[] processImage(int[] sourceData,int a,int b,int c,int d,String s) {
        // Always passes red and a threshold of 0.
        return gettingTransparent(sourceData,a,b,c,d,Color.RED,0,s);
    }

    public native int[] gettingTransparent(int[] sourceData, int a, int b, int c, int d, int color, int threshold,String s);
}
