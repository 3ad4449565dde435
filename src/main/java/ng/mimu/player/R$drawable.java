package ng.mimu.player;

public abstract class R$drawable {
    /**
     * The field is not final, so readers load its value at run time instead of inlining it.
     */
    public static int mimuads_logo = 2131230964;
}
