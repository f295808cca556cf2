/*
 * Groups int constants in a holder class whose only constructor is private, so it cannot be
 * instantiated; CODE_B equals CODE_F and CODE_D equals CODE_E.
 */
package unnamed;

public final class Constants
{
    public final static int ZERO = 0;
    public final static int CODE_B = 3210752;
    public final static int CODE_C = 11712;
    public final static int CODE_D = 3207552;
    public final static int CODE_E = 3207552;
    public final static int CODE_F = 3210752;
    public final static int CODE_G = 3424978;
    public final static int CODE_H = 3941120;
    public final static int CODE_I = 3941140;
    public final static int CODE_J = 4780311;

    private Constants() { }
}
