/*
 * Holds sixty-seven named int identifiers, each with upper sixteen bits 0x7f07, in three ascending
 * runs: plain letters lowest, uppercase-suffixed letters next, and zero-suffixed letters highest.
 * The runs meet exactly: dimenZ is 0x7f07033a and dimenUpperA is 0x7f07033b, one apart. The plain
 * and zero-suffixed fields are declared interleaved, so source order is not numeric order, and
 * code that needs the values sorted must sort them rather than rely on position.
 */
package app.resources;

public final class DimenIds
{
    public static int dimenUpperA =  0x7f07033b;
    public static int dimenUpperB =  0x7f070341;
    public static int dimenUpperC =  0x7f070344;
    public static int dimenUpperD =  0x7f070349;
    public static int dimenUpperE =  0x7f07034a;
    public static int dimenUpperF =  0x7f07034b;
    public static int dimenUpperG =  0x7f07034c;
    public static int dimenUpperH =  0x7f07034d;
    public static int dimenUpperI =  0x7f07034e;
    public static int dimenUpperJ =  0x7f07034f;
    public static int dimenUpperK =  0x7f070350;
    public static int dimenUpperL =  0x7f070351;
    public static int dimenUpperM =  0x7f070352;
    public static int dimenUpperN =  0x7f070357;
    public static int dimenUpperO =  0x7f070358;
    /**
     * The uppercase run jumps here from dimenUpperO at 0x7f070358 to dimenUpperP at 0x7f0703e7, a
     * gap of 143, so its members are not consecutive.
     */
    public static int dimenUpperP =  0x7f0703e7;
    public static int dimenUpperQ =  0x7f0703e8;
    public static int dimenUpperR =  0x7f0703e9;
    public static int dimenUpperS =  0x7f0703ea;
    public static int dimenUpperT =  0x7f0703f5;
    public static int dimenUpperU =  0x7f070415;
    public static int dimenUpperV =  0x7f070416;
    public static int dimenUpperW =  0x7f070418;
    public static int dimenUpperX =  0x7f07041c;
    public static int dimenUpperY =  0x7f07041d;
    public static int dimenUpperZ =  0x7f07041e;
    public static int dimenA =  0x7f070065;
    /**
     * Each zero-suffixed field pairs with the plain letter above it by name but not by value:
     * dimenA is 0x7f070065 while dimenA0 is 0x7f07042a, above dimenUpperZ at 0x7f07041e.
     */
    public static int dimenA0 =  0x7f07042a;
    public static int dimenB =  0x7f070074;
    public static int dimenB0 =  0x7f07042b;
    public static int dimenC =  0x7f070078;
    public static int dimenC0 =  0x7f07042c;
    public static int dimenD =  0x7f070079;
    public static int dimenD0 =  0x7f07042d;
    public static int dimenE =  0x7f07007e;
    public static int dimenE0 =  0x7f07042e;
    public static int dimenF =  0x7f07008d;
    public static int dimenF0 =  0x7f070443;
    public static int dimenG =  0x7f07008e;
    public static int dimenG0 =  0x7f070445;
    public static int dimenH =  0x7f070094;
    public static int dimenH0 =  0x7f070457;
    public static int dimenI =  0x7f0700cd;
    public static int dimenI0 =  0x7f070462;
    public static int dimenJ =  0x7f0700ce;
    public static int dimenJ0 =  0x7f070484;
    public static int dimenK =  0x7f0700d1;
    public static int dimenK0 =  0x7f070491;
    public static int dimenL =  0x7f0700d2;
    public static int dimenL0 =  0x7f07049e;
    public static int dimenM =  0x7f0700d3;
    public static int dimenM0 =  0x7f07049f;
    public static int dimenN =  0x7f0700ec;
    public static int dimenN0 =  0x7f0704a0;
    public static int dimenO =  0x7f0700f3;
    public static int dimenO0 =  0x7f0704a1;
    public static int dimenP =  0x7f070110;
    public static int dimenQ =  0x7f070112;
    public static int dimenR =  0x7f070114;
    public static int dimenS =  0x7f070115;
    public static int dimenT =  0x7f0701e3;
    public static int dimenU =  0x7f070299;
    public static int dimenV =  0x7f0702c9;
    public static int dimenW =  0x7f0702ca;
    public static int dimenX =  0x7f0702d1;
    public static int dimenY =  0x7f070339;
    public static int dimenZ =  0x7f07033a;
}
