/*
 * Eleven named int identifiers with upper bits 0x7f08, declared in ascending order from fontA at
 * 0x7f0800fd to fontK at 0x7f0801b8, and not contiguous.
 */
package app.resources;

public final class FontIds
{
    public static int fontA =  0x7f0800fd;
    public static int fontB =  0x7f08013f;
    public static int fontC =  0x7f080163;
    public static int fontD =  0x7f080176;
    public static int fontE =  0x7f080178;
    public static int fontF =  0x7f080194;
    public static int fontG =  0x7f080195;
    public static int fontH =  0x7f080196;
    public static int fontI =  0x7f08019f;
    public static int fontJ =  0x7f0801a2;
    public static int fontK =  0x7f0801b8;
}
