package mp.com.acceptortools.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts a Skype call to the help desk, or the store page of Skype when it is not installed.
 */
public class SkypeService {

    private static final String SKYPE_PACKAGE = "com.skype.raider";

    private final String mSkypeUri;

    public SkypeService(String skypeUri) {
        mSkypeUri = skypeUri;
    }

    public void initiateSkypeUri(Context context) {
        Uri uri;
        try {
            context.getPackageManager().getPackageInfo(SKYPE_PACKAGE, 0);
            uri = Uri.parse(mSkypeUri);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse("market://details?id=" + SKYPE_PACKAGE);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
