/*
 * Reuses FragmentOne's view and replaces only the text line in its constructor; newInstance
 * ignores its argument.
 */
package brateto.com.com.start.instruction;

/**
 * Instruction page 3 of 4.
 */
public class FragmentThree extends FragmentOne {

    public static FragmentThree newInstance(String param1) {
        return new FragmentThree();
    }

    public FragmentThree() {
        line = "Start a private chat with the author of a post or with someone who replied.";
    }
}
