/*
 * Shows the caption text passed in the "caption" intent extra. The copy button puts the displayed
 * text on the clipboard. The close button goes back, with a stay/slide_down exit animation.
 */
package inst.savestoryig.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import inst.savestoryig.R;

public class DescriptionAcivity extends Activity {

    TextView txtCopy, txtClose, txtCaption;

    String strCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This lets the window lay out beyond the screen bounds, under the system bars. It is
            // applied only from KitKat onward.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_description);

        // The value is null when the extra is absent; TextView then shows empty text.
        strCaption = getIntent().getStringExtra("caption");

        txtClose = findViewById(R.id.txt_close);
        txtCaption = findViewById(R.id.txtCaption);
        txtCopy = findViewById(R.id.txt_copy);

        txtCaption.setText(strCaption);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        txtCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);

                // The copy takes the text now in the view, not strCaption, and labels the clip
                // "Caption".
                ClipData clip = ClipData.newPlainText("Caption", txtCaption.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(DescriptionAcivity.this, "Caption Copied", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit animation is set after finish, so it applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
