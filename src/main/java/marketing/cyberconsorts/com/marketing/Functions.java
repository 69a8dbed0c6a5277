package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import marketing.cyberconsorts.com.marketing.util.Utils;

public class Functions {
	
    // Notify UI to display the message
     void displayMessageOnScreen(Context ctx, String message,String Count) {
        // Receivers must register for this exact action string to get the message and type extras.
        Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
        intent.putExtra(Config.EXTRA_MESSAGE, message);
        intent.putExtra(Config.EXTRA_TYPE, message);
        // Send Broadcast to Broadcast receiver with message
        ctx.sendBroadcast(intent);
        Log.e("Fuction", "Function");
        // The count is passed on unchanged, together with the static DashBoard.icon.
        Utils.setBadgeCount(ctx, DashBoard.icon, Count);

    }


}
