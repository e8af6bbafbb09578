package brateto.com.com.start.instruction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Instruction page 2 of 4, a single line of text built in code.
 */
public class FragmentTwo extends Fragment {

    public static FragmentTwo newInstance(String param1) {
        return new FragmentTwo();
    }

    public FragmentTwo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText("Double tap a photo to give it a heart, and swipe up to read and write replies.");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
