/*
 * Builds its layout in code: an image fills the space above a Share text button, and both use the
 * content URI passed in the "uri" string extra. Tapping Share opens a chooser for an ACTION_SEND
 * intent carrying that URI as EXTRA_STREAM.
 */
package brateto.com.botommenu.home.look;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the snapshot in the "uri" extra and shares it as image/png from the Share button.
 */
public class ActivityLook_share extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uri is final so that the click listener below can capture it.
        final Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView share_img = new ImageView(this);
        share_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        share_img.setImageURI(uri);
        // A height of 0 with weight 1 gives the image all the height left after the button has
        // been measured.
        layout.addView(share_img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView share_txt = new TextView(this);
        share_txt.setText("Share");
        share_txt.setTextSize(18);
        share_txt.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, so the button looks smaller on dense screens.
        share_txt.setPadding(24, 32, 24, 32);
        share_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share image"));
            }
        });
        layout.addView(share_txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
