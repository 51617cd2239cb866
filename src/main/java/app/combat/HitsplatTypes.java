package app.combat;

/**
 * The kinds of amount that the floating texts show, by id. The experience
 * kinds (3 and 5) count in tenths.
 */
public final class HitsplatTypes {
    public static final String[] names = { "Damage", "Block", "Poison", "Experience", "Heal", "Bonus experience" };
}
