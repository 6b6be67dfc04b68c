/*
 * Four consecutive identifiers, 0x7f020024 through 0x7f020027, under upper bits 0x7f02.
 */
package app.resources;

public final class DrawableIds
{
    public static int drawableA =  0x7f020024;
    public static int drawableB =  0x7f020025;
    public static int drawableC =  0x7f020026;
    public static int drawableD =  0x7f020027;
}
