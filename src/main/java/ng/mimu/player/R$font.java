package ng.mimu.player;

public abstract class R$font {
    /**
     * Both font fields are non-final, so callers read their values at run time.
     */
    public static int jetbrains_mono = 2131296256;

    public static int plus_jakarta_sans = 2131296257;
}
