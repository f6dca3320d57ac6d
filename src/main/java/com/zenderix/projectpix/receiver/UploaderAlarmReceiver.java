/*
 * On any broadcast it receives, hands an empty intent to UploadJobIntentService's queue; the
 * incoming intent and its action are not examined.
 */
package com.zenderix.projectpix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderix.projectpix.service.UploadJobIntentService;

public class UploaderAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent uploadscheduleintent = new Intent(context, UploadJobIntentService.class);
        UploadJobIntentService.enqueueWork(context, uploadscheduleintent);
    }
}
