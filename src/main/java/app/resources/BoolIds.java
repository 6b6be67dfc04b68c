/*
 * Ten named int identifiers sharing upper bits 0x7f06, declared in ascending order; like the other
 * tables they are mutable static fields, not constants.
 */
package app.resources;

public final class BoolIds
{
    public static int boolA =  0x7f06008a;
    public static int boolB =  0x7f06008e;
    public static int boolC =  0x7f06008f;
    public static int boolD =  0x7f060090;
    public static int boolE =  0x7f060091;
    public static int boolF =  0x7f0603f3;
    public static int boolG =  0x7f060420;
    public static int boolH =  0x7f06043b;
    public static int boolI =  0x7f06043c;
    public static int boolJ =  0x7f06043f;
}
