/*
 * Reuses FragmentOne's view and replaces only the text line in its constructor; newInstance
 * ignores its argument.
 */
package brateto.com.com.start.instruction;

/**
 * Instruction page 2 of 4.
 */
public class FragmentTwo extends FragmentOne {

    public static FragmentTwo newInstance(String param1) {
        return new FragmentTwo();
    }

    public FragmentTwo() {
        line = "Double tap a photo to give it a heart, and swipe up to read and write replies.";
    }
}
