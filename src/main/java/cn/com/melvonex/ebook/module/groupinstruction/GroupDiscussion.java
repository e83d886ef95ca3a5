/*
 * Starts and stops GroupDiscussionService through the application context held in AppApplication,
 * and is reached through a single lazily created instance.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.content.Intent;

import cn.com.melvonex.ebook.AppApplication;

public class GroupDiscussion {
    private static GroupDiscussion mGroupDiscussion;
    public static GroupDiscussion getInstance(){
        // The instance is created on the first call and returned on every later call.
        if (mGroupDiscussion==null){
            mGroupDiscussion=new GroupDiscussion();
        }
        return mGroupDiscussion;
    }

    private GroupDiscussion(){
    }

    public void startDiscussionService(){
        Intent startDisucssion=new Intent(AppApplication.appApplication,GroupDiscussionService.class);
        AppApplication.appApplication.startService(startDisucssion);
    }

    public void stopDiscussionService(){
        // The explicit intent names the same service class as the start call, so stopService stops
        // the service that startService began.
        Intent stopDiscussionIntent=new Intent(AppApplication.appApplication,GroupDiscussionService.class);
        AppApplication.appApplication.stopService(stopDiscussionIntent);
    }

}
