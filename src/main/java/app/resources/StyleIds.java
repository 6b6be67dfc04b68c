/*
 * Twenty-six named int identifiers under upper bits 0x7f14, declared in nearly ascending order
 * from styleA at 0x7f140162 to styleZ at 0x7f1405f8.
 */
package app.resources;

public final class StyleIds
{
    public static int styleA =  0x7f140162;
    public static int styleB =  0x7f14018d;
    public static int styleC =  0x7f140300;
    public static int styleD =  0x7f140471;
    public static int styleE =  0x7f140473;
    public static int styleF =  0x7f140475;
    public static int styleG =  0x7f14047a;
    public static int styleH =  0x7f14047b;
    public static int styleI =  0x7f1404f1;
    public static int styleJ =  0x7f140524;
    public static int styleK =  0x7f140526;
    public static int styleL =  0x7f140529;
    public static int styleM =  0x7f14058c;
    public static int styleN =  0x7f140594;
    public static int styleO =  0x7f1405a0;
    /**
     * Ascending order breaks once: styleP is 0x7f1405a6 while styleQ below it is 0x7f1405a2, which
     * places styleQ numerically between styleO and styleP. Code must not assume letter order
     * equals numeric order, for example when binary-searching these values.
     */
    public static int styleP =  0x7f1405a6;
    public static int styleQ =  0x7f1405a2;
    public static int styleR =  0x7f1405ac;
    public static int styleS =  0x7f1405ad;
    public static int styleT =  0x7f1405b0;
    public static int styleU =  0x7f1405b4;
    public static int styleV =  0x7f1405b5;
    public static int styleW =  0x7f1405cd;
    public static int styleX =  0x7f1405d9;
    public static int styleY =  0x7f1405f0;
    public static int styleZ =  0x7f1405f8;
}
