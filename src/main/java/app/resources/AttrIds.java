/*
 * Holds fifty-five named int identifiers as public static fields with no methods, so callers read
 * them by name. Every value shares the upper sixteen bits 0x7f04, and no other class here uses
 * those bits, so an id from this class never equals one from another. The fields are not final, so
 * they are not compile-time constants: readers get the current value at run time, any code can
 * reassign it, and none can serve as a switch case label.
 */
package app.resources;

public final class AttrIds
{
    /**
     * The uppercase-suffixed run sits numerically above all plain-letter fields: attrZ is
     * 0x7f04039f, which is below attrUpperA at 0x7f0403b6.
     */
    public static int attrUpperA =  0x7f0403b6;
    public static int attrUpperB =  0x7f0403c4;
    public static int attrUpperC =  0x7f0403c7;
    public static int attrUpperD =  0x7f0403c8;
    public static int attrUpperE =  0x7f0403ca;
    public static int attrUpperF =  0x7f0403cb;
    public static int attrUpperG =  0x7f0403cc;
    public static int attrUpperH =  0x7f0403cd;
    public static int attrUpperI =  0x7f0403ce;
    public static int attrUpperJ =  0x7f0403d2;
    public static int attrUpperK =  0x7f0403d3;
    public static int attrUpperL =  0x7f0403d4;
    public static int attrUpperM =  0x7f0403d6;
    public static int attrUpperN =  0x7f0403da;
    public static int attrUpperO =  0x7f0403ea;
    public static int attrUpperP =  0x7f0403fb;
    /**
     * Gaps between neighbours vary: attrUpperQ minus attrUpperP is 0x484 - 0x3fb = 137, so no id
     * can be derived from another by adding an offset.
     */
    public static int attrUpperQ =  0x7f040484;
    public static int attrUpperR =  0x7f04048f;
    public static int attrUpperS =  0x7f0404b2;
    public static int attrUpperT =  0x7f0404cd;
    public static int attrUpperU =  0x7f0404ce;
    public static int attrUpperV =  0x7f0404cf;
    public static int attrUpperW =  0x7f0404d0;
    public static int attrUpperX =  0x7f0404d1;
    public static int attrUpperY =  0x7f0404d2;
    public static int attrUpperZ =  0x7f0404d3;
    public static int attrA =  0x7f04003a;
    /**
     * attrA0 at 0x7f040537 is higher than attrUpperZ, even though it is declared among the plain
     * letters.
     */
    public static int attrA0 =  0x7f040537;
    public static int attrB =  0x7f04008b;
    public static int attrB0 =  0x7f040559;
    public static int attrC =  0x7f04008d;
    public static int attrC0 =  0x7f0405e0;
    public static int attrD =  0x7f0400e3;
    public static int attrE =  0x7f040125;
    public static int attrF =  0x7f040127;
    public static int attrG =  0x7f040135;
    public static int attrH =  0x7f04013c;
    public static int attrI =  0x7f040181;
    public static int attrJ =  0x7f0401d1;
    public static int attrK =  0x7f0401d2;
    public static int attrL =  0x7f0401d3;
    public static int attrM =  0x7f0401d5;
    public static int attrN =  0x7f040230;
    public static int attrO =  0x7f0402b6;
    public static int attrP =  0x7f0402b7;
    public static int attrQ =  0x7f040371;
    public static int attrR =  0x7f040372;
    public static int attrS =  0x7f040374;
    public static int attrT =  0x7f040375;
    public static int attrU =  0x7f040383;
    public static int attrV =  0x7f040389;
    public static int attrW =  0x7f04038b;
    public static int attrX =  0x7f04038e;
    public static int attrY =  0x7f040398;
    public static int attrZ =  0x7f04039f;
}
