/*
 * Static helpers that launch other activities: the store page for a package, the splash screen as
 * a fresh task, and an email composer with a subject and body.
 */
package com.telvatro.radiolite.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.SplashScreenActivity;

public class ActivityUtil {

    public static void openPlayStore(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            context.startActivity(rateIntentForUrl("market://details?id", packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(rateIntentForUrl("https://play.google.com/store/apps/details?id", packageName));
        }
    }

    private static Intent rateIntentForUrl(String serverUrl, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s=%s", serverUrl, packageName)));

        // NO_HISTORY keeps the store page out of the back stack, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        intent.addFlags(flags);
        return intent;
    }

    public static void navigateToSplashScreen(Context activityContext) {
        Intent intent = new Intent(activityContext, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together with NEW_TASK, CLEAR_TASK removes every existing activity in the task, so the
        // splash screen becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityContext.startActivity(intent);
    }

    public static void emailWithSub(Context activityContext, String title, String body){
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The mailto selector limits the choice to email apps, while the ACTION_SEND intent
        // carries the recipient, subject and body.
        emailIntent.setSelector(selectorIntent);

        Intent finalIntent = Intent.createChooser(emailIntent, activityContext.getString(R.string.send_via));
        // Starting only when something resolves avoids ActivityNotFoundException; when no app can
        // handle the intent, the call does nothing.
        if (finalIntent.resolveActivity(activityContext.getPackageManager()) != null) {
            activityContext.startActivity(finalIntent);
        }
    }


}
