package brateto.com.com.start.instruction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Instruction page 3 of 4, a single line of text built in code.
 */
public class FragmentThree extends Fragment {

    public static FragmentThree newInstance(String param1) {
        return new FragmentThree();
    }

    public FragmentThree() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText("Start a private chat with the author of a post or with someone who replied.");
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
