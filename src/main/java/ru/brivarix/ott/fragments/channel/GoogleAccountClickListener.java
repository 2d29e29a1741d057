/*
 * Continue-button handler of the billing error dialog that opens the add-Google-account screen
 * through AppUtils with the stored context.
 */
package ru.brivarix.ott.fragments.channel;

import android.content.Context;
import android.view.View;

import ru.brivarix.ott.AppUtils;

final class GoogleAccountClickListener implements View.OnClickListener {

    private Context context;

    GoogleAccountClickListener(ChannelInfoFragment channelinfofragment, Context context) {
        this.context = context;
    }

    public final void onClick(View view) {
        AppUtils.openAddGoogleAccount(context);
    }
}
