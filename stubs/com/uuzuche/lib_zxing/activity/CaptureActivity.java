// Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing): a plain screen in place of the camera QR
// scanner. It returns, as the real one does, RESULT_OK with CodeUtils.RESULT_TYPE/RESULT_STRING extras: the text it
// was given to read (the static codeToRead, or the "code" extra) at once, else what the user types and confirms.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    /** The text the next scan reads; taken once. */
    public static String codeToRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        if (code == null) {
            code = codeToRead;
        }
        codeToRead = null;
        if (code != null) {
            returnCode(code);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("QR code text");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> returnCode(input.getText().toString()));
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }

    private void returnCode(String code) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
        bundle.putString(CodeUtils.RESULT_STRING, code);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
