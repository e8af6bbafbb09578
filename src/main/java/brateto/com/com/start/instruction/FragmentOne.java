/*
 * Returns a single centred 20 sp TextView holding line as the whole fragment view, built in code
 * without a layout file. A subclass constructor assigns line after this field's initializer has
 * run, so onCreateView shows the subclass text.
 */
package brateto.com.com.start.instruction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Instruction page 1 of 4, a single line of text built in code; pages 2 to 4 change the text.
 */
public class FragmentOne extends Fragment {

    String line = "Browse posts from nearby and around the world: Group, Popular, Nearby, Latest and Have we met.";

    /**
     * param1 is ignored; every instance is built the same way.
     */
    public static FragmentOne newInstance(String param1) {
        return new FragmentOne();
    }

    public FragmentOne() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(line);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
