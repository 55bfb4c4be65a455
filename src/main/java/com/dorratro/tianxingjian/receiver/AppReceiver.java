/*
 * Logs package install, replace and remove broadcasts to standard output, printing each package's
 * data string; it takes no other action.
 */
package com.dorratro.tianxingjian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // An action other than these three matches no branch, so nothing is printed.
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
            System.out.println("app intsall success");
            String installPackage = intent.getDataString();
            System.out.println("install package:--->" + installPackage);
            
        }else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
            System.out.println("app repalce success");
            String replacePackage = intent.getDataString();
            System.out.println("repalce package:--->" + replacePackage);
            
        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
            System.out.println("app remove success");
            String removePackage = intent.getDataString();
            System.out.println("remove package:--->" + removePackage);
        }
    }
}
