/*
 * Shows a long toast listing the unknown processes carried in an "alarm" broadcast. The integer
 * count extra sets how many indexed string extras are read and joined. Any other action, or a
 * count of zero or less, shows nothing.
 */
package com.soldevia.security.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class UnknownProcessesListReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent recIntent) {
        String action = recIntent.getAction();

        boolean noUnknownProcessesRunning = true;
        StringBuilder strBuilder = new StringBuilder();
        // Set this action for recurring alarm
        if ("alarm".equals(action)) {
            Bundle extra = recIntent.getExtras();
            int unknownProcessSize = extra.getInt("TotalUnknownProcessesRunning");
            if (unknownProcessSize > 0) {
                noUnknownProcessesRunning = false;
            }
            // reads every entry, one per index
            for (int index = 0; index < unknownProcessSize; index++) {
                // Entries are appended with no separator. A missing index adds "null" to the text.
                strBuilder.append(extra.getString("UnknownProcessRunning" + index));
            }
        }
        if (!noUnknownProcessesRunning) {
            Toast.makeText(context, strBuilder.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
