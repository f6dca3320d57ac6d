// Stand-in for Android's job scheduler: Robolectric's own shadow keeps the jobs that
// JobIntentService.enqueueWork hands it but drops their work. This one hands each enqueued intent
// to the job service's onHandleWork, as the phone does, one at a time, then ends the service.
// Named as a shadow in src/test/resources/robolectric.properties.
package com.zenderix.projectpix.standin;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public synchronized int enqueue(JobInfo job, JobWorkItem work) {
        try {
            Class<? extends JobIntentService> serviceClass =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(serviceClass).create();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(controller.get(), work.getIntent());
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return JobScheduler.RESULT_SUCCESS;
    }
}
