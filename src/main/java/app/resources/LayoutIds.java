/*
 * Twenty named int identifiers under upper bits 0x7f0d, declared in ascending order from layoutA
 * at 0x7f0d0026 to layoutT at 0x7f0d0109.
 */
package app.resources;

public final class LayoutIds
{
    public static int layoutA =  0x7f0d0026;
    public static int layoutB =  0x7f0d0031;
    public static int layoutC =  0x7f0d0032;
    public static int layoutD =  0x7f0d0033;
    public static int layoutE =  0x7f0d0088;
    public static int layoutF =  0x7f0d0094;
    public static int layoutG =  0x7f0d0095;
    public static int layoutH =  0x7f0d0096;
    public static int layoutI =  0x7f0d0098;
    public static int layoutJ =  0x7f0d0099;
    public static int layoutK =  0x7f0d009a;
    /**
     * Spacing is sparse in places and dense in others: layoutK at 0x7f0d009a is followed by
     * layoutL at 0x7f0d00f9, a gap of 95, while layoutL to layoutN step by one.
     */
    public static int layoutL =  0x7f0d00f9;
    public static int layoutM =  0x7f0d00fa;
    public static int layoutN =  0x7f0d00fb;
    public static int layoutO =  0x7f0d00fd;
    public static int layoutP =  0x7f0d00ff;
    public static int layoutQ =  0x7f0d0102;
    public static int layoutR =  0x7f0d0103;
    public static int layoutS =  0x7f0d0108;
    public static int layoutT =  0x7f0d0109;
}
