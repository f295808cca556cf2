/*
 * Declares ZERO and twelve distinct named int codes in a holder class with a private constructor.
 * They are compile-time constants, so code using them inlines the numbers and must be recompiled
 * after any change.
 */
package unnamed;

public final class TypeCodes
{
    public final static int ZERO = 0;
    public final static int CODE_B = 2059957;
    public final static int CODE_C = 2059958;
    public final static int CODE_D = 2059959;
    public final static int CODE_E = 4943543;
    public final static int CODE_F = 2059960;
    public final static int CODE_G = 3207605;
    public final static int CODE_H = 3207608;
    public final static int CODE_I = 3216068;
    public final static int CODE_J = 4264644;
    public final static int CODE_K = 4804789;
    public final static int CODE_L = 4804790;
    public final static int CODE_M = 5054594;

    private TypeCodes() { }
}
