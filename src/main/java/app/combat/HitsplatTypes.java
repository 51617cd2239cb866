package app.combat;

/**
 * The kinds of amount that the floating texts show, by id. The kinds 3 and 5
 * count in tenths. Their names are made-up words.
 */
public final class HitsplatTypes {
    /**
     * Indexed by kind id, 0 to 5. Kinds 3 (Exil) and 5 (Boxil) count in tenths.
     */
    public static final String[] names = { "Dask", "Brell", "Pove", "Exil", "Heff", "Boxil" };
}
