package app.resource;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for math operations.
 */
public class MathUtils {

    /**
     * Generates a random integer in [0, max].
     *
     * @param max maximum value
     * @return random int in [0, max]
     */
    public static int randomInt(int max) {
        return (int) (Math.random() * (max + 1));
    }

    /**
     * Checks if the array contains duplicates.
     *
     * @param array integers to check
     * @return true if duplicates exist
     */
    public static boolean hasDuplicates(int[] array) {
        Set<Integer> set = new HashSet<>();
        for (int i : array) {
            if (set.contains(i)) {
                return true;
            }
            set.add(i);
        }
        return false;
    }

    /**
     * Checks if the array contains a value.
     *
     * @param array   array to check
     * @param element element to find
     * @return true if element found
     */
    public static boolean contains(int[] array, int element) {
        for (int i : array) {
            if (i == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates a value between {@code v1} and {@code v2} using proportion {@code prop} ([0,1]).
     *
     * @param v1   start value
     * @param v2   end value
     * @param prop proportion
     * @return linearly interpolated value
     */
    public static float lerp(float v1, float v2, float prop) {
        return (1.0f - prop) * v1 + prop * v2;
    }

    /**
     * Reverses an integer array in place.
     *
     * @param array array to reverse
     * @return the reversed array
     */
    public static int[] reverseArray(int[] array) {
        int left = 0;
        int right = array.length - 1;

        while (left < right) {
            int temp = array[left];
            array[left++] = array[right];
            array[right--] = temp;
        }

        return array;
    }
}
