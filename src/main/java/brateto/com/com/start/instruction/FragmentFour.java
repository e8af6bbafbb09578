/*
 * Reuses FragmentOne's view and replaces only the text line in its constructor; newInstance
 * ignores its argument.
 */
package brateto.com.com.start.instruction;

/**
 * Instruction page 4 of 4.
 */
public class FragmentFour extends FragmentOne {

    public static FragmentFour newInstance(String param1) {
        return new FragmentFour();
    }

    public FragmentFour() {
        line = "Post your own picture with a few words and a category for everyone to see.";
    }
}
