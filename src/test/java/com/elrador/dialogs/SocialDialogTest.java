package com.elrador.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialDialogTest {

    @Test
    public void linksMarkedNoTieneAreHiddenTheOthersOpenTheirLink() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SocialDialog dialog = new SocialDialog();
        dialog.show(activity.getSupportFragmentManager(), "social");
        activity.getSupportFragmentManager().executePendingTransactions();
        int[][] links = {{R.id.social_facebook, R.string.LINK_FACEBOOCK},
                {R.id.social_instagram, R.string.link_instagram}, {R.id.social_twitter, R.string.link_twitter}};
        for (int[] link : links) {
            View button = dialog.getDialog().findViewById(link[0]);
            String url = activity.getString(link[1]);
            if (url.equals("NO TIENE")) {
                assertEquals(View.GONE, button.getVisibility());
            } else {
                button.performClick();
                Intent opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(url, opened.getDataString());
            }
        }
    }
}
