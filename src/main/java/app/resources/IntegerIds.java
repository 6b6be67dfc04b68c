/*
 * Three ascending, non-consecutive identifiers under upper bits 0x7f0b.
 */
package app.resources;

public final class IntegerIds
{
    public static int integerA =  0x7f0b0002;
    public static int integerB =  0x7f0b0031;
    public static int integerC =  0x7f0b003f;
}
