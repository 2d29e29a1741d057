package ru.brivarix.ott.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.InfoMenuTabletFragment;

/**
 * Phone page of the info menu: the extra "selectView" picks the page as the tablet pane does
 * (0 about, 1 offer, 2 FAQ, 3 how to pay, 4 support); without it the about page is shown.
 */
public class InfoMenuItem extends LifecycleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_menu_item_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Fragment page;
        int title;
        switch (getIntent().getIntExtra("selectView", 0)) {
            case 1:
                page = new InfoMenuTabletFragment.OfertaFragment();
                title = R.string.imi_oferta;
                break;
            case 2:
                page = new InfoMenuTabletFragment.FaqFragment();
                title = R.string.imi_question_answer;
                break;
            case 3:
                page = new InfoMenuTabletFragment.HowToPayFragment();
                title = R.string.imi_how_to_pay;
                break;
            case 4:
                page = new InfoMenuTabletFragment.SupportInfoFragment();
                title = R.string.imi_supp;
                break;
            default:
                page = new InfoMenuTabletFragment.AboutAppFragment();
                title = R.string.imi_about_app;
                break;
        }
        setTitle(title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.info_item_fragment, page).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
