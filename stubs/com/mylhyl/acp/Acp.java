// Stand-in for Acp (com.mylhyl.acp): checks the requested permissions and reports on the main looper;
// it asks for nothing and shows only the options' denied message.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Acp {

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(final AcpOptions options, final AcpListener listener) {
        final List<String> denied = new ArrayList<>();
        for (String p : options.getPermissions()) {
            // Acp asks the user for each permission not yet held before it calls back. Here such a
            // permission goes straight into the denied list.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (denied.isEmpty()) {
                listener.onGranted();
                return;
            }
            if (!TextUtils.isEmpty(options.getDeniedMessage())) {
                Toast.makeText(context, options.getDeniedMessage(), Toast.LENGTH_LONG).show();
            }
            listener.onDenied(denied);
        });
    }
}
