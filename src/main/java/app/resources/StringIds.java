/*
 * Twenty-eight named int identifiers under upper bits 0x7f13. The two uppercase-suffixed fields
 * are declared first yet hold the highest values, while the plain letters ascend from stringA at
 * 0x7f130024 to stringZ at 0x7f1301de.
 */
package app.resources;

public final class StringIds
{
    /**
     * stringUpperA at 0x7f1301ee sits 16 above stringZ, and stringUpperB at 0x7f130201 is the
     * largest value in the class.
     */
    public static int stringUpperA =  0x7f1301ee;
    public static int stringUpperB =  0x7f130201;
    public static int stringA =  0x7f130024;
    public static int stringB =  0x7f130026;
    public static int stringC =  0x7f130028;
    public static int stringD =  0x7f130051;
    public static int stringE =  0x7f130052;
    public static int stringF =  0x7f130053;
    public static int stringG =  0x7f130054;
    public static int stringH =  0x7f130098;
    public static int stringI =  0x7f13009a;
    public static int stringJ =  0x7f1301a9;
    public static int stringK =  0x7f1301b2;
    public static int stringL =  0x7f1301b3;
    public static int stringM =  0x7f1301b4;
    public static int stringN =  0x7f1301b5;
    public static int stringO =  0x7f1301c2;
    public static int stringP =  0x7f1301c3;
    public static int stringQ =  0x7f1301c8;
    public static int stringR =  0x7f1301c9;
    public static int stringS =  0x7f1301cb;
    public static int stringT =  0x7f1301cc;
    public static int stringU =  0x7f1301d3;
    public static int stringV =  0x7f1301da;
    public static int stringW =  0x7f1301db;
    public static int stringX =  0x7f1301dc;
    public static int stringY =  0x7f1301dd;
    public static int stringZ =  0x7f1301de;
}
