/*
 * Fifty named int identifiers with upper sixteen bits 0x7f0a, split into an uppercase-suffixed run
 * of twenty-four fields (A through X), declared first, and a plain-letter run (A through Z)
 * declared after it. Each run ascends on its own, and together they form one ordered sequence with
 * the plain letters below: viewIdZ is 0x7f0a0238 and viewIdUpperA is 0x7f0a0239. As in the other
 * tables, the fields are mutable statics rather than constants, so they cannot label switch cases.
 */
package app.resources;

public final class ViewIdIds
{
    public static int viewIdUpperA =  0x7f0a0239;
    public static int viewIdUpperB =  0x7f0a023a;
    public static int viewIdUpperC =  0x7f0a023d;
    public static int viewIdUpperD =  0x7f0a023e;
    public static int viewIdUpperE =  0x7f0a023f;
    public static int viewIdUpperF =  0x7f0a0240;
    public static int viewIdUpperG =  0x7f0a0247;
    public static int viewIdUpperH =  0x7f0a0249;
    public static int viewIdUpperI =  0x7f0a024d;
    public static int viewIdUpperJ =  0x7f0a029a;
    public static int viewIdUpperK =  0x7f0a02ba;
    public static int viewIdUpperL =  0x7f0a02d7;
    /**
     * Dense stretches mix with jumps: viewIdUpperL at 0x7f0a02d7 and viewIdUpperM at 0x7f0a02f1
     * are 26 apart, while viewIdUpperQ through viewIdUpperV step by one.
     */
    public static int viewIdUpperM =  0x7f0a02f1;
    public static int viewIdUpperN =  0x7f0a02f2;
    public static int viewIdUpperO =  0x7f0a0336;
    public static int viewIdUpperP =  0x7f0a0337;
    public static int viewIdUpperQ =  0x7f0a0339;
    public static int viewIdUpperR =  0x7f0a033a;
    public static int viewIdUpperS =  0x7f0a033b;
    public static int viewIdUpperT =  0x7f0a033c;
    public static int viewIdUpperU =  0x7f0a033d;
    public static int viewIdUpperV =  0x7f0a033e;
    public static int viewIdUpperW =  0x7f0a034c;
    public static int viewIdUpperX =  0x7f0a0372;
    /**
     * The plain-letter run begins at viewIdA, 0x7f0a00b0, below every uppercase-suffixed field.
     */
    public static int viewIdA =  0x7f0a00b0;
    public static int viewIdB =  0x7f0a00cf;
    public static int viewIdC =  0x7f0a00d2;
    public static int viewIdD =  0x7f0a00e0;
    public static int viewIdE =  0x7f0a00eb;
    public static int viewIdF =  0x7f0a00ff;
    public static int viewIdG =  0x7f0a0101;
    public static int viewIdH =  0x7f0a0102;
    public static int viewIdI =  0x7f0a0164;
    public static int viewIdJ =  0x7f0a01c5;
    public static int viewIdK =  0x7f0a0211;
    public static int viewIdL =  0x7f0a0212;
    public static int viewIdM =  0x7f0a0213;
    public static int viewIdN =  0x7f0a0216;
    public static int viewIdO =  0x7f0a0218;
    public static int viewIdP =  0x7f0a0219;
    public static int viewIdQ =  0x7f0a021b;
    public static int viewIdR =  0x7f0a0222;
    public static int viewIdS =  0x7f0a022e;
    public static int viewIdT =  0x7f0a0230;
    public static int viewIdU =  0x7f0a0231;
    public static int viewIdV =  0x7f0a0232;
    public static int viewIdW =  0x7f0a0233;
    public static int viewIdX =  0x7f0a0236;
    public static int viewIdY =  0x7f0a0237;
    public static int viewIdZ =  0x7f0a0238;
}
