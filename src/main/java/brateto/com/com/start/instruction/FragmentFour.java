package brateto.com.com.start.instruction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Instruction page 4 of 4, a single line of text built in code.
 */
public class FragmentFour extends Fragment {

    public static FragmentFour newInstance(String param1) {
        return new FragmentFour();
    }

    public FragmentFour() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText("Post your own picture with a few words and a category for everyone to see.");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
