package ru.brivarix.ott.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ru.brivarix.ott.R;

/**
 * Shows the offer (the service's terms). Accepting returns RESULT_OK; leaving by Back returns
 * RESULT_CANCELED, after which the login screen unchecks its offer box.
 */
public class OfertaActivity extends LifecycleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oferta_layout);
        setTitle(R.string.imi_oferta);
        // Only this button sets a result. Leaving any other way keeps Activity's default
        // RESULT_CANCELED.
        findViewById(R.id.btn_oferta_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
