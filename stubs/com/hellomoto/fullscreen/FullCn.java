/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves. It is a plain
 * MIDP Canvas: full-screen mode, double buffering and key callbacks all come from
 * javax.microedition.lcdui.Canvas.
 */
package com.hellomoto.fullscreen;

public abstract class FullCn extends javax.microedition.lcdui.Canvas {}
